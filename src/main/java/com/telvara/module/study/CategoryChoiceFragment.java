/*
 * Shows all categories in a grid and lets the user pick one. loadData fetches the category list
 * from DataManager with no parameters. In createView, a tap marks the category checked and
 * unchecks the one picked before. It then posts a ChoiceOrgCategoryEvent carrying the chosen
 * category on the default EventBus and closes the screen.
 */
package com.telvara.module.study;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.quavilio.ui.adapterview.AdapterItem;
import com.quavilio.ui.adapterview.ItemAdapter;
import com.telvara.R;
import com.telvara.item.CategoryItem;
import com.telvara.manager.DataManager;
import com.telvara.manager.entity.Category;
import com.telvara.manager.entity.ChoiceOrgCategoryEvent;
import com.telvara.module.BaseLoadFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CategoryChoiceFragment extends BaseLoadFragment {
	@Override
	protected View createView(final Serializable data, LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_category_choice, null);
		final GridView gridView = (GridView) rootView.findViewById(R.id.gv);
		List<AdapterItem> items = new ArrayList<>();
		ItemAdapter adapter = new ItemAdapter(getActivity());
		// The click handler reads this same list, so a grid position is used directly as a list
		// index.
		final ArrayList<Category> categories = (ArrayList<Category>) data;
		for(Category c : categories) {
			items.add(new CategoryItem(c));
		}
		adapter.setItems(items);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Category c = categories.get(position);
				c.isCheck = true;
				// the grid's tag holds the index of the previously checked category
				if(gridView.getTag() != null) {
					int index = (int) gridView.getTag();
					Category category = categories.get(index);
					category.isCheck = false;
				}
				// Store this position so the next tap can uncheck it.
				gridView.setTag(position);
				ChoiceOrgCategoryEvent event = new ChoiceOrgCategoryEvent();
				event.category = c;
				// CategoryListActivity subscribes to this event, retitles itself with the category
				// name and reloads its list, so the post comes before close().
				EventBus.getDefault().post(event);
				close();
			}
		});
		return rootView;
	}
	@Override
	protected Serializable loadData(Serializable input) throws Exception {
		
		return DataManager.getCategories();
	}
	@Override
	protected void onEmptyLayout(LinearLayout emptyLayout) {
		
	}
}
