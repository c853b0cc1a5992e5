/*
 * Shows a vertical RecyclerView of group-buying entries fetched in the background by
 * DataManager.getGroupBuyingList. Each GroupBuying in the result is wrapped in a GroupBuyingItem.
 * The adapter's holders are built by createViewHolder from the item_group_buying layout. showEmpty
 * adds nothing.
 */
package com.telvara.module.home;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavilio.ui.adapterview.ItemAdapter;
import com.quavilio.ui.adapterview.ItemViewHolder;
import com.quavilio.ui.adapterview.ListItem;
import com.telvara.R;
import com.telvara.item.GroupBuyingItem;
import com.telvara.manager.DataManager;
import com.telvara.manager.entity.GroupBuying;
import com.telvara.module.BaseLoadFragment;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 团购列表
 */
public class GroupBuyingListFragment extends BaseLoadFragment {

    @Override
    protected View createView(Serializable result, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View content = inflater.inflate(R.layout.fragment_group_buying_list, null);
        final RecyclerView rv = (RecyclerView) content.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A null item animator turns off RecyclerView's default add, remove and change animations.
        rv.setItemAnimator(null);
        ItemAdapter adapter = new ItemAdapter(getActivity()) {

            @Override
            public RecyclerView.u b(final ViewGroup root, int viewType) {
                // b hands off to createViewHolder, so every holder comes from the method below.
                return createViewHolder(root, viewType);
            }

            @Override
            public ItemViewHolder createViewHolder(final ViewGroup root, int viewType) {

                // The row is inflated with no parent, so its root layout params from the XML are
                // not applied.
                View view = LayoutInflater.from(GroupBuyingListFragment.this.getActivity()).inflate(R.layout.item_group_buying, null);
                SimpleDraweeView ivIcon = (SimpleDraweeView) view.findViewById(R.id.ivIcon);
                TextView tvName = (TextView) view.findViewById(R.id.tvName);
                TextView tvPrice = (TextView) view.findViewById(R.id.tvPrice);
                TextView tvCheap = (TextView) view.findViewById(R.id.tvCheap);
                TextView tvMostPrice = (TextView) view.findViewById(R.id.tvMostPrice);
                Button btnInvitation = (Button) view.findViewById(R.id.btnInvitation);
                // The row and its six child views are passed in this fixed order.
                return new ItemViewHolder(view, ivIcon, tvName, tvPrice, tvCheap, tvMostPrice, btnInvitation);
            }
        };
        // The unchecked cast assumes loadInBackground returned an ArrayList of GroupBuying.
        adapter.setItems(toItems((ArrayList<GroupBuying>) result));
        rv.setAdapter(adapter);

        return content;
    }

    private List<ListItem> toItems(ArrayList<GroupBuying> result) {

        List<ListItem> list = new ArrayList<>();
        // A null or empty result yields an empty list rather than null, so the adapter always
        // receives a list.
        if (result == null || result.isEmpty()) {
            return list;
        }
        for (GroupBuying buying : result) {
            // One GroupBuyingItem is created per entry, in the order received.
            GroupBuyingItem item = new GroupBuyingItem(buying);
            list.add(item);
        }
        return list;
    }

    @Override
    protected Serializable loadInBackground(Serializable param) throws Exception {
        return DataManager.getGroupBuyingList();
    }

    @Override
    protected void showEmpty(LinearLayout layout) {

    }
}
