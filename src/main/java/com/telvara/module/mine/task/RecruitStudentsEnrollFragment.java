/*
 * Shows one recruit-students list whose type string is the fragment's extra, loaded in pages of 15
 * through ApiService.getRecruitStudents(type, page). fetchData supplies page 1, which
 * createContentView casts and uses to seed a GenericRefreshAdapter. The adapter's PageLoader
 * fetches later pages with the type captured from getExtra(). buildStudentItems stamps that type
 * onto every RecruitStudent before wrapping it in a RecruitStudentItem.
 */
package com.telvara.module.mine.task;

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

import com.quavilio.ui.adapterview.AdapterItem;
import com.quavilio.ui.adapterview.GenericRefreshAdapter;
import com.telvara.R;
import com.telvara.item.RecruitStudentItem;
import com.telvara.manager.ApiService;
import com.telvara.manager.entity.RecruitStudent;
import com.telvara.module.BaseLoadFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 拼团-拉人凑团-学员列表
 */
public class RecruitStudentsEnrollFragment extends BaseLoadFragment {
    @Override
    protected Serializable fetchData(Serializable lastVaule) throws Exception {
        // The type sent for page 1 is the lastVaule argument cast to String, with page "1".
        return ApiService.getRecruitStudents((String)lastVaule, "1");
    }

    @Override
    protected View createContentView(Serializable vaule, LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.generic_recyclerview, null);

        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefresh);
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(null);

        // Read once and captured as final, so every later page request uses the type this fragment
        // was created with: "2" or "1" from the parent pager.
        final String type = (String)getExtra();
        GenericRefreshAdapter adapter = new GenericRefreshAdapter(getActivity(), new GenericRefreshAdapter.PageLoader() {
            @Override
            public Object load(int page, int pageSize) throws Exception {
                return ApiService.getRecruitStudents(type, String.valueOf(page));
            }
        }) {
            @Override
            protected Object[] parsePage(int page, int pageSize, Object data) {
                ArrayList<RecruitStudent> students = (ArrayList<RecruitStudent>) data;
                if (students != null && !students.isEmpty()) {
                    // Row count plus items; for example, 15 students gives {15, items}, while null
                    // or empty data gives null.
                    return new Object[]{students.size(), buildStudentItems(students)};
                } else {
                    return null;
                }
            }

            @Override
            protected void onPageLoaded(int page) {

            }
        };
        adapter.setup(swipeRefreshLayout, recyclerView, 15);
        adapter.setFirstPage(1);
        // Must not be null, since size() is read below.
        ArrayList<RecruitStudent> list = (ArrayList<RecruitStudent>) vaule;
        adapter.setItems(buildStudentItems(list));
        recyclerView.setAdapter(adapter);

        // Fewer than 15 rows on page 1 ends paging at once; exactly 15 leaves it open for the
        // loader to fetch page 2.
        if (list.size() < 15) {
            adapter.setLoadComplete(true);
            adapter.showLoadComplete();
        } else {
            adapter.setLoadComplete(false);
        }

        return v;
    }

    @Override
    protected void showEmptyView(LinearLayout llRoot) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_empty, null);
        llRoot.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((TextView) v.findViewById(R.id.tvTitle)).setText("暂无数据~");
        ((ImageView) v.findViewById(R.id.ivIcon)).setImageResource(R.drawable.empty_icon);
    }

    /**
     * Null or empty input yields an empty list.
     */
    private List<AdapterItem> buildStudentItems(ArrayList<RecruitStudent> students) {
        List<AdapterItem> list = new ArrayList<AdapterItem>();
        if (students != null && !students.isEmpty()) {
            for (RecruitStudent student : students) {
                // Mutates each RecruitStudent passed in, so rows from page 1 and from later pages
                // all carry this fragment's type.
                student.type = (String)getExtra();
                RecruitStudentItem item = new RecruitStudentItem(student, 1);
                list.add(item);
            }
        }

        return list;
    }
}
