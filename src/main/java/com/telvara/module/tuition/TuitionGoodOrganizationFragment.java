/*
 * Lists quality training organizations in a ranking: the first ten of the loaded list go into a
 * RecyclerView, and any beyond the tenth are kept for a follow-up screen. The host activity's
 * right-hand title view becomes a button that opens TuitionMoreGoodOrganizationFragment with that
 * remainder. When loading yields nothing, a "sold out, come back tomorrow" placeholder with an
 * icon fills the space.
 */
package com.telvara.module.tuition;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavilio.ui.adapterview.ItemAdapter;
import com.quavilio.ui.adapterview.ListItem;
import com.telvara.R;
import com.telvara.item.GoodOrganizationItem;
import com.telvara.manager.DataManager;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.TuitionGoodOrganization;
import com.telvara.module.BaseLoadFragment;
import com.telvara.module.GenericActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 优质机构排行fragment
 *
 */
public class TuitionGoodOrganizationFragment extends BaseLoadFragment {

	@Override
	protected View createView(Serializable data, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tuition_good_organization, null);

		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(null);

		List<ListItem> items = new ArrayList<>();

		// The data produced by loadData is cast to a list of organizations and read in order.
		List<TuitionGoodOrganization> goodOrganizations = (ArrayList<TuitionGoodOrganization>) data;
		final List<TuitionGoodOrganization> restList = new ArrayList<>();
		for(int i=0, size=goodOrganizations.size(); i<size; i++){
			final TuitionGoodOrganization organization = goodOrganizations.get(i);
			// Indices 0 to 9 are shown here and the rest are set aside: 25 entries give 10 rows
			// and 15 left over, while 7 entries show all 7 and leave restList empty.
			if(i < 10){
				items.add(new GoodOrganizationItem(organization, 0));
			} else {
				restList.add(organization);
			}
		}
		ItemAdapter adapter = new ItemAdapter(getActivity());
		adapter.setItems(items);
		recyclerView.setAdapter(adapter);

		// The view is looked up in the host activity rather than in this fragment's layout, so the
		// activity must provide tvRight.
		TextView moreText = (TextView) getActivity().findViewById(R.id.tvRight);
		moreText.setVisibility(View.VISIBLE);
		moreText.setText("");
		moreText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), GenericActivity.class);
				Action action = new Action();
				action.type = TuitionMoreGoodOrganizationFragment.class.getSimpleName();
				// The leftover list travels inside the Action under "TuitionGoodOrganizations",
				// even when it is empty.
				action.put("TuitionGoodOrganizations", (Serializable)restList);
				intent.putExtra("android.intent.extra.TITLE_NAME", "");
				intent.putExtra("android.intent.extra.ACTION", action);
				a(intent);
			}
		});

		return view;
	}

	@Override
	protected Serializable loadData(Serializable data) throws Exception {
		return DataManager.getTuitionGoodOrganizations();
	}

	@Override
	protected void setupEmptyView(LinearLayout view) {
		// Fills the container with the shared empty layout, then sets its title text and the
		// task_out icon.
		View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_empty, null);
		view.addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		TextView titleText = (TextView) emptyView.findViewById(R.id.tvTitle);
		titleText.setText("任务已经被抢光了\n请明天再来吧");

		ImageView iconImage = (ImageView) emptyView.findViewById(R.id.ivIcon);
		iconImage.setImageResource(R.drawable.task_out);
	}
}
