package com.telvara.widgets;

import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;

/**
 * The cache stuffer of the red-packet bullet comments; the danmaku view draws them itself.
 */
public class DanmakuCacheStuffer extends BaseCacheStuffer {
}
