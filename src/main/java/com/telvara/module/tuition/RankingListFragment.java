/*
 * Shows a ranking list with cursor paging on a yellow background. The first page starts with a row
 * for the current rank, and each later page is fetched using the id of the last ranking seen.
 * loadData fetches page 1 with an empty cursor, and createView builds items from it and gives the
 * adapter a loader for later pages. buildItems both makes the list items and records
 * lastRankingId, which the loader then reads, so the cursor is only right when pages are built in
 * order. The adapter also overrides holder creation to draw its footer row inset by the side
 * padding.
 */
package com.telvara.module.tuition;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavilio.util.ScreenUtils;
import com.quavilio.ui.adapterview.BaseViewHolder;
import com.quavilio.ui.adapterview.GenericRefreshAdapter;
import com.quavilio.ui.adapterview.ListItem;
import com.quavilio.ui.adapterview.RefreshRecycleView;
import com.telvara.R;
import com.telvara.item.CurrentRankItem;
import com.telvara.item.FootItem;
import com.telvara.item.RankingItem;
import com.telvara.manager.DataManager;
import com.telvara.manager.entity.Ranking;
import com.telvara.manager.entity.RankingInfo;
import com.telvara.module.BaseLoadFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RankingListFragment extends BaseLoadFragment {

    /**
     * Id of the last ranking in the most recently built page, written by buildItems and read by
     * the loader from page 2 onward. It stays null until a non-empty page has been built.
     */
    private String lastRankingId;

    @Override
    protected View createView(Serializable data, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.generic_recyclerview, null);
        root.setBackgroundColor(Color.parseColor("#FFE47E"));

        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id.swipeRefresh);
        RefreshRecycleView rv = (RefreshRecycleView) root.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.setItemAnimator(null);

        GenericRefreshAdapter adapter = new GenericRefreshAdapter(getActivity(), new GenericRefreshAdapter.DataLoader() {
            @Override
            public Object load(int page, int size) throws Exception {
                // The id comes from the previous buildItems call, so pages must load in order. Page 1
                // has no cursor, as in loadData.
                return DataManager.getRankingInfo(page, page == 1 ? "" : lastRankingId);
            }
        }) {
            @Override
            protected Object[] convert(int page, int size, Object result) {
                RankingInfo info = (RankingInfo) result;
                if (info != null && info.list != null) {
                    List<ListItem> items = buildItems(page, info);
                    // The count returned is the number of list items, not rankings. It includes
                    // the current rank row on page 1 and the footer row on a short page. Page 1
                    // with 12 rankings gives 13, and a later page with 5 rankings gives 6.
                    return new Object[]{items.size(), items};
                } else {
                    return null;
                }
            }

            @Override
            protected void onPageLoaded(int page) {

            }

            @Override
            public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                BaseViewHolder holder = null;
                //底部自动加载条目
                if (viewType == 0) {
                    View itemView = LayoutInflater.from(getContext()).inflate(R.layout.generic_foot_auto_loading, null);
                    itemView.setBackgroundColor(RankingListFragment.this.getResources().getColor(R.color.text_color_white));
                    int padding = RankingListFragment.this.getResources().getDimensionPixelSize(R.dimen.generic_padding_left);
                    RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ScreenUtils.getScreenSize()[0] - padding * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(padding, 0, 0, 0);
                    holder = new BaseViewHolder(itemView);
                    itemView.setLayoutParams(lp);
                } else {
                    holder = super.onCreateViewHolder(parent, viewType);
                }
                return holder;
            }
        };

        adapter.bind(swipeRefresh, rv, 12);
        adapter.setFirstPage(1);

        RankingInfo info = (RankingInfo) data;

        // total counts rankings only. With an empty or missing list, no items are set, so even the
        // current rank row is left out and the list starts empty.
        int total = 0;
        if (info.list != null && !info.list.isEmpty()) {
            total = info.list.size();
            adapter.setItems(buildItems(1, info));
        }

        rv.setAdapter(adapter);

        // Fewer than 12 rankings on the first page means no second page. For example, 7 rankings
        // turns paging off and marks loading done.
        if (total < 12) {
            adapter.setNoMoreData(true);
            adapter.loadComplete();
        } else {
            adapter.setNoMoreData(false);
        }
        return root;
    }

    private List<ListItem> buildItems(int page, RankingInfo info) {
        List<ListItem> items = new ArrayList<>();

        // Only page 1 starts with the row built from info.current.
        if (page == 1) {
            items.add(new CurrentRankItem(info.current, 1));
        }

        int total = 0;
        if (info.list != null && !info.list.isEmpty()) {
            for (Ranking ranking : info.list) {
                items.add(new RankingItem(ranking, 2));
            }
            int size = info.list.size();
            //拿到最后一条数据的id
            lastRankingId = info.list.get(size - 1).id;
            total = size;
        }

        // A page with fewer than 12 rankings is treated as the last one and ends with an
        // empty-text footer item. A full page of 12 gets no footer.
        if (total < 12) {
            items.add(new FootItem("", 3));
        }
        return items;
    }

    @Override
    protected Serializable loadData(Serializable data) throws Exception {
        // Page 1 always starts from an empty cursor, as the loader does for page 1.
        return DataManager.getRankingInfo(1, "");
    }

    @Override
    protected void showEmptyView(LinearLayout layout) {
        View empty = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_empty, null);
        layout.addView(empty, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView tvTitle = (TextView) empty.findViewById(R.id.tvTitle);
        tvTitle.setText("暂时木有排行榜~");
    }
}
