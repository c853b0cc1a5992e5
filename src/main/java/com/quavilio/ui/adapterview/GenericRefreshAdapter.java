package com.quavilio.ui.adapterview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavilio.util.AsyncWeakTask;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over DataHolders with paging. After bindLazyLoading, reaching the end of
 * the list loads the next page: LoadCallback.onLoad(page, TYPE_LOAD_MORE) runs in the background,
 * then onHandleHolder(type, page, data) on the main thread returns {Integer count, List<DataHolder>}
 * (or null when there is nothing) and the holders are appended; a count below the page size, or
 * null, ends paging. Pulling the SwipeRefreshLayout reloads page 1 (TYPE_REFRESH) and replaces the
 * list. An exception of onLoad or onHandleHolder goes to onFailure(type). While paging is on, a
 * footer row (VIEW_TYPE_FOOTER) under a non-empty list shows the loading or the end.
 */
public abstract class GenericRefreshAdapter extends RecyclerView.Adapter<GenericViewHolder> {

    public static final int VIEW_TYPE_FOOTER = -1;

    public static final int TYPE_REFRESH = 1;
    public static final int TYPE_LOAD_MORE = 2;

    public interface LoadCallback {
        /**
         * Runs on a background thread and returns the raw data of the page.
         */
        Object onLoad(int page, int type) throws Exception;
    }

    private Context mContext;
    private LoadCallback mLoadCallback;
    private List<DataHolder> mDataHolders = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefresh;
    private boolean mLazyLoading = false;
    private int mPageSize;
    /** The last page loaded. */
    private int mPage = 0;
    private boolean mNoMore = false;
    private boolean mShowFooter = true;
    private AsyncWeakTask<Void, Void, Object> mTask;

    public GenericRefreshAdapter(Context context, LoadCallback loadCallback) {
        mContext = context;
        mLoadCallback = loadCallback;
    }

    /**
     * Returns {Integer count, List<DataHolder>} for the loaded data, or null when there is nothing.
     */
    protected abstract Object[] onHandleHolder(int type, int page, Object data);

    protected abstract void onFailure(int type);

    public Context getContext() {
        return mContext;
    }

    /**
     * Turns on paging with pages of pageSize rows and, when swipeRefresh is not null, the pull
     * to refresh.
     */
    public void bindLazyLoading(SwipeRefreshLayout swipeRefresh, final RecyclerView recyclerView, int pageSize) {
        mLazyLoading = true;
        mPageSize = pageSize;
        mSwipeRefresh = swipeRefresh;
        if (swipeRefresh != null) {
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    load(TYPE_REFRESH, 1);
                }
            });
        }
        // The footer starts a load when it is bound; this covers a pull at the end after a failed
        // load, when the footer stays in place and is not bound again.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !rv.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
    }

    public void addDataHolders(List<DataHolder> dataHolders) {
        mDataHolders.addAll(dataHolders);
        notifyDataSetChanged();
    }

    /**
     * Empties the list and stops a running load; notify false leaves notifyDataSetChanged to the
     * caller.
     */
    public void clearDataHolders(boolean notify) {
        cancelTask();
        mDataHolders.clear();
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Sets the last page loaded; the next load asks for page + 1.
     */
    public void setPage(int page) {
        mPage = page;
    }

    /**
     * Starts paging over from page (the last page loaded) for a new list: paging on, footer back.
     */
    public void resetPage(int page) {
        mPage = page;
        mNoMore = false;
        mShowFooter = true;
        notifyDataSetChanged();
    }

    public void setNoMore(boolean noMore) {
        mNoMore = noMore;
        notifyDataSetChanged();
    }

    public void removeFooterView() {
        mShowFooter = false;
        notifyDataSetChanged();
    }

    private boolean hasFooter() {
        return mLazyLoading && mShowFooter && !mDataHolders.isEmpty();
    }

    @Override
    public int getItemCount() {
        return mDataHolders.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < mDataHolders.size()) {
            return mDataHolders.get(position).getType();
        }
        return VIEW_TYPE_FOOTER;
    }

    /**
     * Builds the footer; subclasses build the rows of their own types and call this for the rest.
     */
    @Override
    public GenericViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, mContext.getResources().getDisplayMetrics());
        LinearLayout footer = new LinearLayout(mContext);
        footer.setOrientation(LinearLayout.HORIZONTAL);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(padding, padding, padding, padding);
        ProgressBar progressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleSmall);
        footer.addView(progressBar);
        TextView tvFooter = new TextView(mContext);
        tvFooter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tvFooter.setTextColor(0xFF999999);
        tvFooter.setPadding(padding / 2, 0, 0, 0);
        footer.addView(tvFooter);
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new GenericViewHolder(footer, progressBar, tvFooter);
    }

    @Override
    public void onBindViewHolder(GenericViewHolder holder, int position) {
        if (position < mDataHolders.size()) {
            DataHolder dataHolder = mDataHolders.get(position);
            dataHolder.onBindView(mContext, holder, position, dataHolder.getData());
            return;
        }
        View[] params = holder.getParams();
        params[0].setVisibility(mNoMore ? View.GONE : View.VISIBLE);
        ((TextView) params[1]).setText(mNoMore ? "没有更多了" : "正在加载...");
        loadMore();
    }

    private void loadMore() {
        if (mLazyLoading && !mNoMore && mShowFooter && mTask == null && !mDataHolders.isEmpty()
                && (mSwipeRefresh == null || !mSwipeRefresh.isRefreshing())) {
            load(TYPE_LOAD_MORE, mPage + 1);
        }
    }

    private void cancelTask() {
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
    }

    private void load(final int type, final int page) {
        cancelTask();
        mTask = new AsyncWeakTask<Void, Void, Object>(this) {
            @Override
            protected Object doInBackgroundImpl(Void... params) throws Exception {
                return mLoadCallback.onLoad(page, type);
            }

            @Override
            protected void onPostExecute(Object[] tokens, Object data) {
                super.onPostExecute(tokens, data);
                mTask = null;
                stopRefreshing();
                Object[] result;
                try {
                    result = data == null ? null : onHandleHolder(type, page, data);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(type);
                    return;
                }
                List<DataHolder> holders = null;
                int count = 0;
                if (result != null && result.length >= 2) {
                    count = (Integer) result[0];
                    holders = (List<DataHolder>) result[1];
                }
                if (type == TYPE_REFRESH) {
                    mDataHolders.clear();
                    // A short first page is the whole list: no footer, as when a list is first shown.
                    mShowFooter = count >= mPageSize;
                }
                if (holders != null) {
                    mDataHolders.addAll(holders);
                    mPage = page;
                }
                mNoMore = count < mPageSize;
                notifyDataSetChanged();
            }

            @Override
            protected void onException(Object[] tokens, Exception e) {
                super.onException(tokens, e);
                mTask = null;
                stopRefreshing();
                onFailure(type);
            }
        };
        mTask.execute();
    }

    private void stopRefreshing() {
        if (mSwipeRefresh != null) {
            mSwipeRefresh.setRefreshing(false);
        }
    }
}
