/*
 * Shows one category's courses and organizations as a list that pages and refreshes on pull.
 * loadData and the adapter's Loader both call DataManager.getCategoryContent with the Action's
 * from, id and type values plus the city saved in Preferences under location_city. loadData always
 * asks for page "1"; the Loader asks for the page it is given. createView seeds the adapter with
 * the first result as page 1, and buildItems turns each element into a course row or an
 * organization row. onEmptyLayout fills the given empty layout with a message and an icon.
 */
package com.telvara.module.study;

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

import com.quavilio.util.Preferences;
import com.quavilio.ui.adapterview.GenericRefreshAdapter;
import com.quavilio.ui.adapterview.ListItem;
import com.telvara.R;
import com.telvara.item.CourseItem;
import com.telvara.item.OrganizationItem;
import com.telvara.manager.DataManager;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.NewCourse;
import com.telvara.module.BaseLoadFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategoryListFragment extends BaseLoadFragment {

	/**
	 * The values expected under KEY_FROM; CategoryListActivity uses them to choose which picker
	 * its title opens and which event may change the id.
	 */
	public static final String KEY_FROM = "from";
	public static final String FROM_ALL = "0";//从全部分类中获取
	public static final String FROM_CHOICE = "1";//从分类获取
	@Override
	protected View createView(Serializable data, LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.generic_recyclerview, null);
		SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
		RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.rv);
		rv.setLayoutManager(new LinearLayoutManager(getActivity()));
		rv.setItemAnimator(null);
		
		Action action = (Action) getData();
		
		// These values are captured into finals when the view is built, so the Loader uses them
		// for every later page.
		final String id = action.getString("id");
		final String type = action.getString("type");
		
		final String city = Preferences.getString("location_city");
		final String from = action.getString(KEY_FROM);
		GenericRefreshAdapter adapter = new GenericRefreshAdapter(getActivity(), new GenericRefreshAdapter.Loader() {

			@Override
			public Object load(int page, int pageSize) throws Exception {
				// The page number is sent as a string, like the "1" in loadData; pageSize is not
				// passed on.
				return DataManager.getCategoryContent(from, String.valueOf(page),city, id, type);
			}
		}) {
			@Override
			protected void onItemClick(int position) {
				
			}
			@SuppressWarnings("unchecked")
			@Override
			protected Object[] parseResult(int pageSize, int page, Object result) {
				ArrayList<Serializable> items = (ArrayList<Serializable>) result;
				// A null or empty page returns null; otherwise the count is the number of elements
				// in the page.
				if(items != null && !items.isEmpty()) {
					return new Object[]{items.size(), buildItems(items)};
				} else {
					return null;
				}
			}
		};
		adapter.setup(swipeRefresh, rv, 15);
		adapter.setCurrentPage(1);
		ArrayList<Serializable> items = (ArrayList<Serializable>) data;
		adapter.setItems(buildItems(items));
		rv.setAdapter(adapter);
		// Uses the same 15 given to setup: a first page of 9 elements marks the list complete and
		// shows the no-more footer, while exactly 15 leaves paging on.
		if(items.size() < 15) {
			adapter.setNoMore(true);
			adapter.showNoMore();
		} else {
			adapter.setNoMore(false);
		}
		return rootView;
	}
	
	private List<ListItem> buildItems(ArrayList<Serializable> items) {
		List<ListItem> result = new ArrayList<>();
		for(Serializable data : items) {
			// Anything that is not a NewCourse becomes an OrganizationItem, with row type 2
			// against 1 for courses.
			if(data instanceof NewCourse) {
				result.add(new CourseItem(data, 1));
			} else {
				result.add(new OrganizationItem(data, 2));
			}
		}
		return result;
	}
	
	@Override
	protected Serializable loadData(Serializable input) throws Exception {
		Action action = (Action) input;
		String id = action.getString("id");
		String type = action.getString("type");
		String city = Preferences.getString("location_city");
		return DataManager.getCategoryContent(action.getString(KEY_FROM), "1", city, id, type);
	}
	@Override
	protected void onEmptyLayout(LinearLayout emptyLayout) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_empty, null);
		// MATCH_PARENT for both width and height, so the empty view fills the layout.
		emptyLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		((TextView)view.findViewById(R.id.tvTitle)).setText("没有获取到任何内容~");
		((ImageView)view.findViewById(R.id.ivIcon)).setImageResource(R.drawable.empty_icon);
	}
}
