/*
 * Lists courses from either a search or one organization, as chosen by the Action argument. A
 * non-null from_search value means a search by key in the saved city; otherwise the orgId value
 * selects that organization's courses. loadInBackground fetches the first page and createView
 * turns it into CourseItem rows. The adapter's loader fetches later pages through the same branch,
 * passing the adapter's position where the first load passes 1. Pages are treated as holding up to
 * 15 courses, and a shorter first page ends paging.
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
import com.telvara.item.CourseItem;
import com.telvara.manager.DataManager;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.NewCourse;
import com.telvara.module.BaseLoadFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CourseListFragment extends BaseLoadFragment {

    /**
     * Action key that holds the organization id. It is read only when from_search is absent.
     */
    public static final String ORG_ID = "orgId";

    @Override
    protected View createView(final Serializable result, LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.generic_recyclerview, null);
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id
                .swipeRefresh);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(null);

        final Action action = (Action) getArgument();
        GenericRefreshAdapter adapter = new GenericRefreshAdapter(getActivity(), new GenericRefreshAdapter
                .Loader() {
            @Override
            public Object load(int position, int pageSize) throws Exception {
                // Mirrors loadInBackground, except that the page argument comes from the adapter.
                // The fixed 2 passed to search is the same in both places and should stay that
                // way.
                ArrayList<NewCourse> courses = null;
                String from_search = action.getString("from_search");
                if (from_search != null) {
                    String key = action.getString("key");
                    courses = DataManager.search(position, Preferences.getString
                            ("location_city"), 2, key).course_data;
                }else{
                    String orgId = action.getString(ORG_ID);
                    courses = DataManager.getOrgCourses(orgId, position);
                }
                return courses;
            }
        }) {
            @Override
            protected Object[] convert(int page, int pageSize, Object data) {
                ArrayList<NewCourse> courses = (ArrayList<NewCourse>) data;
                // A null or empty page returns null rather than an empty result. A non-empty page
                // reports its course count next to the built rows.
                if (courses != null && !courses.isEmpty()) {
                    return new Object[]{courses.size(), buildItems(courses)};
                } else {
                    return null;
                }
            }

            @Override
            protected void onItemClick(int position) {
            }
        };
        // The same 15 is the threshold checked below, so change both together.
        adapter.attach(swipeRefreshLayout, recyclerView, 15);
        adapter.setPage(1);
        // createView calls size() on this list, so the first load must return a non-null list,
        // even though buildItems tolerates null.
        ArrayList<NewCourse> courses = (ArrayList<NewCourse>) result;
        List<ListItem> listItems = buildItems(courses);
        adapter.setItems(listItems);
        recyclerView.setAdapter(adapter);
        // A full first page of 15 courses may have more behind it, so loading stays open. A page
        // of, say, 9 courses is the whole list, and the no-more state is shown at once.
        if(courses.size() < 15){
            adapter.setLoadComplete(true);
            adapter.showNoMore();
        }else {
            adapter.setLoadComplete(false);
        }

        return view;
    }

    /**
     * Builds one CourseItem per course, in order. A null or empty list gives an empty result.
     */
    private List<ListItem> buildItems(ArrayList<NewCourse> courses) {
        List<ListItem> listItems = new ArrayList<>();
        if (courses != null && !courses.isEmpty()) {
            for (NewCourse newCourse : courses) {
                listItems.add(new CourseItem(newCourse, 1));
            }
        }
        return listItems;
    }

    @Override
    protected void showEmpty(LinearLayout content_layout) {

    }

    @Override
    protected Serializable loadInBackground(Serializable argument) throws Exception {
        Action action = (Action) argument;
        ArrayList<NewCourse> courses = null;
        // Only presence matters here: any non-null from_search value takes the search branch.
        String from_search = action.getString("from_search");
        if (from_search != null) {
            String key = action.getString("key");
            courses = DataManager.search(1, Preferences.getString
                    ("location_city"), 2, key).course_data;
        }else{
            String orgId = action.getString(ORG_ID);
            courses = DataManager.getOrgCourses(orgId, 1);
        }
        return courses;
    }
}
