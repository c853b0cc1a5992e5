/*
 * Matches OrderListFragment line for line but extends BaseLoadFragment. MyOrderFragment creates it
 * only for the page whose index equals the requested order type. The order type comes from getData
 * as "0" through "3" and drives both fetching and the empty-state panel. loadData calls
 * DataManager.getOrderList. createView fills a GenericRefreshAdapter with the orders it gets as
 * data and gives it a loader that refetches the same type. showEmptyView puts a type-specific
 * title, icon and actions into a given LinearLayout.
 */
package com.telvara.module.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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

import com.quavilio.ui.adapterview.GenericRefreshAdapter;
import com.quavilio.ui.adapterview.ListItem;
import com.telvara.R;
import com.telvara.item.OrderItem;
import com.telvara.manager.DataManager;
import com.telvara.manager.event.RefreshEvent2;
import com.telvara.manager.entity.Order;
import com.telvara.module.BaseLoadFragment;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class OrderListLoadFragment extends BaseLoadFragment {

    @Override
    protected View createView(Serializable data, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        View layout = mInflater.inflate(R.layout.generic_recyclerview, null);
        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) layout.findViewById(R.id.swipeRefresh);
        RecyclerView rv = (RecyclerView) layout.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A null animator turns off RecyclerView item animations, so reloaded rows appear without
        // add, remove or change effects.
        rv.setItemAnimator(null);

        // Captured once as final so the anonymous loader can read it on every load.
        final String orderType = (String) getData();
        GenericRefreshAdapter adapter = new GenericRefreshAdapter(getActivity(), new GenericRefreshAdapter.Loader() {
            @Override
            public Object load(int page, int pageSize) throws Exception {
                // The loader never uses page or pageSize, so a load-more request fetches the same
                // full list for orderType as the first load.
                return DataManager.getOrderList(orderType);
            }
        }) {
            @Override
            protected Object[] parseResult(int byPage, int times, Object result) {
                // Returns null when the fetch gives null or no orders. Otherwise it returns two
                // elements, the second being the OrderItem list built from the result.
                ArrayList<Order> orders = (ArrayList<Order>) result;
                if (orders == null || orders.isEmpty()) {
                    return null;
                }
                return new Object[]{1, convertOrders(orders)};
            }

            @Override
            protected void onPageLoaded(int page) {
            }
        };
        adapter.bind(swipeRefresh, rv, 15);
        adapter.setStartPage(1);
        // The data argument must be an ArrayList of Order. A null value fails inside convertOrders
        // at its for-each with NullPointerException.
        List<ListItem> items = convertOrders((ArrayList<Order>) data);
        adapter.setItems(items);
        rv.setAdapter(adapter);
        adapter.setLoadMoreEnabled(true);
        adapter.refresh();
        return layout;
    }

    /**
     * Builds one OrderItem per Order in the same order. An empty list maps to an empty list.
     */
    private List<ListItem> convertOrders(ArrayList<Order> orders) {
        List<ListItem> items = new ArrayList<>();
        for (Order order : orders) {
            items.add(new OrderItem(order, 1));
        }
        return items;
    }

    @Override
    protected Serializable loadData(Serializable data) throws Exception {
        // data is the order-type string here. A non-String value fails the cast before any fetch.
        return DataManager.getOrderList((String) data);

    }

    @Override
    protected void showEmptyView(LinearLayout ll) {
        // Only "0", "1", "2" and "3" change the panel. Any other type, or null, shows the
        // order_empty layout unchanged.
        String type = (String) getData();

        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        View rootView = mInflater.inflate(R.layout.order_empty, null);
        // The view is inflated without a parent, so its root's declared size is lost. These
        // MATCH_PARENT parameters make it fill ll.
        ll.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        TextView tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        ImageView ivIcon = (ImageView) rootView.findViewById(R.id.ivIcon);
        TextView tvInvitation = (TextView) rootView.findViewById(R.id.tvInvitation);
        View bottom = rootView.findViewById(R.id.bottom);

        if ("0".equals(type) || "1".equals(type)) {//全部订单  预约订单
            tvTitle.setText("赶快去报名，优惠的课程不多了");
            ivIcon.setImageResource(R.drawable.empty_icon_three);
            tvInvitation.setVisibility(View.VISIBLE);
            tvInvitation.setText("去报名");
            // On tap, e() runs immediately. A RefreshEvent2 with refresh set to true and type 1 is
            // posted on the default EventBus 500 ms later, queued through the tapped view.
            tvInvitation.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    e();

                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            RefreshEvent2 refresh = new RefreshEvent2();
                            refresh.refresh = true;
                            refresh.type = 1;
                            EventBus.getDefault().post(refresh);

                        }
                    }, 500);
                }
            });
        } else if ("2".equals(type)) {//已报名
            tvTitle.setText("报名后可以获得更多返现哟~");
            ivIcon.setImageResource(R.drawable.empty_icon_two);
        } else if ("3".equals(type)) {// 退款
            // Only the refund branch reveals the bottom section with the phone and message rows.
            // Other types keep its layout visibility.
            bottom.setVisibility(View.VISIBLE);

            tvTitle.setText(" 退款相关问题请在线咨询\n或者拨打电话4000000000");
            ivIcon.setImageResource(R.drawable.empty_icon_one);
            rootView.findViewById(R.id.llPhone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Dialing needs a confirmation. Choosing the negative button just closes the
                    // dialog.
                    new AlertDialog.Builder(getActivity()).setMessage("是否拨打客服电话?")
                            .setNegativeButton("否", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton("是", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // ACTION_DIAL only opens the dialer with the number entered. The user
                            // still places the call, so no call permission is involved.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                            OrderListLoadFragment.this.startActivity(intent);
                        }
                    }).show();


                }
            });
            rootView.findViewById(R.id.llMessage).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Launches whatever activity the MQIntentBuilder intent, built from the host
                    // activity, points to.
                    Intent intent = new MQIntentBuilder(getActivity()).build();
                    OrderListLoadFragment.this.startActivity(intent);

                }
            });
        }
    }
}
