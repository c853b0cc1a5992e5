package com.telvara.widgets;

import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;

/**
 * The cache stuffer of the red-packet bullet comments, handed to the danmaku stand-in's
 * DanmakuContext, which keeps it; the stand-in draws nothing.
 */
public class DanmakuCacheStuffer extends BaseCacheStuffer {
}
