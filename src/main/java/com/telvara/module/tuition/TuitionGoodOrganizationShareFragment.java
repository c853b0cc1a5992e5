/*
 * Shows a swipe-refreshable list of share tasks for one organization, built from a
 * TuitionGoodOrganizationShare. The first rows come from the object passed to createContentView.
 * Later refreshes go through the adapter's page loader, which fetches the whole share again from
 * DataManager using the org id kept in the Action. A RefreshEvent on the EventBus starts such a
 * refresh; the fragment registers in createContentView and unregisters in j(). When loadData
 * yields null, showEmptyView fills the empty area with a fixed message and icon.
 */
package com.telvara.module.tuition;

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

import com.quavilio.ui.adapterview.GenericRefreshAdapter;
import com.quavilio.ui.adapterview.ListItem;
import com.telvara.R;
import com.telvara.item.ShareTaskItem;
import com.telvara.manager.DataManager;
import com.telvara.manager.event.RefreshEvent;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.TuitionGoodOrganizationShare;
import com.telvara.module.BaseLoadFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TuitionGoodOrganizationShareFragment extends BaseLoadFragment {

    /**
     * Key under which the Action carries the organization id; both loadPage and loadData read it.
     */
    public static final String ORG_ID_KEY = "orgId";
    private SwipeRefreshLayout swipeRefreshLayout;
    private GenericRefreshAdapter adapter;

    @Override
    protected View createContentView(final Serializable serializable, LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Registration happens before swipeRefreshLayout is assigned, which is why onShareRefresh
        // checks it for null; EventBus throws if this runs twice without j() in between.
        EventBus.getDefault().register(this);
        View view = layoutInflater.inflate(R.layout.generic_recyclerview, null);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // With no item animator, rows change in place when the adapter replaces its items.
        recyclerView.setItemAnimator(null);

        // Precondition: serializable is a non-null TuitionGoodOrganizationShare with a non-null
        // task list, because buildItems reads shares.tasks directly.
        TuitionGoodOrganizationShare shares = (TuitionGoodOrganizationShare) serializable;
        final Action action = (Action) getAction();

        adapter = new GenericRefreshAdapter(getActivity(), new GenericRefreshAdapter.PageLoader() {
            @Override
            public Object loadPage(int pageSize, int pageNumber) throws Exception {
                // pageSize and pageNumber are ignored, so every page request fetches the same full
                // share for the org id.
                return DataManager.getGoodOrganizationShare(action.getString(ORG_ID_KEY));
            }
        }) {
            @Override
            protected void onPageLoaded(final int pagesLoaded) {
            }

            @Override
            protected Object[] convertData(int pageNumber, int pageSize, Object data) {
                TuitionGoodOrganizationShare share = (TuitionGoodOrganizationShare) data;
                if (share != null && share.tasks != null && !share.tasks.isEmpty()) {
                    // A non-empty task list yields the pair {1, items}; a null share, a null list
                    // or an empty list yields null.
                    return new Object[]{1, buildItems(share)};
                }
                return null;
            }

        };
        adapter.bind(swipeRefreshLayout, recyclerView, 10);
        // The initial rows come from the share passed in, not from loadPage.
        adapter.setItems(buildItems(shares));
        recyclerView.setAdapter(adapter);
        adapter.g();
        adapter.c(true);
        return view;
    }

    private List<ListItem> buildItems(TuitionGoodOrganizationShare shares) {
        List<ListItem> items = new ArrayList<ListItem>();
        for (TuitionGoodOrganizationShare.TuitionGoodOrganizationShareTask task : shares.tasks) {
            // Each task takes the parent's taskType and orgId before it is wrapped, which changes
            // the task objects held by shares.
            task.taskType = shares.taskType;
            task.orgId = shares.orgId;
            items.add(new ShareTaskItem(task, 1));
        }
        return items;
    }

    @Override
    protected Serializable loadData(Serializable serializable) throws Exception {
        // Same request as the page loader, keyed by the org id stored in the Action. A null task
        // list gives null, so the empty view shows, as convertData treats it on reload.
        TuitionGoodOrganizationShare share = DataManager.getGoodOrganizationShare(((Action)serializable).getString(ORG_ID_KEY));
        return share != null && share.tasks != null ? share : null;

    }

    @Override
    protected void showEmptyView(LinearLayout emptyView) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_empty, null);
        // The empty layout is added so that it fills the whole empty area in both directions.
        emptyView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((TextView) view.findViewById(R.id.tvTitle)).setText("任务已经被抢光了\n请明天再来吧");
        ((ImageView) view.findViewById(R.id.ivIcon)).setImageResource(R.drawable.task_out);
    }

    /**
     * Delivered on the main thread whatever thread posted the event, so the adapter refresh works
     * with views on that thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareRefresh(RefreshEvent refreshEvent) {
        // Null until createContentView has assigned it.
        if (swipeRefreshLayout != null) {
            adapter.refresh(swipeRefreshLayout);
        }
    }

    @Override
    public void j() {
        super.j();
        // Pairs with the register call in createContentView, so the fragment stops receiving
        // RefreshEvent.
        EventBus.getDefault().unregister(this);
    }
}
