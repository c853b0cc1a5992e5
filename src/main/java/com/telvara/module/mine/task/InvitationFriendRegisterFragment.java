/*
 * Shows the list of invited friends who have registered, loaded in pages of 15 from
 * ApiService.getInvitedFriends. fetchData returns page 1, and createContentView casts its value
 * argument to the friend list. That list seeds a GenericRefreshAdapter, whose PageLoader fetches
 * later pages by number. buildFriendItems wraps each friend as an InvitationFriendItem, and
 * showEmptyView supplies the empty-state view.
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
import com.telvara.item.InvitationFriendItem;
import com.telvara.manager.ApiService;
import com.telvara.manager.entity.InvitationFriend;
import com.telvara.module.BaseLoadFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 邀请好友-已注册
 */
public class InvitationFriendRegisterFragment extends BaseLoadFragment {
    @Override
    protected Serializable fetchData(Serializable lastVaule) throws Exception {
        // Page numbers are sent as strings; "1" is the same first page the adapter is given
        // through setFirstPage(1).
        return ApiService.getInvitedFriends("1");
    }

    @Override
    protected View createContentView(Serializable vaule, LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.generic_recyclerview, null);

        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefresh);
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(null);

        GenericRefreshAdapter adapter = new GenericRefreshAdapter(getActivity(), new GenericRefreshAdapter.PageLoader() {
            @Override
            public Object load(int page, int pageSize) throws Exception {
                // pageSize is not sent to the server; only the page number goes in the request.
                return ApiService.getInvitedFriends(String.valueOf(page));
            }
        }) {
            @Override
            protected Object[] parsePage(int page, int pageSize, Object data) {
                ArrayList<InvitationFriend> friends = (ArrayList<InvitationFriend>) data;
                if (friends != null && !friends.isEmpty()) {
                    // Returns the row count together with the items; for example, a page of 15
                    // friends yields {15, items}.
                    return new Object[]{friends.size(), buildFriendItems(friends)};
                } else {
                    // A null or empty page returns null rather than an empty array.
                    return null;
                }
            }

            @Override
            protected void onPageLoaded(int page) {

            }
        };
        adapter.setup(swipeRefreshLayout, recyclerView, 15);
        adapter.setFirstPage(1);
        // value is cast straight to the list and its size() is read below, so it must not be null
        // here.
        ArrayList<InvitationFriend> list = (ArrayList<InvitationFriend>) vaule;
        adapter.setItems(buildFriendItems(list));
        recyclerView.setAdapter(adapter);

        // A first page shorter than 15 means no more pages. For example, 9 friends marks loading
        // complete and shows the end state, while exactly 15 leaves paging open for page 2.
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
        ((TextView) v.findViewById(R.id.tvTitle)).setText("木有数据哦~");
        ((ImageView) v.findViewById(R.id.ivIcon)).setImageResource(R.drawable.empty_icon);
    }

    /**
     * Null or empty input gives an empty list; otherwise each friend becomes an
     * InvitationFriendItem, built with second argument 1.
     */
    private List<AdapterItem> buildFriendItems(ArrayList<InvitationFriend> friends) {
        List<AdapterItem> list = new ArrayList<AdapterItem>();
        if (friends != null && !friends.isEmpty()) {
            for (InvitationFriend friend : friends) {
                InvitationFriendItem item = new InvitationFriendItem(friend, 1);
                list.add(item);
            }
        }

        return list;
    }
}
