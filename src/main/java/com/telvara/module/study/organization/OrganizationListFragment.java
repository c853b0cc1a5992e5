/*
 * Shows a paged list of organizations for the stored city, either a plain list or the result of a
 * search. The Action passed as parameter decides which. When it carries a "from_search" value, its
 * "key" is searched with DataManager.searchOrganizations; otherwise
 * DataManager.getOrganizationList is called. loadData fetches page 1, and createView shows it and
 * sets up a GenericRefreshAdapter whose loader makes the same choice for later pages of 15.
 * showEmptyView fills the given layout with a message and an icon.
 */
package com.telvara.module.study.organization;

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

import com.quavilio.util.Preferences;
import com.quavilio.ui.adapterview.GenericRefreshAdapter;
import com.quavilio.ui.adapterview.ListItem;
import com.telvara.R;
import com.telvara.item.OrganizationItem;
import com.telvara.manager.DataManager;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.Organization;
import com.telvara.module.BaseLoadFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrganizationListFragment extends BaseLoadFragment {

    @Override
    protected View createView(Serializable data, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.generic_recyclerview, null);
        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id.swipeRefresh);
        RecyclerView rv = (RecyclerView) root.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.setItemAnimator(null);

        //设置刷新和加载
        final Action action = (Action) getParam();
        final String city = Preferences.getString("location_city");
        GenericRefreshAdapter adapter = new GenericRefreshAdapter(getActivity(), new GenericRefreshAdapter.DataLoader() {
            @Override
            public Object load(int page, int size) throws Exception {
                String from = action.getString("from_search");
                // Only the presence of "from_search" matters; its value is not read further.
                if (from != null) {
                    String key = action.getString("key");
                    // Search results come back wrapped, so only their org_data list is passed on
                    // to convert, the same type the plain list call returns.
                    return DataManager.searchOrganizations(page, city, 1, key).org_data;
                } else {
                    return DataManager.getOrganizationList(city, page);
                }
            }
        }) {
            @Override
            protected Object[] convert(int page, int size, Object result) {
                ArrayList<Organization> list = (ArrayList<Organization>) result;
                if (list != null && !list.isEmpty()) {
                    // The count returned is the number of organizations on this page. An empty or
                    // null page yields null instead of an array.
                    return new Object[]{list.size(), buildItems(list)};
                } else {
                    return null;
                }
            }

            @Override
            protected void onPageLoaded(int page) {

            }
        };
        //每页15条数据
        adapter.bind(swipeRefresh, rv, 15);
        adapter.setFirstPage(1);

        // data is cast to the organization list type that loadData returns.
        ArrayList<Organization> list = (ArrayList<Organization>) data;
        adapter.setItems(buildItems(list));

        rv.setAdapter(adapter);

        // A first page shorter than the page size means there is nothing more to fetch. For
        // example, 9 organizations gives 9 < 15, so paging is turned off and loading is marked
        // complete. Exactly 15 leaves paging on so page 2 can be requested.
        if (list.size() < 15) {
            adapter.setNoMoreData(true);
            adapter.loadComplete();
        } else {
            adapter.setNoMoreData(false);
        }
        return root;
    }

    private List<ListItem> buildItems(ArrayList<Organization> list) {
        List<ListItem> items = new ArrayList<>();
        // A null or empty list gives an empty item list instead of failing. Each organization
        // becomes one row built with the number 1.
        if (list != null && !list.isEmpty()) {
            for (Organization org : list) {
                items.add(new OrganizationItem(org, 1));
            }
        }
        return items;
    }

    @Override
    protected Serializable loadData(Serializable data) throws Exception {
        Action action = (Action) data;
        String city = Preferences.getString("location_city");
        String from = action.getString("from_search");
        ArrayList<Organization> list = null;
        if (from != null) {
            String key = action.getString("key");
            list = DataManager.searchOrganizations(1, city, 1, key).org_data;
        } else {
            list = DataManager.getOrganizationList(city, 1);
        }
        return list;
    }

    @Override
    protected void showEmptyView(LinearLayout layout) {
        View empty = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_empty, null);
        layout.addView(empty, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView tvTitle = (TextView) empty.findViewById(R.id.tvTitle);
        // Text shown when no organizations came back; the icon below is set to the shared
        // empty-state drawable.
        tvTitle.setText("没有获取到任何内容~");

        ImageView ivIcon = (ImageView) empty.findViewById(R.id.ivIcon);
        ivIcon.setImageResource(R.drawable.empty_icon);
    }
}
