/*
 * Stand-in for DanmakuFlameMaster (master.flame.danmaku): a set of bullet comments.
 */
package master.flame.danmaku.danmaku.model;

public interface IDanmakus {
}
