/*
 * Shows a paged list of strategy articles with pull-to-refresh and load-more. The first page comes
 * from requestData and goes straight into the adapter in onCreateContentView. Later pages are
 * fetched by GenericRefreshAdapter through its DataSource and turned into StrategyItems by
 * convert. A first page shorter than the page size of 10 marks the list as complete at once.
 */
package com.telvara.module.home;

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

import com.quavilio.ui.adapterview.AdapterItem;
import com.quavilio.ui.adapterview.GenericRefreshAdapter;
import com.telvara.R;
import com.telvara.item.StrategyItem;
import com.telvara.manager.ApiService;
import com.telvara.manager.entity.Strategy;
import com.telvara.module.BaseLoadFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MoneyStrategyFragment extends BaseLoadFragment {

    @Override
    protected View onCreateContentView(Serializable data, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.generic_recyclerview, null);
        final SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(null);
        GenericRefreshAdapter adapter = new GenericRefreshAdapter(getContext(), new GenericRefreshAdapter.DataSource() {
            @Override
            public Object load(int pageIndex, int pageSize) throws Exception {
                return ApiService.getStrategyList(pageIndex);
            }
        }) {
            @Override
            protected Object[] convert(int pageIndex, int pageSize, Object result) {
                ArrayList<Strategy> moneys = (ArrayList<Strategy>) result;
                if (moneys == null || moneys.isEmpty()) {
                    return null;
                }

                List<AdapterItem> items = buildItems(moneys);
                return new Object[]{moneys.size(), items};
            }

            @Override
            protected void onPageLoaded(int pageIndex) {

            }
        };
        // The page size of 10 given here is the same 10 used below to decide whether more pages
        // exist, so change both together.
        adapter.bind(swipeRefresh, recyclerView, 10);
        // Start page 1 matches the page number requestData fetches.
        adapter.setStartPage(1);

        ArrayList<Strategy> moneys = (ArrayList<Strategy>) data;
        // size is 0 when the list is null or empty; otherwise it is the list length.
        int size = moneys == null || moneys.isEmpty() ? 0 : moneys.size();
        adapter.setItems(buildItems(moneys));
        recyclerView.setAdapter(adapter);
        // e.g. 10 entries leave more pages open, while 6 entries set no-more and end loading at
        // once.
        if (size < 10) {
            adapter.setNoMore(true);
            adapter.finishLoading();
        } else {
            adapter.setNoMore(false);
        }

        return view;
    }

    /**
     * Wraps each Strategy in a StrategyItem with the constant 1, keeping input order; an empty
     * list gives an empty result, and a null list throws NullPointerException.
     */
    public List<AdapterItem> buildItems(ArrayList<Strategy> moneys) {
        List<AdapterItem> items = new ArrayList<>();
        for (Strategy strategy : moneys) {
            items.add(new StrategyItem(strategy, 1));
        }
        return items;
    }

    @Override
    protected Serializable requestData(Serializable lastResult) throws Exception {
        // Always page 1 with lastResult ignored; later pages come only through the adapter's
        // DataSource.
        return ApiService.getStrategyList(1);
    }

    @Override
    protected void showEmptyView(LinearLayout empty) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_empty, null);
        empty.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setText("暂无动态~");

        ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
        ivIcon.setImageResource(R.drawable.empty_icon);
    }
}
