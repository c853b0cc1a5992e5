/*
 * Shows the check-in records of one course on one date, with a count header and paged loading. The
 * courseId and date filters come from the Action that CheckInManagerFragment sets and later
 * changes. loadData fetches page 1 with no cursor. GenericRefreshAdapter fetches later pages
 * through the loader, passing lastId, which buildItems advances as it builds rows.
 */
package com.telvara.module.mine;

import android.os.Bundle;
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
import com.telvara.item.CheckInManagerItem;
import com.telvara.manager.DataManager;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.CheckInManager;
import com.telvara.module.BaseLoadFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 学员签到列表
 */
public class CheckInManagerListFragment extends BaseLoadFragment {
    /**
     * Paging cursor holding the id of the last record built.
     */
    private String lastId;

    @Override
    protected View createContentView(Serializable data, LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        final Action action = (Action) getData();
        // Both filters are captured into finals, so the loader uses the values the Action held
        // when this view was built.
        final String courseId = action.getString("courseId");
        final String date = action.getString("date");

        final CheckInManager checkInManager = (CheckInManager) data;

        View view = inflater.inflate(R.layout.fragment_check_in_manager_list, null);

        // 头部文本
        TextView tvCheckInCount = (TextView) view.findViewById(R.id.tvCheckInCount);
        // dayCount comes from the page-1 result and is shown after the selected date.
        tvCheckInCount.setText(date + "学员签到次数：" + checkInManager.dayCount);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(null);

        // 上啦下拉加载分页
        final GenericRefreshAdapter adapter = new GenericRefreshAdapter(getActivity(), new GenericRefreshAdapter.DataLoader() {
            @Override
            public Object load(int page, int pageSize) throws Exception {
                // lastId is the id of the last record of the previous page.
                return DataManager.getCheckInManager(page, lastId, courseId, date);
            }
        }) {
            @Override
            protected Object[] parseData(int page, int pageSize, Object result) {
                CheckInManager checkInManager = (CheckInManager) result;
                if (checkInManager == null
                        || checkInManager.list == null
                        || checkInManager.list.isEmpty()) {
                    return null;
                }
                List<ListItem> items = buildItems(checkInManager);
                // The count is the number of raw records, which here equals the number of items.
                return new Object[]{checkInManager.list.size(), items};
            }

            @Override
            protected void onPageLoaded(int page) {
            }
        };
        // No refresh layout is passed, and pages hold 10 records. The start page is 1 because
        // loadData already fetched page 1.
        adapter.init(null, recyclerView, 10);
        adapter.setStartPage(1);

        // 布局
        adapter.addItems(buildItems(checkInManager));

        recyclerView.setAdapter(adapter);
        // 判断是否是最后一页
        if (checkInManager.list == null || checkInManager.list.size() < 10) {
            // A null list or one with fewer than 10 records ends paging. For example, 4 records
            // show the no-more footer.
            adapter.setNoMore(true);
            adapter.showNoMore();
        } else {
            adapter.setNoMore(false);
        }
        return view;
    }

    // 学员签到列表
    private List<ListItem> buildItems(CheckInManager checkInManager) {
        List<ListItem> items = new ArrayList<>();
        // An empty or null list yields no rows and leaves lastId unchanged.
        if (checkInManager.list == null || checkInManager.list.isEmpty()) {
        } else {
            for (CheckInManager.CheckInManagerList checkInManagerList : checkInManager.list) {
                items.add(new CheckInManagerItem(checkInManagerList, 1));
                // After the loop, lastId holds the id of the final record.
                lastId = checkInManagerList.id;
            }
        }
        return items;
    }

    @Override
    protected Serializable loadData(Serializable data) throws Exception {
        Action action = (Action) data;
        // Page 1 is requested with a null cursor, using the filters currently in the Action.
        return DataManager.getCheckInManager(1, null, action.getString("courseId"), action.getString("date"));
    }

    @Override
    protected void addEmptyView(LinearLayout layout) {
        // Fills the layout with fragment_empty and sets its title text.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_empty, null);
        layout.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((TextView) v.findViewById(R.id.tvTitle)).setText("没有获取到任何内容~");
    }
}
