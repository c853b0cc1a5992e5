/*
 * Shows the enrolment orders as a paged list with pull-to-refresh and loading of further pages on
 * scroll. BaseLoadFragment calls doBackgroundLoad for page 1 and then passes the result to
 * onCreateViewCompletely, which builds the RecyclerView and a GenericRefreshAdapter seeded with
 * that page. Later pages come through the LoadCallback and onHandleHolder. getItems turns each
 * page into rows for both paths, and it adds no header row.
 */
package com.telvara.module.mine;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavilio.ui.adapterview.DataHolder;
import com.quavilio.ui.adapterview.GenericRefreshAdapter;
import com.quavilio.ui.adapterview.GenericViewHolder;
import com.telvara.R;
import com.telvara.holder.EnrollListDataHolder;
import com.telvara.manager.NetManager;
import com.telvara.manager.entity.EnrollList;
import com.telvara.module.BaseLoadFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EnrollListFragment extends BaseLoadFragment {

    @Override
    protected View onCreateViewCompletely(Serializable result, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enroll_list, null);
        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);

        GenericRefreshAdapter adapter = new GenericRefreshAdapter(getActivity(), new GenericRefreshAdapter.LoadCallback() {
            @Override
            public Object onLoad(int page, int type) throws Exception {
                // Only the page number is sent; type is not used.
                return NetManager.getEnrollList(String.valueOf(page));
            }
        }) {
            @Override
            public GenericViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                GenericViewHolder holder;
                // Type 1 is the type getItems sets on every order. Any other view type goes to the
                // base adapter.
                if (viewType == 1) {
                    View item = LayoutInflater.from(getContext()).inflate(R.layout.item_enroll_list, null);
                    TextView tvName = (TextView) item.findViewById(R.id.tvName);
                    TextView tvStatue = (TextView) item.findViewById(R.id.tvStatue);
                    TextView tvPhone = (TextView) item.findViewById(R.id.tvPhone);
                    TextView tvCourse = (TextView) item.findViewById(R.id.tvCourse);
                    TextView tvMoney = (TextView) item.findViewById(R.id.tvMoney);
                    TextView tvDate = (TextView) item.findViewById(R.id.tvDate);
                    // The views are handed to the holder in the order name, status, phone, course,
                    // money, date.
                    holder = new GenericViewHolder(item, tvName, tvStatue, tvPhone, tvCourse, tvMoney, tvDate);
                    item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                } else {
                    holder = super.onCreateViewHolder(parent, viewType);
                }

                return holder;
            }

            @Override
            protected Object[] onHandleHolder(int type, int page, Object data) {
                ArrayList<EnrollList> enrollLists = (ArrayList<EnrollList>) data;
                // Returns the order count and one holder for each order. An empty page gives {0,
                // empty list}, and only a null page returns null.
                return enrollLists == null ? null : new Object[]{enrollLists.size(), getItems(enrollLists)};
            }

            @Override
            protected void onFailure(int type) {

            }
        };
        ArrayList<EnrollList> enrollLists = (ArrayList<EnrollList>) result;
        adapter.bindLazyLoading(swipeRefresh, recyclerView, 20);
        adapter.addDataHolders(getItems(enrollLists));
        recyclerView.setAdapter(adapter);
        // Exactly 20 results counts as a full page, so paging stays on from page 1. Any other
        // count ends paging and removes the footer. For example, 20 orders allow more pages and 7
        // orders stop paging.
        if (enrollLists.size() == 20) {
            // The page is set to 1 only in the full-page branch, where later pages can still be
            // requested.
            adapter.setPage(1);
            adapter.setNoMore(false);
        } else {
            adapter.setNoMore(true);
            adapter.removeFooterView();
        }

        return view;
    }

    /**
     * Makes one type-1 holder for each order, in list order, with no header. The count that
     * onHandleHolder returns therefore equals the holder count.
     */
    private List<DataHolder> getItems(ArrayList<EnrollList> enrollLists) {
        List<DataHolder> holders = new ArrayList<>();
        for (EnrollList enrollList : enrollLists) {
            holders.add(new EnrollListDataHolder(enrollList, 1));
        }
        return holders;
    }

    @Override
    protected Serializable doBackgroundLoad(Serializable arguments) throws Exception {
        // Asks for the first page as "1". Later pages come through the adapter's LoadCallback by
        // number.
        return NetManager.getEnrollList("1");
    }

    @Override
    protected void onResultIsNull(LinearLayout parent) {

    }
}
