/*
 * Lists the courses the user can check in to, with pull-to-refresh and load-more through
 * GenericRefreshAdapter. loadData fetches page 1 with an empty cursor, and createContentView
 * renders it. Later pages come from the loader, which passes lastOrderId as the cursor. buildItems
 * advances that cursor as it creates each CheckInCourseItem.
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

import com.quavilio.ui.adapterview.GenericRefreshAdapter;
import com.quavilio.ui.adapterview.ListItem;
import com.telvara.R;
import com.telvara.item.CheckInCourseItem;
import com.telvara.manager.DataManager;
import com.telvara.manager.entity.CheckInCourse;
import com.telvara.module.BaseLoadFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 可签到课程
 */
public class CheckInCourseFragment extends BaseLoadFragment {
    /**
     * Paging cursor holding the orderId of the last course built. It is never reset, and page 1
     * requests do not use it.
     */
    private String lastOrderId;

    @SuppressWarnings("unchecked")
    @Override
    protected View createContentView(Serializable data, LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.generic_recyclerview, null);
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(null);

        // 上啦下拉加载分页
        final GenericRefreshAdapter adapter = new GenericRefreshAdapter(getActivity(), new GenericRefreshAdapter.DataLoader() {
            @Override
            public Object load(int page, int pageSize) throws Exception {
                // lastOrderId is the orderId of the last course built so far and acts as the
                // paging cursor for later pages; page 1 is requested without it.
                return DataManager.getCheckInCourses(page, page == 1 ? "" : lastOrderId);
            }
        }) {
            @Override
            protected Object[] parseData(int page, int pageSize, Object result) {
                // The unchecked cast relies on getCheckInCourses returning an ArrayList of
                // CheckInCourse. The method's SuppressWarnings annotation hides the compiler
                // warning for it.
                ArrayList<CheckInCourse> list = (ArrayList<CheckInCourse>) result;
                if (list == null || list.isEmpty()) {
                    return null;
                }
                List<ListItem> items = buildItems(list);
                // The first element is the number of courses received, and the second is their
                // list items.
                return new Object[]{list.size(), items};
            }

            @Override
            protected void onPageLoaded(int page) {
            }
        };
        // Unlike the detail screens, this one passes the SwipeRefreshLayout, so pull-to-refresh is
        // enabled. Pages hold 10 courses.
        adapter.init(swipeRefreshLayout, recyclerView, 10);
        adapter.setStartPage(1);

        ArrayList<CheckInCourse> list = (ArrayList<CheckInCourse>) data;
        adapter.addItems(buildItems(list));

        recyclerView.setAdapter(adapter);
        // 判断是否是最后一页
        if (list.size() < 10) {
            adapter.setNoMore(true);
            adapter.showNoMore();
        } else {
            adapter.setNoMore(false);
        }
        return view;
    }

    // 可签到课程列表
    private List<ListItem> buildItems(ArrayList<CheckInCourse> checkInCourses) {
        List<ListItem> items = new ArrayList<>();
        // An empty or null list yields no items and leaves lastOrderId unchanged.
        if (checkInCourses == null || checkInCourses.isEmpty()) {
        } else {
            for (CheckInCourse checkInCourse : checkInCourses) {
                items.add(new CheckInCourseItem(checkInCourse, 1));
                // After the loop, the cursor holds the orderId of the final course.
                lastOrderId = checkInCourse.orderId;
            }
        }
        return items;
    }

    @Override
    protected Serializable loadData(Serializable data) throws Exception {
        // Page 1 with an empty cursor, matching what the loader sends for page 1.
        return DataManager.getCheckInCourses(1, "");
    }

    @Override
    protected void addEmptyView(LinearLayout layout) {
        // Fills the layout with fragment_empty and sets its title text.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_empty, null);
        layout.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((TextView) v.findViewById(R.id.tvTitle)).setText("暂时木有签到的课程");
    }
}
