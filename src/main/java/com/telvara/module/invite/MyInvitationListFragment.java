/*
 * Shows the user's invitations as a paged list with pull-to-refresh. doBackgroundLoad fetches page
 * 1, and onCreateViewCompletely builds a GenericRefreshAdapter whose LoadCallback fetches later
 * pages by number, turns each page into MyInvitationDataHolder items through getItems, and uses
 * the size of page 1 to decide whether more pages exist. onResultIsNull fills the given parent
 * with an empty-state view whose button opens the invitation screen.
 */
package com.telvara.module.invite;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavilio.ui.adapterview.DataHolder;
import com.quavilio.ui.adapterview.GenericRefreshAdapter;
import com.quavilio.ui.adapterview.GenericViewHolder;
import com.telvara.R;
import com.telvara.holder.MyInvitationDataHolder;
import com.telvara.manager.NetManager;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.Invitation;
import com.telvara.module.BaseLoadFragment;
import com.telvara.module.GenericActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的邀请
 */
public class MyInvitationListFragment extends BaseLoadFragment {

    @Override
    protected View onCreateViewCompletely(Serializable result, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_invitation, null);

        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);
        GenericRefreshAdapter mAdapter = new GenericRefreshAdapter(getActivity(), new GenericRefreshAdapter.LoadCallback() {
            @Override
            public Object onLoad(int page, int type) throws Exception {
                // The page number is sent as a string, in the same form as the literal first-page
                // request in doBackgroundLoad.
                return NetManager.getInvitationList(String.valueOf(page));
            }
        }) {
            @Override
            public GenericViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                GenericViewHolder holder = null;
                // Type 1 is the view type getItems gives every invitation holder; all other types
                // go to the superclass.
                if (viewType == 1) {
                    View item = LayoutInflater.from(getContext()).inflate(R.layout.fragment_my_invitation_item, null);
                    TextView tvPhone = (TextView) item.findViewById(R.id.tvPhone);
                    TextView tvInvitationStatus = (TextView) item.findViewById(R.id.tvInvitationStatus);
                    TextView tvInvitationPirce = (TextView) item.findViewById(R.id.tvInvitationPirce);
                    TextView tvRemindAuthentication = (TextView) item.findViewById(R.id.tvRemindAuthentication);
                    holder = new GenericViewHolder(item, tvPhone, tvInvitationStatus, tvInvitationPirce, tvRemindAuthentication);
                    int h = getContext().getResources().getDimensionPixelSize(R.dimen.my_invitation_item_height);
                    // Full width; height comes from a fixed dimension.
                    item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
                } else {
                    holder = super.onCreateViewHolder(parent, viewType);
                }
                return holder;
            }

            @Override
            protected Object[] onHandleHolder(int type, int page, Object data) {
                ArrayList<Invitation> invitations = (ArrayList<Invitation>) data;
                // A page with items yields its size and its holders, for example a page of 5 gives
                // {5, five holders}; a null or empty page yields null.
                return (invitations != null && !invitations.isEmpty()) ? new Object[]{invitations.size(), MyInvitationListFragment.this.getItems(invitations)} : null;
            }

            @Override
            protected void onFailure(int type) {

            }
        };
        // The same list type the LoadCallback returns, here from the first-page load.
        ArrayList<Invitation> invitations = (ArrayList<Invitation>) result;
        // The 20 passed here matches the size check below that decides whether more pages exist.
        mAdapter.bindLazyLoading(swipeRefresh, recyclerView, 20);
        mAdapter.addDataHolders(getItems(invitations));
        // Sets the adapter's page to 1, the page whose items were just added.
        mAdapter.setPage(1);
        recyclerView.setAdapter(mAdapter);
        //没有更新页面了
        if ((invitations != null && !invitations.isEmpty())) {
            // A short first page means the list is complete: 7 items marks no more and drops the
            // footer, while exactly 20 keeps loading on. A null or empty list skips both calls.
            if (invitations.size() < 20) {
                mAdapter.setNoMore(true);
                mAdapter.removeFooterView();
            } else {
                mAdapter.setNoMore(false);
            }
        }

        return view;
    }

    @Override
    protected Serializable doBackgroundLoad(Serializable serializable) throws Exception {
        // Always requests the first page; later pages come through the adapter's LoadCallback.
        return NetManager.getInvitationList("1");
    }

    @Override
    protected void onResultIsNull(LinearLayout parent) {
        // The empty-state view fills the parent in both directions.
        View empryView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_my_invitation_null, null);
        parent.addView(empryView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView tvInvitation = (TextView) empryView.findViewById(R.id.tvInvitation);
        tvInvitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GenericActivity.class);
                Action action = new Action();
                action.type = InvitationFragment.class.getSimpleName();
                intent.putExtra("android.intent.extra.ACTION", action);
                intent.putExtra("android.intent.extra.TITLE_NAME", "邀请");
                startActivity(intent);
            }
        });

    }

    /**
     * 装载数据
     */
    public List<DataHolder> getItems(ArrayList<Invitation> invitations) {
        // Null or empty input gives an empty list, never null, so addDataHolders always receives a
        // list.
        List<DataHolder> holders = new ArrayList<>();
        if (invitations != null && !invitations.isEmpty()) {
            for (Invitation invitation : invitations) {
                // View type 1 selects the invitation row layout in the adapter's
                // onCreateViewHolder.
                holders.add(new MyInvitationDataHolder(invitation, 1));
            }
        }

        return holders;
    }
}
