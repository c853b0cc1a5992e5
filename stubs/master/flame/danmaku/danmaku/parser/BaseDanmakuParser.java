/*
 * Stand-in for DanmakuFlameMaster (master.flame.danmaku): gives the first bullet comments of a
 * DanmakuView.
 */
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDanmakus;

public abstract class BaseDanmakuParser {

    protected abstract IDanmakus parse();
}
