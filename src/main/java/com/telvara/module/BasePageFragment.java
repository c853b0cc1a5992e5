/*
 * Base for pages that fetch their data off the main thread and then build their view from the
 * result. The first time the page is reported visible, h marks it loaded and may start loadData.
 * Once the page is loaded, a builds from a cached result if there is one; otherwise it shows a
 * loading layout while a TokenAsyncTask runs loadInBackground with getParam(). A non-null result
 * is cached before the base loadData runs again, a null result goes to showEmpty, and an exception
 * produces a retry layout. e saves the cache to the state bundle.
 */
package com.telvara.module;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quavilio.util.TokenAsyncTask;
import com.telvara.R;

import java.io.Serializable;

public abstract class BasePageFragment extends BaseFragment {

    public static final String IS_LOAD_KEY = "is_load";

    // loads once, the first time the page becomes visible
    @Override
    public void h(boolean isVisibleToUser) {
        super.h(isVisibleToUser);
        if (isVisibleToUser) {
            if ((!loaded)) {
                loaded = true;
                if (!skipAutoLoad)
                    loadData();
            }
        }
    }

    /**
     * Set to true in h before any loading starts; until then a hands off to the base class and
     * uses neither the cache nor the task.
     */
    public boolean loaded = false;

    /**
     * Created each time a takes the loading path, replacing any earlier task; j cancels the latest
     * one.
     */
    private TokenAsyncTask<Serializable, Object, Serializable> loadTask = null;

    /**
     * When true, the first visibility still sets loaded but does not call loadData, so the caller
     * has to start loading itself.
     */
    public boolean skipAutoLoad = false;

    /**
     * Result of the last successful load: loadData clears it, reload keeps it, and it is restored
     * from and saved to the bundle under BASELOADFRAGMENT_RESULT.
     */
    private Serializable cachedResult = null;

    @Override
    public final View a(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view;
        if (!loaded) {
            view = super.a(inflater, container, savedInstanceState);
        } else {
            if (savedInstanceState != null) {
                Serializable result = savedInstanceState
                        .getSerializable("BASELOADFRAGMENT_RESULT");
                if (result != null) {
                    cachedResult = result;
                }
            }
            if (cachedResult != null) {
                try {
                    view = createView(cachedResult,inflater, container, savedInstanceState);
                    view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT));
                    return view;
                } catch (Exception e) {
                    // If createView throws on the cached result, the trace is printed and control
                    // falls through to a fresh load instead of returning no view.
                    e.printStackTrace();
                }
            }
            final LinearLayout llLoading = (LinearLayout) inflater.inflate(R.layout.fragment_loading, null);
            // The callbacks cast tokens[0] to the fragment and tokens[1] to a LinearLayout,
            // matching the two objects passed here.
            loadTask = new TokenAsyncTask<Serializable, Object, Serializable>(this, llLoading) {


                @Override
                protected Serializable load(Serializable... params) throws Exception {
                    return BasePageFragment.this.loadInBackground(params[0]);
                }


                @Override
                protected void showResult(Object[] tokens, Serializable result) {
                    super.showResult(tokens, result);
                    if (result == null) {
                        LinearLayout layout = (LinearLayout) tokens[1];
                        layout.removeAllViews();
                        BasePageFragment.this.showEmpty(layout);
                    } else {
                        // The result is cached first; reload then calls the base loadData
                        // directly, skipping the override that would clear the result just stored.
                        cachedResult = result;
                        ((BasePageFragment) tokens[0]).reload();
                    }
                }

                @Override
                protected void showError(final Object[] tokens, Exception e) {
                    super.showError(tokens, e);
                    try {
                        final BasePageFragment f = (BasePageFragment) tokens[0];
                        LinearLayout layout = (LinearLayout) tokens[1];
                        layout.removeAllViews();
                        final LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.fragment_error, null);
                        layout.addView(ll, new LayoutParams(LayoutParams.MATCH_PARENT,
                                LayoutParams.MATCH_PARENT));
                        final Button btnTry = (Button) ll.findViewById(R.id.btnTry);
                        btnTry.setOnClickListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Retry goes through the override, so the cache is cleared before
                                // the base loadData runs.
                                f.loadData();
                            }
                        });
                    } catch (Exception ex) {
                    }
                }
            };
            // Exactly one parameter is passed, and load forwards it as params[0].
            loadTask.execute(new Serializable[]{getParam()});
            return llLoading;
        }
        return view;
    }


    protected abstract View createView(Serializable result, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void showEmpty(LinearLayout layout);


    @Override
    public void loadData() {
        // With the cache cleared, the next build of the view takes the loading path instead of
        // showing the old result.
        cachedResult = null;
        super.loadData();
    }

    private void reload() {
        super.loadData();
    }

    protected abstract Serializable loadInBackground(Serializable param) throws Exception;

    @Override
    public void e(Bundle outState) {
        super.e(outState);
        if (cachedResult != null) {
            outState.putSerializable("BASELOADFRAGMENT_RESULT", cachedResult);
        }
    }

    @Override
    public void j() {
        super.j();
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }


}
