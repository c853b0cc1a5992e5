/*
 * Stand-in for DanmakuFlameMaster (master.flame.danmaku): the clock handed to
 * DrawHandler.Callback.updateTimer, which this stand-in never calls.
 */
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
}
