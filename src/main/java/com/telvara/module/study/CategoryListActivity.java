/*
 * Hosts a CategoryListFragment under a title bar and keeps it in step with category choices.
 * onCreate reads a title and an Action from the intent. It adds the fragment with that Action only
 * when there is no saved state, and makes the title open a picker screen in GenericActivity. The
 * activity stays registered on the default EventBus from onCreate until onDestroy. When a
 * CategoryEvent or ChoiceOrgCategoryEvent arrives, it shows the category name and, if the event
 * kind matches the Action's from value, writes the chosen id into the fragment's Action; it then
 * reloads the fragment.
 */
package com.telvara.module.study;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telvara.BaseActivity;
import com.telvara.R;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.Category;
import com.telvara.manager.entity.ChoiceOrgCategoryEvent;
import com.telvara.manager.event.CategoryEvent;
import com.telvara.module.BaseFragment;
import com.telvara.module.GenericActivity;
import com.telvara.module.study.course.CourseWholeCategoryFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CategoryListActivity extends BaseActivity {
	public static final String EXTRA_ACTION = "android.intent.extra.ACTION";
	public static final String EXTRA_TITLE_NAME = "android.intent.extra.TITLE_NAME";

	private TextView titleView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_category_list);
		titleView = (TextView) findViewById(R.id.tvTitle);
		ImageButton back = (ImageButton) findViewById(R.id.btnBack);
		Intent intent = getIntent();
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String title = intent.getStringExtra(EXTRA_TITLE_NAME);
		// The intent must carry this Action: its from value is read straight away and decides
		// which picker the title opens.
		final Action action = (Action) intent.getSerializableExtra(EXTRA_ACTION);
		if(title != null) {
			titleView.setText(title);
		}
		
		final String from = action.getString(CategoryListFragment.KEY_FROM);
		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CategoryListActivity.this, GenericActivity.class);
				Action action = new Action();
				// With FROM_ALL the title opens CourseWholeCategoryFragment with _from set to "2";
				// any other from value opens CategoryChoiceFragment. Each picker gets its own
				// title text.
				if(CategoryListFragment.FROM_ALL.equals(from)) {
					action.type = CourseWholeCategoryFragment.class.getSimpleName();
					action.put("_from", "2");
					intent.putExtra(EXTRA_TITLE_NAME, "全部分类");
				} else {
					action.type = CategoryChoiceFragment.class.getSimpleName();
					intent.putExtra(EXTRA_TITLE_NAME, "分类");
				}
				intent.putExtra(EXTRA_ACTION, action);
				startActivity(intent);
			}
		});
		// With saved state present, the fragment restored under the "CategoryListFragment" tag is
		// reused, so no second copy is added.
		if(savedInstanceState == null) {
			CategoryListFragment fragment = new CategoryListFragment();
			fragment.setData(action);
			k().a().a(R.id.genericWrap, fragment, "CategoryListFragment").h();
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCategoryEvent(CategoryEvent event) {
		if(titleView != null) {
			Category c = event.category;
			titleView.setText(c.name);
			
			// The fragment is looked up by the tag used in onCreate; its Action is its own data
			// object, so putting id here changes what its next load requests.
			Fragment fragment = k().a("CategoryListFragment");
			if(fragment != null) {
				BaseFragment f = (BaseFragment)fragment; 
				Action action = (Action) f.getData();
				// Only a screen opened with FROM_ALL takes the id from a CategoryEvent, but the
				// fragment reloads in either case.
				if(CategoryListFragment.FROM_ALL.equals(action.getString(CategoryListFragment.KEY_FROM))) {
					action.put("id", c.id);
				}
				f.reload();
			}
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onChoiceOrgCategoryEvent(ChoiceOrgCategoryEvent event) {
		if(titleView != null) {
			Category c = event.category;
			titleView.setText(c.name);
			
			Fragment fragment = k().a("CategoryListFragment");
			if(fragment != null) {
				BaseFragment f = (BaseFragment)fragment; 
				Action action = (Action) f.getData();
				// Same as onCategoryEvent, but for the event CategoryChoiceFragment posts, which
				// changes the id only on FROM_CHOICE screens.
				if(CategoryListFragment.FROM_CHOICE.equals(action.getString(CategoryListFragment.KEY_FROM))) {
					action.put("id", c.id);
				}
				f.reload();
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate.
		EventBus.getDefault().unregister(this);
	}
}
