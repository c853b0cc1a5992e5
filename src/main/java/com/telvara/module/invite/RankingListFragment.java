/*
 * Shows a ranking list in the same refresh-list layout as the invitation list.
 * onCreateViewCompletely builds a GenericRefreshAdapter that inflates rank rows for view type 1,
 * fills it with the holders from getData and attaches it to the RecyclerView. The LoadCallback
 * returns null, onHandleHolder returns an empty array and doBackgroundLoad returns an empty
 * string, so every row shown comes from getData.
 */
package com.telvara.module.invite;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavilio.ui.adapterview.DataHolder;
import com.quavilio.ui.adapterview.GenericRefreshAdapter;
import com.quavilio.ui.adapterview.GenericViewHolder;
import com.telvara.R;
import com.telvara.holder.RankDataHolder;
import com.telvara.module.BaseLoadFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜列表
 */
public class RankingListFragment extends BaseLoadFragment {

    @Override
    protected View onCreateViewCompletely(Serializable result, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses fragment_my_invitation for its swipeRefresh and rv views.
        View view = inflater.inflate(R.layout.fragment_my_invitation, null);

        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);
        GenericRefreshAdapter mAdapter = new GenericRefreshAdapter(getActivity(), new GenericRefreshAdapter.LoadCallback() {
            @Override
            public Object onLoad(int page, int type) throws Exception {
                // Every later page requested by the adapter gets null from this callback.
                return null;
            }
        }) {
            @Override
            public GenericViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                GenericViewHolder holder = null;
                // Type 1 matches the type given to every RankDataHolder in getData; all other
                // types go to the superclass.
                if (viewType == 1) {
                    View view = LayoutInflater.from(RankingListFragment.this.getActivity()).inflate(R.layout.fragment_rank_item, null);
                    ImageView ivRank = (ImageView) view.findViewById(R.id.ivRank);
                    TextView tvRank = (TextView) view.findViewById(R.id.tvRank);
                    TextView tvName = (TextView) view.findViewById(R.id.tvName);
                    TextView tvPirce = (TextView) view.findViewById(R.id.tvPirce);
                    holder = new GenericViewHolder(view, ivRank, tvRank, tvName, tvPirce);
                    // The row height comes from the same dimension as the invitation list rows.
                    int h = getContext().getResources().getDimensionPixelSize(R.dimen.my_invitation_item_height);
                    // Full width; the height is shared with the invitation list rows.
                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
                } else {
                    holder = super.onCreateViewHolder(parent, viewType);
                }
                return holder;

            }

            @Override
            protected Object[] onHandleHolder(int type, int page, Object data) {
                // Returns an empty array, not null, for any loaded page.
                return new Object[0];
            }

            @Override
            protected void onFailure(int type) {

            }
        };

        // Binds refresh and scroll loading with the same 20 used by the invitation list.
        mAdapter.bindLazyLoading(swipeRefresh, recyclerView, 20);
        mAdapter.addDataHolders(getData());
        mAdapter.setPage(1);
        recyclerView.setAdapter(mAdapter);
        return view;
    }

    @Override
    protected Serializable doBackgroundLoad(Serializable serializable) throws Exception {
        // A non-null empty string, so the result passed on is not null; onCreateViewCompletely
        // never reads it.
        return "";
    }

    @Override
    protected void onResultIsNull(LinearLayout parent) {

    }

    /**
     * 装载数据
     */
    public List<DataHolder> getData() {
        List<DataHolder> holders = new ArrayList<>();
        // Twelve rows, each built from an empty string with view type 1.
        for (int i = 0; i < 12; i++) {
            holders.add(new RankDataHolder("", 1));
        }

        return holders;
    }
}
