/*
 * Shows one organization's campuses as a list that pages and refreshes on pull. loadData fetches
 * page 1 from DataManager using the org id stored in the Action under ORG_ID_KEY. createView seeds
 * the adapter with that result as page 1 and gives it a Loader that fetches later pages the same
 * way. buildItems turns a CampusInfo into list rows and puts the recent campus first on page 1
 * only; parseResult reuses it for each loaded page.
 */
package com.telvara.module.study;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quavilio.ui.adapterview.GenericRefreshAdapter;
import com.quavilio.ui.adapterview.ListItem;
import com.telvara.R;
import com.telvara.item.CampusItem;
import com.telvara.manager.DataManager;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.Campus;
import com.telvara.manager.entity.CampusBody;
import com.telvara.module.BaseLoadFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CampusListFragment extends BaseLoadFragment {
	public static final String ORG_ID_KEY = "orgId";
	@Override
	protected View createView(final Serializable data, LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.generic_recyclerview, null);
		SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
		RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.rv);
		rv.setLayoutManager(new LinearLayoutManager(getActivity()));
		rv.setItemAnimator(null);
		
		final Action action = (Action) getData();
		
		GenericRefreshAdapter adapter = new GenericRefreshAdapter(getActivity(), new GenericRefreshAdapter.Loader() {
			
			@Override
			public Object load(int page, int pageSize) throws Exception {
				// Later pages send the same org id and the same two zero float arguments as
				// loadData, and only the page number changes; pageSize is not passed on.
				return DataManager.getCampuses(action.getString(ORG_ID_KEY), page, 0f, 0f);
			}
		}) {
			@Override
			protected void onItemClick(int position) {
				
			}
			
			@Override
			protected Object[] parseResult(int pageSize, int page, Object result) {
				CampusBody.CampusInfo campusInfo = (CampusBody.CampusInfo) result;
				// A page counts as non-empty if it has at least one other campus or a recent
				// campus; otherwise null is returned.
				if(campusInfo != null && ((campusInfo.other_campus != null && !campusInfo.other_campus.isEmpty()) || campusInfo.recent_campus != null)) {
					// The count returned covers other campuses only, so a page 1 holding just a
					// recent campus reports 0.
					int size = 0;
					if(campusInfo.other_campus != null && !campusInfo.other_campus.isEmpty()) {
						size = campusInfo.other_campus.size();
					}
					
					List<ListItem> items = buildItems(page, campusInfo);
					return new Object[]{size, items};
				} else {
					return null;
				}
			}
		};
		adapter.setup(swipeRefresh, rv, 15);
		adapter.setCurrentPage(1);
		CampusBody.CampusInfo campusInfo = (CampusBody.CampusInfo) data;
		adapter.setItems(buildItems(1, campusInfo));
		rv.setAdapter(adapter);
		// The end-of-list test counts other campuses against the same 15 given to setup: 12
		// campuses plus a recent one gives 12 < 15, so paging stops and the no-more footer shows.
		int size = 0;
		if(campusInfo.other_campus != null && !campusInfo.other_campus.isEmpty()) {
			size = campusInfo.other_campus.size();
		}

		if(size < 15) {
			adapter.setNoMore(true);
			adapter.showNoMore();
		} else {
			adapter.setNoMore(false);
		}
		return rootView;
	}
	
	/**
	 * The recent campus row is added only for page 1 and comes before the other campuses; every
	 * row uses item type 1.
	 */
	private List<ListItem> buildItems(int page, CampusBody.CampusInfo campusInfo) {
		List<ListItem> items = new ArrayList<>();
		if(page == 1 && campusInfo.recent_campus != null) {
			// This changes the recent campus object itself before wrapping it, not a copy.
			campusInfo.recent_campus.from = 2;
			items.add(new CampusItem(campusInfo.recent_campus, 1));
		}
		
		if(campusInfo.other_campus != null && !campusInfo.other_campus.isEmpty()) {
			for(Campus campus : campusInfo.other_campus) {
				items.add(new CampusItem(campus, 1));
			}
		}
		return items;
	}

	@Override
	protected Serializable loadData(Serializable input) throws Exception {
		// Always fetches page 1, in the CampusInfo shape that createView casts its data to.
		return DataManager.getCampuses(((Action)input).getString(ORG_ID_KEY), 1, 0f, 0f);
	}
	
	@Override
	protected void onEmptyLayout(LinearLayout emptyLayout) {
		
	}
}
