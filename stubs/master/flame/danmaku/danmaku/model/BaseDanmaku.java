/*
 * Stand-in for DanmakuFlameMaster (master.flame.danmaku): one bullet comment, with what the app
 * sets on it.
 */
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {
    public final int type;
    public CharSequence text;
    public int padding;
    public float textSize;
    public int textColor;
    private long time;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
