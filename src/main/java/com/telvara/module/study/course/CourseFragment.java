/*
 * Shows a course home page for the city stored under the location_city preference, with no paging.
 * loadInBackground fetches the CourseIndex, and createView flattens it with buildItems into a
 * RecyclerView list. The adapter's loader repeats the same fetch, so a reload rebuilds the whole
 * list from a fresh index. Because the index arrives in one piece, the adapter is marked complete
 * and calls showNoMore right after the first fill.
 */
package com.telvara.module.study.course;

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
import com.telvara.item.ChildrenClassItem;
import com.telvara.item.CourseItem;
import com.telvara.item.DividerItem;
import com.telvara.item.ExerciseItem;
import com.telvara.item.TitleItem;
import com.telvara.manager.DataManager;
import com.telvara.manager.entity.CourseIndex;
import com.telvara.manager.entity.NewCourse;
import com.telvara.module.BasePageFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CourseFragment extends BasePageFragment{

    private GenericRefreshAdapter adapter;

    @Override
    protected View createView(final Serializable result, LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.generic_recyclerview, null);
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id
                .swipeRefresh);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(null);
        // The loader ignores position and pageSize, and every call fetches the full index again
        // for the city currently saved. A city change in Preferences therefore shows up on the
        // next reload.
        adapter = new GenericRefreshAdapter(getActivity(), new GenericRefreshAdapter.Loader() {
            @Override
            public Object load(int position, int pageSize) throws Exception {
                String cityId = Preferences.getString("location_city");
                return DataManager.getCourseIndex(cityId);
            }
        }) {
            @Override
            protected Object[] convert(int page, int pageSize, Object data) {
                CourseIndex courseIndex = (CourseIndex) data;
                return new Object[]{0, buildItems(courseIndex)};
            }

            @Override
            protected void onItemClick(int position) {
            }
        };
        // The page size of 10 is handed to the adapter, but the loader above never reads it.
        adapter.attach(swipeRefreshLayout, recyclerView, 10);
        adapter.setPage(1);
        CourseIndex courseIndex = (CourseIndex) result;
        List<ListItem> listItems = buildItems(courseIndex);
        adapter.setItems(listItems);
        recyclerView.setAdapter(adapter);
        // The index is never split into pages, so loading is closed and the no-more state is shown
        // as soon as the first items are set.
        adapter.setLoadComplete(true);
        adapter.showNoMore();
        return view;
    }

    /**
     * Flattens the index into display order: one children-class block, then a divider before each
     * exercise, then a divider, a title and every recommended course. Null or empty sections are
     * skipped, but courseIndex itself must not be null. Example: no children classes, 2 exercises
     * and 3 recommended courses give 2*2 + 2 + 3 = 9 items.
     */
    private List<ListItem> buildItems(CourseIndex courseIndex) {
        List<ListItem> list = new ArrayList<>();
        if (courseIndex.children_class != null && !courseIndex.children_class.isEmpty()) {
            list.add(new ChildrenClassItem(courseIndex.children_class, 1));
        }

        if (courseIndex.exercise != null && !courseIndex.exercise.isEmpty()) {
            for (CourseIndex.Exercise exercise : courseIndex.exercise) {
                list.add(new DividerItem("", 4));
                list.add(new ExerciseItem(exercise, 2));
            }
        }

        if (courseIndex.recommend_course != null && !courseIndex.recommend_course.isEmpty()) {
            list.add(new DividerItem("", 4));
            list.add(new TitleItem(2, 5));
            for (NewCourse newCourse : courseIndex.recommend_course) {
                list.add(new CourseItem(newCourse, 3));
            }
        }

        return list;
    }

    @Override
    protected void showEmpty(LinearLayout content_layout) {

    }

    @Override
    protected Serializable loadInBackground(Serializable argument) throws Exception {
        // This is the same city lookup and fetch as the adapter loader. Keep the two in step so
        // the first load and later reloads show the same data.
        String cityId = Preferences.getString("location_city");
        return DataManager.getCourseIndex(cityId);
    }
}
