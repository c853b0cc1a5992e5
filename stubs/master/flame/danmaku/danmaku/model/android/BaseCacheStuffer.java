/*
 * Stand-in for DanmakuFlameMaster (master.flame.danmaku): the base of the app's cache stuffer,
 * kept by DanmakuContext; this stand-in draws nothing.
 */
package master.flame.danmaku.danmaku.model.android;

public abstract class BaseCacheStuffer {

    public static abstract class Proxy {
    }
}
