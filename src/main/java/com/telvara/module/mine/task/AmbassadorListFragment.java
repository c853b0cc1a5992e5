/*
 * Shows a paged, pull-to-refresh list of ambassadors. loadData fetches page 1, and
 * createContentView renders that result at once. It gives a GenericRefreshAdapter a loader that
 * requests later pages by number, with parseResult turning each page into list items through
 * toItems. A page size of 15 decides whether more pages are expected, and showEmptyView fills the
 * container with an empty layout.
 */
package com.telvara.module.mine.task;

import android.os.Bundle;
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
import com.telvara.item.AmbassadorItem;
import com.telvara.manager.DataManager;
import com.telvara.manager.entity.Ambassador;
import com.telvara.module.BaseLoadFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AmbassadorListFragment extends BaseLoadFragment {

    @Override
    protected View createContentView(Serializable data, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.generic_recyclerview, null);
        view.setBackgroundColor(getResources().getColor(R.color.text_color_l));
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Removing the item animator means items change without animation when pages are appended
        // or refreshed.
        rv.setItemAnimator(null);
        GenericRefreshAdapter adapter = new GenericRefreshAdapter(getActivity(), new GenericRefreshAdapter.DataLoader() {
            @Override
            public Object load(int currentPage, int pageSize) throws Exception {
                // pageSize is ignored; only the page number is sent, as a string.
                return DataManager.getAmbassadors(String.valueOf(currentPage));
            }
        }) {
            @Override
            protected void onLoadFinished(int currentCount) {

            }

            // Returns null for a null or empty page, otherwise a two-element array of the page's
            // count and its converted items.
            @Override
            protected Object[] parseResult(int currentPage, int pageSize, Object data) {
                ArrayList<Ambassador> ambassadors = (ArrayList<Ambassador>) data;
                if (ambassadors == null || ambassadors.isEmpty()) {
                    return null;
                }
                return new Object[]{
                        ambassadors.size(),
                        toItems(ambassadors)
                };
            }
        };
        // 15 is the page size given to the adapter; the same number is compared with the first
        // page's size below.
        adapter.attach(swipeRefreshLayout, rv, 15);
        // The adapter starts at page 1 because that page has already been loaded and is set
        // directly below.
        adapter.setPage(1);
        ArrayList<Ambassador> list = (ArrayList<Ambassador>) data;
        adapter.setItems(toItems(list));
        rv.setAdapter(adapter);
        // A first page shorter than a full page is taken to be the whole list. Example: 9
        // ambassadors means all are loaded and the end marker is shown; exactly 15 leaves paging
        // on, so the loader can fetch page 2.
        if(list.size() < 15) {
            adapter.setLoadedAll(true);
            adapter.showLoadedAll();
        } else {
            adapter.setLoadedAll(false);
        }
        return view;
    }

    /**
     * Wraps each ambassador in an AmbassadorItem with a second argument of 1; for null or empty
     * input it returns an empty list, never null.
     */
    private List<ListItem> toItems(ArrayList<Ambassador> ambassadors) {
        List<ListItem> items = new ArrayList<>();
        if (ambassadors == null || ambassadors.isEmpty()) {
            return items;
        }
        for (Ambassador ambassador : ambassadors) {
            items.add(new AmbassadorItem(ambassador, 1));
        }
        return items;
    }

    @Override
    protected Serializable loadData(Serializable data) throws Exception {
        // Loads page "1", matching the adapter's starting page.
        return DataManager.getAmbassadors("1");
    }

    @Override
    protected void showEmptyView(LinearLayout view) {
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_empty, null);
        // The empty layout fills the whole container.
        view.addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView tv = (TextView) emptyView.findViewById(R.id.tvTitle);
        tv.setText("");
    }
}
