/*
 * A load runs in two passes. The first onCreateView starts the task and returns a loading view. On
 * success, the task stores result and calls superRefresh, which detaches and reattaches the
 * fragment, so the second pass finds result set and renders it. The result field is the state
 * shared between passes: refresh clears it, superRefresh keeps it, and the instance state saves it
 * so that a recreated fragment skips the load.
 */
package com.telvara.module;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quavilio.util.AsyncWeakTask;
import com.telvara.R;

import java.io.Serializable;

/**
 * Shows a loading layout and runs doBackgroundLoad in the background. It then rebuilds itself to
 * render the stored result. A null result goes to onResultIsNull, and an exception, in the load
 * or in the rendering, shows a retry layout.
 */
public abstract class BaseLoadFragment extends BaseFragment {
    /**
     * Kept only so that onDestroyView can cancel a load that is still running.
     */
    private AsyncWeakTask<Serializable, Object, Serializable> task = null;
    private Serializable result = null;
    /**
     * One-shot flag: when it is set and there is no result, the next view creation calls
     * onResultIsNull instead of loading, then clears the flag.
     */
    private boolean mShowNullForDataIsNull = false;

    protected abstract Serializable doBackgroundLoad(Serializable arguments) throws Exception;

    protected abstract View onCreateViewCompletely(Serializable result, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void onResultIsNull(LinearLayout warp);

    @Override
    public final View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Restores a result saved by onSaveInstanceState, so recreation renders directly without
        // starting a new load.
        if (savedInstanceState != null) {
            Serializable saved = savedInstanceState.getSerializable("BASELOADFRAGMENT_RESULT");
            if (saved != null) {
                result = saved;
            }
        }

        View resultView;
        if (result != null) {
            try {
                resultView = onCreateViewCompletely(result, inflater, container, savedInstanceState);
                resultView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return resultView;
            } catch (Exception e) {
                // If rendering fails, the retry layout is shown instead of loading again.
                e.printStackTrace();
                LinearLayout lleror = (LinearLayout) inflater.inflate(R.layout.fragment_error, null);
                lleror.findViewById(R.id.btnTry).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refresh();
                    }
                });
                return lleror;
            }
        }

        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fragment_loading, null);
        resultView = layout;
        // Example: calling setShowNullForDataIsNull(true) and then refresh() clears result, so
        // this pass shows the null layout with no background load; the next rebuild loads again
        // because the flag is now false.
        if (mShowNullForDataIsNull && result == null) {
            mShowNullForDataIsNull = false;
            layout.removeAllViews();
            onResultIsNull(layout);
        } else {
            // The callbacks read objs[0] as this fragment and objs[1] as the loading layout,
            // matching the two arguments passed here.
            task = new AsyncWeakTask<Serializable, Object, Serializable>(this, resultView) {

                @Override
                protected Serializable doInBackgroundImpl(Serializable... params) throws Exception {
                    return BaseLoadFragment.this.doBackgroundLoad(params[0]);
                }

                @Override
                protected void onPostExecute(Object[] objs, Serializable curResult) {
                    super.onPostExecute(objs, curResult);
                    // A null load result replaces the loading layout's contents in place; result
                    // stays null, so a later rebuild loads again.
                    if (curResult == null) {
                        LinearLayout warp = (LinearLayout) objs[1];
                        warp.removeAllViews();
                        BaseLoadFragment.this.onResultIsNull(warp);
                    } else {
                        // Must be stored before superRefresh, because the rebuilt view reads
                        // result and superRefresh keeps it where refresh would clear it.
                        BaseLoadFragment.this.result = curResult;
                        BaseLoadFragment frag = (BaseLoadFragment) objs[0];
                        frag.superRefresh();
                    }
                }

                @Override
                protected void onException(Object[] objs, Exception e) {
                    super.onException(objs, e);
                    // Any failure while building the retry view is swallowed, so the error path
                    // never throws out of the callback.
                    try {
                        final BaseLoadFragment frag = (BaseLoadFragment) objs[0];
                        LinearLayout wrap = (LinearLayout) objs[1];
                        wrap.removeAllViews();
                        LinearLayout lleror = (LinearLayout) inflater.inflate(R.layout.fragment_error, null);
                        wrap.addView(lleror, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        Button btnTry = (Button) lleror.findViewById(R.id.btnTry);
                        btnTry.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                frag.refresh();
                            }
                        });
                    } catch (Exception e1) {
                    }
                }
            };
            // The argument stored by setSerializable is passed to doBackgroundLoad as params[0]
            // and may be null.
            task.execute(getSerializable());
        }

        return resultView;
    }

    public void setShowNullForDataIsNull(boolean showNullForDataIsNull) {
        this.mShowNullForDataIsNull = showNullForDataIsNull;
    }

    @Override
    public void refresh() {
        // Clearing result forces the rebuilt view to run a fresh load instead of reusing the old
        // data.
        result = null;
        super.refresh();
    }

    // 保留已加载的result，仅重建视图
    private void superRefresh() {
        super.refresh();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-null result is saved, so a fragment recreated before its load finishes starts
        // the load again.
        if (result != null) {
            outState.putSerializable("BASELOADFRAGMENT_RESULT", result);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (task != null) {
            // Cancels any pending load when the view goes away; the next onCreateView starts a new
            // one unless result is already set.
            task.cancel(true);
        }
    }
}
