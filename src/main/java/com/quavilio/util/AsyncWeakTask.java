package com.quavilio.util;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * An AsyncTask that holds the objects given to its constructor (an Activity, a Fragment, a View)
 * only weakly, so a finished screen is not kept alive by a running task. The callbacks receive
 * those objects back as Object[], in constructor order; when one of them has been collected the
 * callbacks are skipped.
 */
public abstract class AsyncWeakTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private final WeakReference<Object>[] mTokens;
    private Exception mException;

    @SuppressWarnings("unchecked")
    public AsyncWeakTask(Object... tokens) {
        mTokens = new WeakReference[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            mTokens[i] = new WeakReference<Object>(tokens[i]);
        }
    }

    /**
     * Runs on a background thread. An exception thrown here goes to onException.
     */
    protected abstract Result doInBackgroundImpl(Params... params) throws Exception;

    /**
     * Runs on the main thread with the constructor tokens and the result.
     */
    protected void onPostExecute(Object[] tokens, Result result) {
    }

    /**
     * Runs on the main thread with the constructor tokens and the exception of doInBackgroundImpl.
     */
    protected void onException(Object[] tokens, Exception e) {
    }

    @Override
    protected final Result doInBackground(Params... params) {
        try {
            return doInBackgroundImpl(params);
        } catch (Exception e) {
            mException = e;
            return null;
        }
    }

    @Override
    protected final void onPostExecute(Result result) {
        Object[] tokens = new Object[mTokens.length];
        for (int i = 0; i < mTokens.length; i++) {
            tokens[i] = mTokens[i].get();
            if (tokens[i] == null) {
                return;
            }
        }
        if (mException != null) {
            mException.printStackTrace();
            onException(tokens, mException);
        } else {
            onPostExecute(tokens, result);
        }
    }
}
