/*
 * Shows the orders waiting for batch payment as a swipeable header pager above a list, both built
 * from the PayList list that loadData fetches through DataManager and BaseLoadFragment passes to
 * createContentView. Each header page has a button that opens GenericActivity with an Action
 * naming BatchPaymentFragment, so the user can pick a payment method for that page's child order.
 * The fragment registers with EventBus while its view is built and calls refresh whenever an
 * OrderChangedEvent arrives, so the screen reloads after an order changes. The unregister call at
 * the end of the class is the other half of that registration.
 */
package com.telvara.module.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavilio.ui.adapterview.ItemAdapter;
import com.quavilio.util.AppUtils;
import com.telvara.R;
import com.telvara.adapter.ViewListPagerAdapter;
import com.telvara.item.PaymentItem;
import com.telvara.manager.DataManager;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.PayList;
import com.telvara.manager.event.OrderChangedEvent;
import com.telvara.module.BaseLoadFragment;
import com.telvara.module.GenericActivity;
import com.telvara.module.study.BatchPaymentFragment;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 批量付款提示
 */

public class BatchPromptPaymentFragment extends BaseLoadFragment {
    private ArrayList<PayList> payList;

    @Override
    protected View createContentView(Serializable data, LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        // Without this registration, onRefreshEvent never receives OrderChangedEvent and the
        // screen would keep showing stale orders after a payment.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.fragment_batch_prompt_payment, null);
        // data is the object loadData returned, the list from DataManager.getBatchPayList. Because
        // the pager and the list both read this one list in the same order, header page i and list
        // row i describe the same order.
        payList = (ArrayList<PayList>) data;

        // 渲染pager的head
        setupPagerHeaders(view, payList);

        // 渲染list
        ItemAdapter adapter = new ItemAdapter(getActivity());
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // With nested scrolling off, the list does not scroll on its own and scrolls together with
        // the layout around it.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(null);

        for (int i = 0; i < payList.size(); i++) {
            // The index i passed in is the same position the order has in the header pager.
            adapter.addItem(new PaymentItem(payList.get(i), i));
        }

        recyclerView.setAdapter(adapter);
        return view;
    }

    // 渲染head
    private void setupPagerHeaders(View view, ArrayList<PayList> data) {
        // Builds one header page per PayList entry and wires the arrow buttons so they step the
        // pager one page at a time within bounds.
        final ViewPager pager = (ViewPager) view.findViewById(R.id.viewPager);
        final View prevButton = view.findViewById(R.id.ivLeftChange);
        final View nextButton = view.findViewById(R.id.ivRightChange);

        List<View> headerViews = new ArrayList<>();
        final int size = data.size();
        for (int i = 0; i < size; i++) {
            View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_batch_prompt_payment_head, null);
            TextView tvMoney = (TextView) headerView.findViewById(R.id.tvMoney);
            TextView tvCourseName = (TextView) headerView.findViewById(R.id.tvCourseName);
            TextView tvRepaymentDate = (TextView) headerView.findViewById(R.id.tvRepaymentDate);
            Button button = (Button) headerView.findViewById(R.id.btnAction);

            headerViews.add(headerView);
            tvMoney.setText(AppUtils.formatMoney(data.get(i).money));
            tvCourseName.setText(data.get(i).courseName);

            String repaymentDate = data.get(i).repaymentDate; // 付款截止日
            String countdownDay = data.get(i).countdownDay; // 剩余天数
            // The round trip through parse and format keeps only the leading yyyy-MM-dd part,
            // because SimpleDateFormat.parse ignores trailing text such as a time. A null or
            // unparsable value throws, the catch below handles it, and the label then shows an
            // empty date.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String date = "";
            try {
                date = dateFormat.format(dateFormat.parse(repaymentDate));
            } catch (Exception e) {
                e.printStackTrace();
            }
            tvRepaymentDate.setText("付款截止日：" + date + " 剩余 " + countdownDay + "天");

            // 批量付款
            final String childOrderId = data.get(i).childOrderId;
            // childOrderId is copied into a final local for each page, so each button's listener
            // captures its own page's order rather than the last one. The value 4 is the type
            // passed on to BatchPaymentFragment.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPaymentChooser(childOrderId, 4);
                }
            });
        }
        // 只有一个时隐藏向左向右按钮
        if (size == 1) {
            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        } else {
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }

        // ViewListPagerAdapter receives the header views in list order, so pager position equals
        // the index into data.
        pager.setAdapter(new ViewListPagerAdapter(headerViews));
        // 往左
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going left stops at page 0. For example, when the pager is on page 0, a click
                // leaves it there.
                int index = pager.getCurrentItem();
                if (index > 0) {
                    pager.setCurrentItem(--index, true);
                }
            }
        });
        // 往右
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = pager.getCurrentItem();
                // Going right stops at size - 1. For example, with 3 orders, a click on page 2
                // does nothing, and a click on page 1 scrolls to page 2.
                if (index < size - 1) {
                    pager.setCurrentItem(++index, true);
                }
            }
        });
    }

    @Override
    protected Serializable loadData(Serializable data) throws Exception {
        // Runs with no arguments, so the same call serves the first load and each refresh
        // triggered by OrderChangedEvent.
        return DataManager.getBatchPayList();
    }

    @Override
    protected void addEmptyView(LinearLayout layout) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_empty, null);
        layout.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((TextView) v.findViewById(R.id.tvTitle)).setText("没有获取到任何内容~");
    }

    // 支付方式选择
    public void openPaymentChooser(String childOrderId, int type) {
        // GenericActivity receives the screen to show through the Action's type, set to
        // BatchPaymentFragment's simple name, and receives childOrderId and type as Action
        // entries. The title and Action travel under the two extra keys set below.
        Intent intent = new Intent(getActivity(), GenericActivity.class);
        Action action = new Action();
        action.type = BatchPaymentFragment.class.getSimpleName();
        action.put("childOrderId", childOrderId);
        action.put("type", type);
        intent.putExtra("android.intent.extra.TITLE_NAME", "选择支付方式");
        intent.putExtra("android.intent.extra.ACTION", action);
        getActivity().startActivity(intent);
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so refresh can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(OrderChangedEvent event) {
        refresh();
    }

    @Override
    public void j() {
        super.j();
        // Stops event delivery to this fragment, pairing with the register call in
        // createContentView.
        EventBus.getDefault().unregister(this);
    }
}
