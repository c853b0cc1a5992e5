/*
 * Displays a paged list of system messages inside a swipe-to-refresh RecyclerView.
 * doBackgroundLoad requests page "1", and onCreateViewCompletely renders the list it is handed as
 * the first page. It then wires a GenericRefreshAdapter whose load callback fetches later pages by
 * number. getData turns each message into a holder of view type 1, and onCreateViewHolder builds
 * the message row for that type. The size of the first page decides whether more pages are
 * requested, and onResultIsNull supplies the empty-state view.
 */
package com.telvara.module.mine;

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
import com.telvara.holder.SystemMessagesDataHodler;
import com.telvara.manager.NetManager;
import com.telvara.manager.entity.SystemMessage;
import com.telvara.module.BaseLoadFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 系统通知
 */
public class SystemMessagesFragment extends BaseLoadFragment {
    @Override
    protected View onCreateViewCompletely(Serializable serializable, LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.fragment_study, null);

        SwipeRefreshLayout swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        RecyclerView recyclerView = rootView.findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // With no item animator, rows appended or replaced by page loads appear without change
        // animations.
        recyclerView.setItemAnimator(null);
        // The callback passes its page number as a string to the same request that
        // doBackgroundLoad uses for the first page.
        final GenericRefreshAdapter adapter = new GenericRefreshAdapter(getActivity(), new GenericRefreshAdapter.LoadCallback() {
            @Override
            public Object onLoad(int page, int type) throws Exception {
                return NetManager.getSystemMessage(String.valueOf(page));
            }
        }) {
            @Override
            protected void onFailure(int type) {

            }

            @Override
            public GenericViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                GenericViewHolder holder = null;
                // Type 1 is the type getData assigns to every message holder; any other type is
                // left to the superclass.
                if (viewType == 1) {
                    View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_system_message_holder, null);
                    TextView tvTitle = itemView.findViewById(R.id.tvTitle);
                    TextView tvContent = itemView.findViewById(R.id.tvContent);
                    TextView tvTime = itemView.findViewById(R.id.tvTime);
                    TextView isRead = itemView.findViewById(R.id.isRead);

                    holder = new GenericViewHolder(itemView, tvTitle, tvContent, tvTime, isRead);

                    // The row is inflated without a parent, so it gets fresh RecyclerView layout
                    // params: full width and a fixed height from the system_message_item_height
                    // dimension.
                    int height = getContext().getResources().getDimensionPixelSize(R.dimen.system_message_item_height);
                    itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                } else {
                    holder = super.onCreateViewHolder(parent, viewType);
                }

                return holder;
            }

            @Override
            protected Object[] onHandleHolder(int type, int page, Object data) {
                Object[] arr = null;

                // A null or empty page yields a null array; otherwise the array carries the page's
                // message count followed by its holders.
                ArrayList<SystemMessage> messages = (ArrayList<SystemMessage>) data;
                if (messages != null && !messages.isEmpty()) {
                    List<DataHolder> holders = getData(messages);
                    arr = new Object[]{messages.size(), holders};
                }

                return arr;
            }
        };
        // 20 matches the threshold used below to decide whether the first page was full.
        adapter.bindLazyLoading(swipeRefresh, recyclerView, 20);
        // Page 1 marks the first page as already present; its messages are added just below from
        // the preloaded data.
        adapter.setPage(1);

        ArrayList<SystemMessage> systemMessages = (ArrayList<SystemMessage>) serializable;
        adapter.addDataHolders(getData(systemMessages));

        recyclerView.setAdapter(adapter);

        // A short first page means nothing more is expected: 7 messages set no-more and drop the
        // footer, while exactly 20 leave further loading enabled.
        int firstPageSize = systemMessages != null ? systemMessages.size() : 0;
        if (firstPageSize < 20) {
            adapter.setNoMore(true);
            adapter.removeFooterView();
        } else {
            adapter.setNoMore(false);
        }

        return rootView;
    }

    /**
     * Wraps each message in a holder tagged with view type 1, keeping list order.
     */
    private List<DataHolder> getData(ArrayList<SystemMessage> systemMessages) {
        List<DataHolder> holders = new ArrayList<DataHolder>();

        for (SystemMessage systemMessage : systemMessages) {
            holders.add(new SystemMessagesDataHodler(systemMessage, 1));
        }

        return holders;
    }

    @Override
    protected Serializable doBackgroundLoad(Serializable serializable) throws Exception {
        return NetManager.getSystemMessage("1");
    }

    @Override
    protected void onResultIsNull(LinearLayout linearLayout) {
        // The empty layout fills the supplied container in both directions, and its title is
        // replaced with a no-system-messages text.
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_empty, null);
        linearLayout.addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView tvTitle = emptyView.findViewById(R.id.tvTitle);
        tvTitle.setText("木有系统消息哦~");
    }
}
