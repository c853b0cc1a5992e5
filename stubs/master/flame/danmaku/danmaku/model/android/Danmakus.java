/*
 * Stand-in for DanmakuFlameMaster (master.flame.danmaku): an empty set of bullet comments.
 */
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.IDanmakus;

public class Danmakus implements IDanmakus {
}
