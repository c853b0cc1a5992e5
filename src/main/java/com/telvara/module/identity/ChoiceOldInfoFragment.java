/*
 * Shows one level of a three-step picker as a list. For type 1 it pages through organisations
 * fetched from DataManager with an optional search keyword; for types 2 and 3 it lists the
 * campuses or courses passed in the Action under "Object". loadData runs first and, for type 1
 * only, fetches page 1 with an empty keyword; createView then seeds the adapter with that result
 * instead of loading it again. Later pages and searches go through the adapter's DataLoader, which
 * reads the shared searchKeyword field, so setting the keyword and calling refresh is what reruns
 * the query.
 */
package com.telvara.module.identity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavilio.ui.adapterview.GenericRefreshAdapter;
import com.quavilio.ui.adapterview.ListItem;
import com.telvara.R;
import com.telvara.item.OrgItem;
import com.telvara.manager.DataManager;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.OrgCourse;
import com.telvara.module.BaseLoadFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChoiceOldInfoFragment extends BaseLoadFragment {

    /**
     * Null until a search is submitted; set by the keyboard's search or go action, reset to null
     * by the cancel button, and read by the DataLoader on every page load.
     */
    private String searchKeyword;

    @Override
    protected View createView(Serializable data, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_choice_old_info, null);
        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(null);

        // The loader forwards the adapter's page index and the current keyword to getOrgList;
        // count is not forwarded, so the page size of 20 given to setup below is not sent to the
        // server.
        final GenericRefreshAdapter adapter = new GenericRefreshAdapter(getActivity(), new GenericRefreshAdapter.DataLoader() {

            @Override
            public Object load(int index, int count) throws Exception {
                return DataManager.getOrgList(index, searchKeyword);
            }

        }) {

            @Override
            protected Object[] convertData(int index, int count, Object object) {
                // A null fetch gives a null result; otherwise the adapter receives the raw row
                // count next to the wrapped items, e.g. 20 rows give {20, items}.
                ArrayList<OrgCourse> data = (ArrayList<OrgCourse>) object;
                Object[] result;

                if (data == null) {
                    result = null;
                } else {
                    int size = data.size();
                    List<ListItem> items = toItems(data);
                    result = new Object[]{size, items};
                }

                return result;
            }

            @Override
            protected void onLoaded(int count) {

            }

        };
        Action action = (Action) getAction();
        // 1: organisations, 2: campuses of an organisation, 3: courses of a campus
        int type = action.getInteger("type");

        if (type == 1) {
            // setup and paging are used only for organisations; the campus and course lists never
            // call setup.
            adapter.setup(refreshLayout, recyclerView, 20);

            // The first page comes from loadData's result (the data parameter), not from the
            // loader, so the adapter's page and items are set by hand here.
            adapter.setPage(1);
            ArrayList<OrgCourse> orgs = (ArrayList<OrgCourse>) data;
            int size = orgs.size();
            adapter.setItems(toItems(orgs));
            // a short first page means there is nothing more to load
            if (size < 20) {
                // For example, 7 rows switch paging off and redraw the footer, while exactly 20
                // rows leave paging on.
                adapter.setNoMoreData(true);
                adapter.updateFooter();
            } else {
                adapter.setNoMoreData(false);
            }

            view.findViewById(R.id.rlSearch).setVisibility(View.VISIBLE);

            final EditText orgEdit = (EditText) view.findViewById(R.id.etOrg);
            view.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cancel acts only when there is something to clear, either a submitted
                    // keyword or text not yet submitted; with both empty the click does nothing.
                    if (!TextUtils.isEmpty(searchKeyword) || orgEdit.length() > 0) {
                        orgEdit.setText("");
                        searchKeyword = null;
                        adapter.refresh(refreshLayout);
                    }
                }
            });

            orgEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Search and Go both submit the raw text, an empty string included, as the
                    // keyword. Returning false leaves the action unconsumed, so the platform's
                    // default handling still runs.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO) {
                        searchKeyword = orgEdit.getText().toString();
                        adapter.refresh(refreshLayout);
                    }
                    return false;
                }

            });
        } else {
            if (type == 2) {
                // Campus and course lists come whole from the previous screen's Action, so
                // pull-to-refresh is turned off.
                refreshLayout.setEnabled(false);

                List<ListItem> items = new ArrayList<ListItem>();
                // For type 2 this list is the chosen organisation's children_org_info, and for
                // type 3 the chosen campus's course_info.
                for (OrgCourse.OrgCampus campus : (ArrayList<OrgCourse.OrgCampus>) action.get("Object")) {
                    items.add(new OrgItem(campus));
                }

                adapter.setItems(items);
            } else if (type == 3) {
                refreshLayout.setEnabled(false);

                List<ListItem> items = new ArrayList<ListItem>();
                for (OrgCourse.CourseInfo course : (ArrayList<OrgCourse.CourseInfo>) action.get("Object")) {
                    items.add(new OrgItem(course));
                }

                adapter.setItems(items);
            }
        }

        recyclerView.setAdapter(adapter);
        // For the fixed lists the footer is set to no-more after the adapter is attached, so it
        // shows there is nothing further to load.
        if (type == 2 || type == 3) {
            adapter.setNoMoreData(true);
            adapter.updateFooter();
        }

        return view;
    }

    /**
     * Wraps each organisation in an OrgItem, keeping input order; an empty list gives an empty
     * result, and a null list throws from the loop.
     */
    public List<ListItem> toItems(ArrayList<OrgCourse> data) {
        List<ListItem> items = new ArrayList<ListItem>();
        for (OrgCourse org : data) {
            items.add(new OrgItem(org));
        }
        return items;
    }

    @Override
    protected Serializable loadData(Serializable oldData) throws Exception {
        // oldData is the Action passed to this screen. Only type 1 touches the network, fetching
        // page 1 with an empty keyword; other types return an empty string, which createView never
        // reads.
        Action action = (Action) oldData;
        int type = action.getInteger("type");
        return type == 1 ? DataManager.getOrgList(1, "") : "";
    }

    @Override
    protected void initHeader(LinearLayout header) {

    }

}
