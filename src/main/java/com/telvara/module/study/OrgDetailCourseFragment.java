/*
 * Shows an organization's course list in a paged RecyclerView. The first page arrives already
 * inside the OrgDetail passed through setSerializable, so it goes straight into the adapter. Later
 * pages are fetched by the adapter's load callback through NetManager.getOrgCourse. Each course is
 * wrapped in a view-type-1 holder that onCreateViewHolder inflates with the course item layout.
 */
package com.telvara.module.study;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavilio.ui.adapterview.DataHolder;
import com.quavilio.ui.adapterview.GenericRefreshAdapter;
import com.quavilio.ui.adapterview.GenericViewHolder;
import com.telvara.R;
import com.telvara.holder.OrgDetailCourseDataHolder;
import com.telvara.manager.NetManager;
import com.telvara.manager.entity.OrgCourse;
import com.telvara.manager.entity.OrgDetail;
import com.telvara.module.BaseFragment;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class OrgDetailCourseFragment extends BaseFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_org_detail_course, null);
        final OrgDetail orgDetail = (OrgDetail) getSerializable();
        // With no first-page courses the list is never set up, and the inflated layout is returned
        // without an adapter.
        if (orgDetail.orgCourses != null && !orgDetail.orgCourses.isEmpty()) {
            // Setup runs 200 ms after the view is created; postDelayed on a view runs the task on
            // the main thread, so touching views there is allowed.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    init(view, orgDetail);
                }
            }, 200);

        }

        return view;
    }

    private void init(View view, final OrgDetail orgDetail) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);
        GenericRefreshAdapter adapter = new GenericRefreshAdapter(getActivity(), new GenericRefreshAdapter.LoadCallback() {
            @Override
            public Object onLoad(int page, int type) throws Exception {
                // The adapter supplies the page number, which is sent as a string together with
                // the organization id.
                return NetManager.getOrgCourse(orgDetail.id, String.valueOf(page));
            }


        }) {
            @Override
            protected Object[] onHandleHolder(int type, int page, Object data) {
                ArrayList<OrgCourse> orgCourses = (ArrayList<OrgCourse>) data;
                // A null page yields null instead of a result. Otherwise the course count is
                // paired with the holders built from them, e.g. 20 courses give {20, [20
                // holders]}.
                return orgCourses == null ? null : new Object[]{orgCourses.size(), getData(orgCourses)};
            }

            @Override
            protected void onFailure(int type) {

            }

            @Override
            public GenericViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                GenericViewHolder holder = null;
                // Type 1 is the tag getData gives every course holder; any other type, such as a
                // footer row, falls back to the base adapter.
                if (viewType == 1) {
                    View item = LayoutInflater.from(getContext()).inflate(R.layout.item_org_detail_course, null);
                    SimpleDraweeView ivIcon = (SimpleDraweeView) item.findViewById(R.id.ivIcon);
                    TextView tvName = (TextView) item.findViewById(R.id.tvName);
                    TextView tvCheap = (TextView) item.findViewById(R.id.tvCheap);
                    TextView tvMarketPrice = (TextView) item.findViewById(R.id.tvMarketPrice);
                    TextView tvPrice = (TextView) item.findViewById(R.id.tvPrice);

                    holder = new GenericViewHolder(item, ivIcon, tvName, tvCheap, tvMarketPrice, tvPrice);

                } else {
                    holder = super.onCreateViewHolder(parent, viewType);
                }
                return holder;
            }
        };
        adapter.bindLazyLoading(null, recyclerView, 20);

        // The first page from the OrgDetail is added before the adapter is attached, so the list
        // shows it without a network call.
        adapter.addDataHolders(getData(orgDetail.orgCourses));

        recyclerView.setAdapter(adapter);
        // The first page is already loaded. Paging continues from page 1 only when a full page of
        // 20 courses came back; any other count ends paging and drops the footer.
        if (orgDetail.orgCourses.size() == 20) {
            adapter.setPage(1);
            adapter.setNoMore(false);
        } else {
            adapter.setNoMore(true);
            adapter.removeFooterView();
        }


    }

    /**
     * Builds one holder per course, in the input order, each tagged with view type 1 so
     * onCreateViewHolder picks the course layout.
     */
    private List<DataHolder> getData(ArrayList<OrgCourse> orgCourses) {
        List<DataHolder> holders = new ArrayList<>();
        for (OrgCourse orgCourse:orgCourses){
            holders.add(new OrgDetailCourseDataHolder(orgCourse, 1));

        }
        return holders;
    }
}
