/*
 * Shows the share tasks from DataManager.getShareTasks as one list. The list can be pulled to
 * refresh and also reloads whenever a RefreshEvent is posted on the EventBus. loadData fetches the
 * tasks, and createView registers for events, builds items and sets up a single-page adapter. j()
 * calls through to super and then unregisters. Before each task becomes a ShareTaskItem, the share
 * object's taskType is copied onto it.
 */
package com.telvara.module.tuition;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quavilio.ui.adapterview.GenericRefreshAdapter;
import com.quavilio.ui.adapterview.ListItem;
import com.telvara.R;
import com.telvara.item.ShareTaskItem;
import com.telvara.manager.DataManager;
import com.telvara.manager.entity.TuitionGoodOrganizationShare;
import com.telvara.manager.event.RefreshEvent;
import com.telvara.module.BaseLoadFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareGoodArticleFragment extends BaseLoadFragment {

    /**
     * Both fields are set in createView and read by onRefreshEvent, which passes the layout to the
     * adapter to start a refresh.
     */
    private GenericRefreshAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected View createView(Serializable data, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registering here makes events arrive from view creation onward; it is paired with the
        // unregister in j().
        EventBus.getDefault().register(this);

        View root = inflater.inflate(R.layout.generic_recyclerview, null);
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipeRefresh);
        RecyclerView rv = (RecyclerView) root.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.setItemAnimator(null);

        final TuitionGoodOrganizationShare shareInfo = (TuitionGoodOrganizationShare) data;

        adapter = new GenericRefreshAdapter(getActivity(), new GenericRefreshAdapter.DataLoader() {
            @Override
            public Object load(int page, int size) throws Exception {
                return DataManager.getShareTasks();
            }
        }) {
            @Override
            protected Object[] convert(int page, int size, Object result) {
                TuitionGoodOrganizationShare share = (TuitionGoodOrganizationShare) result;
                // Null or an empty task list yields null. Otherwise the count passed back is
                // always 1, since each load returns the whole task list.
                if (share == null || share.tasks == null || share.tasks.isEmpty()) {
                    return null;
                }
                return new Object[]{1, buildItems(share)};
            }

            @Override
            protected void onPageLoaded(int page) {

            }
        };
        adapter.bind(refreshLayout, rv, 10);

        adapter.setItems(buildItems(shareInfo));

        rv.setAdapter(adapter);
        // Loading is finished and paging turned off straight away, since every load returns the
        // full task list and no setFirstPage is needed.
        adapter.loadComplete();
        adapter.setNoMoreData(true);
        return root;
    }

    private List<ListItem> buildItems(TuitionGoodOrganizationShare shareInfo) {
        List<ListItem> items = new ArrayList<>();
        for (TuitionGoodOrganizationShare.TuitionGoodOrganizationShareTask task : shareInfo.tasks) {
            // Each task takes the share-wide taskType before it is wrapped, which changes the task
            // objects held by shareInfo themselves.
            task.taskType = shareInfo.taskType;
            items.add(new ShareTaskItem(task, 1));
        }
        return items;
    }

    @Override
    protected Serializable loadData(Serializable data) throws Exception {
        // A null task list gives null, as convert treats it, so buildItems never meets it.
        TuitionGoodOrganizationShare share = DataManager.getShareTasks();
        return share != null && share.tasks != null ? share : null;
    }

    @Override
    protected void showEmptyView(LinearLayout layout) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent event) {
        // refreshLayout is set only in createView, so an event arriving before the view exists is
        // ignored instead of reaching a null adapter.
        if (refreshLayout != null) {
            adapter.refresh(refreshLayout);
        }
    }

    @Override
    public void j() {
        super.j();
        // Unregistering after super.j() stops further RefreshEvents from reaching this fragment.
        EventBus.getDefault().unregister(this);
    }
}
