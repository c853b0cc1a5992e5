/*
 * Shows free studies as a paged, pull-to-refresh list. The base class calls loadData for page 1,
 * and createView receives that result as data and seeds the adapter with it. The page index is set
 * to 1 and the load-more state is set from whether the first page was full. Later pages come
 * through the DataLoader, which asks ApiService for the requested page number. convertPageData
 * turns each page into a count and list items, or null when the page is empty.
 */
package com.telvara.module.study;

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
import com.telvara.listitem.FreeStudyItem;
import com.telvara.manager.ApiService;
import com.telvara.manager.entity.FreeStudy;
import com.telvara.module.BaseLoadFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FreeStudyFragment extends BaseLoadFragment {

    @Override
    protected View createView(Serializable data, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.generic_recyclerview, null);
        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id.swipeRefresh);
        RecyclerView rv = (RecyclerView) root.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // With the item animator removed, adapter updates appear without change animations.
        rv.setItemAnimator(null);

        GenericRefreshAdapter refreshAdapter = new GenericRefreshAdapter(getActivity(), new GenericRefreshAdapter.DataLoader() {
            @Override
            public Object loadPage(int currentPage, int pageSize) throws Exception {
                return ApiService.getFreeStudies(String.valueOf(currentPage));
            }
        }) {
            @Override
            protected Object[] convertPageData(int statusCode, int currentPage, Object processData) {
                // processData is the object loadPage returned; the unchecked cast assumes it is an
                // ArrayList of FreeStudy.
                ArrayList<FreeStudy> newData = (ArrayList<FreeStudy>) processData;
                if (newData != null && !newData.isEmpty()) {
                    // A page of 15 studies yields {15, 15 list items}; a null or empty page yields
                    // null.
                    return new Object[]{newData.size(), toListItems(newData)};
                }
                return null;
            }

            @Override
            protected void onPageLoaded(int currentPage) {

            }
        };
        // The page size of 15 here is the same value the short-page check below compares against.
        refreshAdapter.bindViews(swipeRefresh, rv, 15);
        // Page 1 is already shown from data, so the index starts there.
        refreshAdapter.setPageIndex(1);
        // data must be a non-null ArrayList of FreeStudy, because size() is called on it below.
        ArrayList<FreeStudy> freeStudies = (ArrayList<FreeStudy>) data;
        refreshAdapter.setItems(toListItems(freeStudies));
        rv.setAdapter(refreshAdapter);

        // fewer items than one page means there is nothing more to load
        if (freeStudies.size() < 15) {
            refreshAdapter.setNoMoreData(true);
            refreshAdapter.showLoadEnd();
        } else {
            refreshAdapter.setNoMoreData(false);
        }
        return root;
    }

    /**
     * A null or empty list yields an empty result; each study is wrapped in a FreeStudyItem built
     * with the constant 1.
     */
    private List<ListItem> toListItems(ArrayList<FreeStudy> freeStudies) {
        List<ListItem> listItems = new ArrayList<>();
        if (freeStudies != null && !freeStudies.isEmpty()) {
            for (FreeStudy study : freeStudies) {
                listItems.add(new FreeStudyItem(study, 1));
            }
        }

        return listItems;
    }

    @Override
    protected Serializable loadData(Serializable lastData) throws Exception {
        // Always fetches page "1" and ignores lastData, so every reload starts from the first
        // page.
        return ApiService.getFreeStudies("1");
    }

    @Override
    protected void onLayoutReady(LinearLayout root) {

    }
}
