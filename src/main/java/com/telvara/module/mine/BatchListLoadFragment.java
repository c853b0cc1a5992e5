/*
 * Shows the installment orders of the params type as a pull-to-refresh list that grows page by
 * page, built on BaseLoadFragment. loadData fetches page 1, and createContentView shows it. A
 * GenericRefreshAdapter then fetches further pages, with lastOrderId (set by buildItems) as the
 * cursor. A one-day CountDownTimer redraws the items every second and refreshes the list when it
 * ends. An OrderChangedEvent triggers a full reload.
 */
package com.telvara.module.mine;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavilio.ui.adapterview.GenericRefreshAdapter;
import com.quavilio.ui.adapterview.ListItem;
import com.telvara.R;
import com.telvara.item.BatchOrderItem;
import com.telvara.manager.DataManager;
import com.telvara.manager.entity.MyBatchOrderList;
import com.telvara.manager.event.OrderChangedEvent;
import com.telvara.module.BaseLoadFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BatchListLoadFragment extends BaseLoadFragment {

    /**
     * Cursor for the next page; buildItems sets it to the id of the last order it wrapped.
     */
    private String lastOrderId;

    /**
     * Held in a field so it can be cancelled when the view is rebuilt and in onDestroy.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected View createContentView(Serializable data, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        View root = LayoutInflater.from(getHostActivity()).inflate(R.layout.generic_recyclerview, null);
        final SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id.swipeRefresh);
        RecyclerView rv = (RecyclerView) root.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        rv.setItemAnimator(null);
        final String type = (String) getParams();
        final GenericRefreshAdapter adapter = new GenericRefreshAdapter(getHostActivity(), new GenericRefreshAdapter.PageLoader() {
            @Override
            public Object loadPage(int pageIndex, int pageSize) throws Exception {

                // Only pages after the first carry the cursor; page 1 passes null.
                return DataManager.getBatchOrders(type, pageIndex, pageIndex == 1 ? null : lastOrderId);
            }
        }) {
            @Override
            protected void onPageLoaded(int pageIndex) {

            }

            @Override
            protected Object[] parseResult(int pageIndex, int pageSize, Object data) {
                ArrayList<MyBatchOrderList> list = (ArrayList<MyBatchOrderList>) data;
                // null stands for a null or empty page; otherwise the array holds the item count
                // and the built items, and building them advances the cursor.
                return list == null || list.isEmpty() ? null : new Object[] {list.size(), buildItems(list)};
            }
        };
        // Pages hold 10 items. The size check below uses the same 10, so 9 initial items mark the
        // end and 10 leave loading open.
        adapter.bind(swipeRefresh, rv, 10);
        adapter.setFirstPage(1);
        // data must be the non-null list that loadData returned.
        final ArrayList<MyBatchOrderList> list = (ArrayList<MyBatchOrderList>) data;
        adapter.addItems(buildItems(list));
        rv.setAdapter(adapter);

        if (list.size() < 10) {
            adapter.setNoMore(true);
            adapter.showNoMore();
        } else {
            adapter.setNoMore(false);
        }

        // Only one timer may run; an earlier one is cancelled before a new one replaces it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // refreshes the items every second so their countdowns stay current
        countDownTimer = new CountDownTimer(24 * 60 * 60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                adapter.refreshItems();
            }

            @Override
            public void onFinish() {
                adapter.refresh(swipeRefresh);
            }
        }.start();

        return root;
    }

    /**
     * Besides building items, this sets lastOrderId, so both the initial list and every later page
     * move the cursor.
     */
    private List<ListItem> buildItems(ArrayList<MyBatchOrderList> dataList) {
        List<ListItem> items = new ArrayList<>();
        for (MyBatchOrderList item : dataList) {
            items.add(new BatchOrderItem(item, 1));
            lastOrderId = item.orderId;
        }
        return items;
    }

    @Override
    protected Serializable loadData(Serializable params) throws Exception {
        // Fetches page 1 of the given type with a null cursor.
        return DataManager.getBatchOrders((String) params, 1, null);
    }

    @Override
    protected void addEmptyView(LinearLayout llEmpty) {
        View emptyView = LayoutInflater.from(getHostActivity()).inflate(R.layout.fragment_empty, null);
        llEmpty.addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView tvTitle = (TextView) emptyView.findViewById(R.id.tvTitle);
        tvTitle.setText("暂时木有相关课程~");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderChanged(OrderChangedEvent event) {
        // Runs on the main thread and reloads from page 1 when an order changes.
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is cancelled before unregistering, so the adapter gets no more ticks.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        EventBus.getDefault().unregister(this);
    }
}
