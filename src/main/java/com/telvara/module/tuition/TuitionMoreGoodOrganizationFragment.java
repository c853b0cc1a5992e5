/*
 * Shows the organizations passed in the Action under the key TuitionGoodOrganizations as a fixed
 * list with no refresh or paging, or a fixed empty message when there are none. Each organization
 * becomes one GoodOrganizationItem row in an ItemAdapter, in list order.
 */
package com.telvara.module.tuition;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavilio.ui.adapterview.ItemAdapter;
import com.quavilio.ui.adapterview.ListItem;
import com.telvara.R;
import com.telvara.item.GoodOrganizationItem;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.TuitionGoodOrganization;
import com.telvara.module.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class TuitionMoreGoodOrganizationFragment extends BaseFragment {

    @Nullable
    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Unchecked cast: the value must be an ArrayList of TuitionGoodOrganization. A null value
        // takes the same path as an empty list.
        ArrayList<TuitionGoodOrganization> list = (ArrayList<TuitionGoodOrganization>) ((Action) getAction()).get("TuitionGoodOrganizations");
        if (list != null && !list.isEmpty()) {
            LinearLayout view = (LinearLayout) inflater.inflate(R.layout.fragment_tuition_good_organization, null);
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setItemAnimator(null);

            List<ListItem> items = new ArrayList<ListItem>();
            for (TuitionGoodOrganization organization : list) {
                items.add(new GoodOrganizationItem(organization, 0));
            }
            // The adapter gets the complete item list at once; nothing here adds, reloads or pages
            // items afterwards.
            ItemAdapter itemAdapter = new ItemAdapter(getActivity());
            itemAdapter.setItems(items);
            recyclerView.setAdapter(itemAdapter);
            return view;
        } else {
            // Uses the same empty layout as TuitionGoodOrganizationShareFragment but sets only the
            // title text, so the icon stays as the layout defines it. The view is inflated without
            // a parent.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_empty, null);
            ((TextView) view.findViewById(R.id.tvTitle)).setText("暂时木有更多机构~");
            return view;
        }
    }
}
