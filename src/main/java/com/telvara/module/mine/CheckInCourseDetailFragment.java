/*
 * Shows the check-in history of one order as a header item followed by a paged list of check-in
 * records. loadData fetches page 1 for the Action's orderId, and createContentView renders it.
 * GenericRefreshAdapter then fetches later pages through the loader, passing lastId, the id of the
 * last record built so far, as the cursor. Because buildItems both creates the list items and
 * advances lastId, each page request depends on the buildItems call before it. A ReloadEvent
 * posted on EventBus triggers reload.
 */
package com.telvara.module.mine;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quavilio.ui.adapterview.GenericRefreshAdapter;
import com.quavilio.ui.adapterview.ListItem;
import com.telvara.R;
import com.telvara.item.CheckInDetailHeaderItem;
import com.telvara.item.CheckInDetailItem;
import com.telvara.item.EmptyItem;
import com.telvara.manager.DataManager;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.CheckInDetail;
import com.telvara.manager.event.ReloadEvent;
import com.telvara.module.BaseLoadFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 课程签到详情
 */
public class CheckInCourseDetailFragment extends BaseLoadFragment {
    /**
     * Paging cursor. buildItems overwrites it with the id of the last record it builds.
     */
    private String lastId;

    @Override
    protected View createContentView(Serializable data, final LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.fragment_check_in_course_detail, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(null);
        // orderId is read from the same Action key loadData uses, so later pages query the same
        // order as page 1.
        final String orderId = ((Action) getData()).getString("orderId");

        // 上啦下拉加载分页
        final GenericRefreshAdapter adapter = new GenericRefreshAdapter(getActivity(), new GenericRefreshAdapter.DataLoader() {
            @Override
            public Object load(int page, int pageSize) throws Exception {
                // For a page after the first, lastId holds the id of the last record of the
                // previous page.
                return DataManager.getCheckInDetail(orderId, page, lastId);
            }
        }) {
            @Override
            protected Object[] parseData(int page, int pageSize, Object result) {
                CheckInDetail checkInDetail = (CheckInDetail) result;
                // A missing or empty page returns null instead of an array of count and items.
                if (checkInDetail == null
                        || checkInDetail.list == null
                        || checkInDetail.list.isEmpty()) {
                    return null;
                }
                // pageSize (10) is passed in as buildItems' page argument, so it is never 1 here.
                // Later pages therefore neither mark pos nor add an EmptyItem.
                List<ListItem> items = buildItems(pageSize, checkInDetail);
                return new Object[]{checkInDetail.list.size(), items};
            }

            @Override
            protected void onPageLoaded(int page) {
            }
        };
        // Pages hold 10 records, and no refresh layout is passed. The start page is 1 because
        // loadData already fetched page 1.
        adapter.init(null, recyclerView, 10);
        adapter.setStartPage(1);

        // 布局头部
        CheckInDetail checkInDetail = (CheckInDetail) data;
        // The header uses 1 as its second argument, record rows use 2 and the empty placeholder
        // uses 3.
        adapter.addItem(new CheckInDetailHeaderItem(checkInDetail, 1));
        // 布局列表
        adapter.addItems(buildItems(1, checkInDetail));

        recyclerView.setAdapter(adapter);
        // 判断是否是最后一页
        if (checkInDetail.list != null && checkInDetail.list.size() < 10) {
            // A first page with fewer than 10 records ends paging. For example, 7 records show the
            // no-more footer, while exactly 10 make the adapter ask for page 2. A null list falls
            // through to the else branch.
            adapter.setNoMore(true);
            adapter.showNoMore();
        } else {
            adapter.setNoMore(false);
        }
        return view;
    }

    // 课程签到详情表
    private List<ListItem> buildItems(int page, CheckInDetail checkInDetail) {
        List<ListItem> items = new ArrayList<>();
        if (checkInDetail.list == null || checkInDetail.list.isEmpty()) {
            // On page 1, an empty result becomes a single EmptyItem, which is why addEmptyView
            // does nothing.
            if (page == 1) {
                items.add(new EmptyItem("", 3));
            }
        } else {
            int size = checkInDetail.list.size();
            for (int i = 0; i < size; i++) {
                CheckInDetail.CheckInInfo checkInInfo = checkInDetail.list.get(i);

                // 第一页的第一项标记pos为1
                if (page == 1 && i == 0) {
                    // Only the first record of the first page gets pos = 1. The entity itself is
                    // modified.
                    checkInInfo.pos = 1;
                }
                items.add(new CheckInDetailItem(checkInInfo, 2));
                // After the loop, lastId holds the id of the last record.
                lastId = checkInInfo.id;
            }
        }
        return items;
    }

    @Override
    protected Serializable loadData(Serializable data) throws Exception {
        String orderId = ((Action) data).getString("orderId");
        CheckInDetail checkInDetail = DataManager.getCheckInDetail(orderId, 1, null);
        // The orderId is stored on the result, so the header item built from it carries the order.
        checkInDetail.orderId = orderId;
        return checkInDetail;
    }

    @Override
    protected void addEmptyView(LinearLayout layout) {
        // 空列表由EmptyItem显示,这里不再处理
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadEvent(ReloadEvent event) {
        // reload runs on the main thread because of ThreadMode.MAIN.
        reload();
    }

    @Override
    public void j() {
        super.j();
        // Stops event delivery, pairing with the register call in createContentView.
        EventBus.getDefault().unregister(this);
    }
}
