/*
 * Shows the organization index for the city stored under "location_city" in Preferences as one
 * scrolling list of banner, categories, news, a title row and local organizations. loadData
 * fetches the index. createView turns the index it is handed into list items through buildItems.
 * It also wires a GenericRefreshAdapter whose loader fetches the same index again. The whole index
 * arrives as one block, so paging is switched off from the start.
 */
package com.telvara.module.study.organization;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quavilio.util.Preferences;
import com.quavilio.ui.adapterview.GenericRefreshAdapter;
import com.quavilio.ui.adapterview.ListItem;
import com.telvara.R;
import com.telvara.item.BannerItem;
import com.telvara.item.LearningNewsItem;
import com.telvara.item.OrganizationItem;
import com.telvara.item.TitleItem;
import com.telvara.item.TrainCategoryItem;
import com.telvara.manager.DataManager;
import com.telvara.manager.entity.Organization;
import com.telvara.manager.entity.OrganizationIndex;
import com.telvara.module.BaseLoadFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrganizationFragment extends BaseLoadFragment {

    private GenericRefreshAdapter adapter;

    @Override
    protected View createView(Serializable data, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.generic_recyclerview, null);
        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id.swipeRefresh);
        RecyclerView rv = (RecyclerView) root.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.setItemAnimator(null);

        //设置刷新和加载
        adapter = new GenericRefreshAdapter(getActivity(), new GenericRefreshAdapter.DataLoader() {
            @Override
            public Object load(int page, int size) throws Exception {
                // The page and size arguments are ignored, so every load fetches the full index
                // for the stored city. That is why createView turns off further paging.
                return DataManager.getOrganizationIndex(Preferences.getString("location_city"));
            }
        }) {
            @Override
            protected Object[] convert(int page, int size, Object result) {
                OrganizationIndex index = (OrganizationIndex) result;
                // The first element is always 1 rather than the item count, and the second is the
                // whole item list rebuilt from the fresh index.
                return new Object[]{1, buildItems(index)};
            }

            @Override
            protected void onPageLoaded(int page) {

            }
        };
        adapter.bind(swipeRefresh, rv, 10);

        adapter.setFirstPage(1);

        // The data handed in is cast to OrganizationIndex, the type loadData returns, and
        // buildItems reads its fields directly.
        OrganizationIndex index = (OrganizationIndex) data;
        adapter.setItems(buildItems(index));

        rv.setAdapter(adapter);
        // Marks the list as complete, since any further load would only return the same index
        // again.
        adapter.setNoMoreData(true);

        adapter.loadComplete();
        return root;
    }

    private List<ListItem> buildItems(OrganizationIndex index) {
        List<ListItem> items = new ArrayList<>();

        //顶部轮播图
        items.add(new BannerItem(index.banke_banner_info, 1));

        //机构分类广场
        if (index.banke_train_category_info != null && !index.banke_train_category_info.isEmpty()) {
            items.add(new TrainCategoryItem(index.banke_train_category_info, 2));
        }

        //办课快讯
        items.add(new LearningNewsItem(index.banke_learning_news_info, 3));

        //本地好机构TItle
        items.add(new TitleItem(1, 5));

        //本地好机构列表
        if (index.excellent_org_info != null && !index.excellent_org_info.isEmpty()) {
            for (Organization org : index.excellent_org_info) {
                items.add(new OrganizationItem(org, 6));
            }
        }

        return items;
    }

    @Override
    protected Serializable loadData(Serializable data) throws Exception {
        return DataManager.getOrganizationIndex(Preferences.getString("location_city"));
    }

    @Override
    protected void showEmptyView(LinearLayout layout) {

    }
}
