/*
 * Stand-in for DanmakuFlameMaster (master.flame.danmaku): a plain View that keeps the bullet
 * comments it is given and its state; it has no drawing engine. prepare() reports prepared() to
 * the callback on the main thread.
 */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Keeps added bullet comments in a list and tracks prepared and paused flags and a start time, but
 * draws nothing, unlike the library's view.
 */
public class DanmakuView extends View {
    private final List<BaseDanmaku> danmakus = new ArrayList<>();
    private DrawHandler.Callback callback;
    private boolean drawingCacheEnabled;
    private boolean prepared;
    private boolean paused = true;
    private long startTime;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    public void enableDanmakuDrawingCache(boolean enable) {
        drawingCacheEnabled = enable;
    }

    /**
     * This stub ignores the parser and config and only marks itself prepared, while the library
     * loads the parser's comments before calling prepared().
     */
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                prepared = true;
                if (callback != null) {
                    callback.prepared();
                }
            }
        });
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void start() {
        startTime = SystemClock.uptimeMillis();
        paused = false;
    }

    public long getCurrentTime() {
        return startTime == 0 ? 0 : SystemClock.uptimeMillis() - startTime;
    }

    public void addDanmaku(BaseDanmaku item) {
        synchronized (danmakus) {
            danmakus.add(item);
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void release() {
        prepared = false;
        paused = true;
        callback = null;
        synchronized (danmakus) {
            danmakus.clear();
        }
    }
}
