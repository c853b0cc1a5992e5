/*
 * Shows one installment order, loaded by the "orderId" in the Action passed to loadData, and lets
 * the user pay, open the organization's page or close the order. loadData fetches a BatchDetail
 * and stores the order id on it; createContentView casts its data to BatchDetail, so it expects
 * that object. Status 1 or 2 shows a payment block whose buttons open GenericActivity with an
 * Action naming BatchPaymentFragment, and status 2 also offers cancelling. Cancelling goes from
 * showRefundDialog to closeOrder, and then to an HTTP request that posts OrderChangedEvent and
 * reloads on success. A PaySuccessEvent also reloads.
 */
package com.telvara.module.mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilio.http.HttpCallback;
import com.quavilio.http.HttpManager;
import com.quavilio.ui.adapterview.ItemAdapter;
import com.quavilio.util.Preferences;
import com.quavilio.util.Utils;
import com.telvara.R;
import com.telvara.item.BatchInfoItem;
import com.telvara.manager.DataManager;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.BatchDetail;
import com.telvara.manager.event.OrderChangedEvent;
import com.telvara.manager.event.PaySuccessEvent;
import com.telvara.module.BaseLoadFragment;
import com.telvara.module.GenericActivity;
import com.telvara.module.study.BatchPaymentFragment;
import com.telvara.module.study.organization.OrgDetailFragment;
import com.telvara.util.DialogHelper;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class BatchDetailFragment extends BaseLoadFragment {

    @Override
    protected View createContentView(Serializable data, LayoutInflater inflater,
                                     ViewGroup container, Bundle savedInstanceState) {
        // Each creation of the content view registers this fragment with EventBus, and onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        View root = inflater.inflate(R.layout.fragment_batch_detail, null);

        // The title view is looked up in the host activity, not in this fragment's own layout.
        final TextView tvTitle = (TextView)getHostActivity().findViewById(R.id.tvTitle);

        // This cast only succeeds if the base class passes in the object that loadData returned.
        final BatchDetail detail = (BatchDetail) data;

        View flBatchInfo = root.findViewById(R.id.flBatchInfo);

        final String rmb = getHostResources().getString(R.string.rmb);

        // Cancel starts hidden and is made visible only in the status 2 branch below, so every
        // other status keeps it gone.
        final Button btnCancel = (Button) root.findViewById(R.id.btnCancel);
        btnCancel.setVisibility(View.GONE);

        // Statuses 1 and 2 show the payment block; every other value hides it and may fill the
        // instruction text instead.
        if (detail.status == 1 || detail.status == 2) {
            flBatchInfo.setVisibility(View.VISIBLE);

            TextView tvMoney = (TextView) root.findViewById(R.id.tvMoney);
            tvMoney.setText(rmb + detail.payMoney);

            TextView tvCourseName = (TextView) root.findViewById(R.id.tvCourseName);
            tvCourseName.setText(detail.courseName);

            final TextView tvRepaymentDate = (TextView) root.findViewById(R.id.tvRepaymentDate);

            Button btnPay = (Button) root.findViewById(R.id.btnPay);

            final Button btnTotalPay = (Button) root.findViewById(R.id.btnTotalPay);

            // Status 2 hides the total-pay button and shows the cancel button, which opens the
            // confirmation dialog for this order.
            if (detail.status == 2) {
                tvTitle.setText("");
                tvRepaymentDate.setText("您的课程已处于逾期状态, 将面临停课处理, 请尽快补交以继续您的课程!\n");
                btnTotalPay.setVisibility(View.GONE);
                btnPay.setText("");
                btnCancel.setVisibility(View.VISIBLE);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRefundDialog(String.valueOf(detail.orderId));
                    }
                });
            } else {
                tvTitle.setText("");
                btnTotalPay.setVisibility(View.VISIBLE);
                btnPay.setText("");

                // Picks the batch whose childOrderId equals nowChildOrderId. If nowChildOrderId is
                // empty or nothing matches, tempInfo stays null and the repayment line keeps its
                // layout text.
                BatchDetail.BatchInfo tempInfo = null;

                if (detail.list != null && !detail.list.isEmpty()) {
                    for (BatchDetail.BatchInfo info : detail.list) {
                        if (!TextUtils.isEmpty(detail.nowChildOrderId) && info.childOrderId.equals(detail.nowChildOrderId)) {
                            tempInfo = info;
                            break;
                        }
                    }
                    String tempRepaymentDate = "";
                    if (tempInfo != null) {
                        // Parsing and then formatting with the same pattern keeps only the leading
                        // year-month-day part, because SimpleDateFormat.parse(String) need not
                        // consume the whole text. If parsing fails, the caught exception leaves
                        // tempRepaymentDate as initialised and the label is still set.
                        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            tempRepaymentDate = format.format(format.parse(tempInfo.repaymentDate));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        tvRepaymentDate.setText("付款截止日：" + tempRepaymentDate + "" + tempInfo.countdownDay + "");
                    }
                }

                // Total payment sends the whole order id with type 2.
                btnTotalPay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getHostActivity(), GenericActivity.class);
                        Action action = new Action();
                        action.type = BatchPaymentFragment.class.getSimpleName();
                        action.put("childOrderId", detail.orderId);
                        action.put("type", 2);
                        intent.putExtra("android.intent.extra.TITLE_NAME", "选择支付方式");
                        intent.putExtra("android.intent.extra.ACTION", action);
                        getHostActivity().startActivity(intent);
                    }
                });
            }

            // The branch is chosen when the button is clicked. Status 2 pays against the whole
            // orderId with type 3, and status 1 pays against nowChildOrderId with type 4.
            btnPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (detail.status == 2) {
                        Intent intent = new Intent(getHostActivity(), GenericActivity.class);
                        Action action = new Action();
                        action.type = BatchPaymentFragment.class.getSimpleName();
                        action.put("childOrderId", detail.orderId);
                        action.put("type", 3);
                        intent.putExtra("android.intent.extra.TITLE_NAME", "选择支付方式");
                        intent.putExtra("android.intent.extra.ACTION", action);
                        getHostActivity().startActivity(intent);
                    } else {
                        Intent intent = new Intent(getHostActivity(), GenericActivity.class);
                        Action action = new Action();
                        action.type = BatchPaymentFragment.class.getSimpleName();
                        action.put("childOrderId", detail.nowChildOrderId);
                        action.put("type", 4);
                        intent.putExtra("android.intent.extra.TITLE_NAME", "选择支付方式");
                        intent.putExtra("android.intent.extra.ACTION", action);
                        getHostActivity().startActivity(intent);
                    }
                }
            });
        } else {
            // For status 3 or 4 the instruction shows the formatted endTime. Any other status
            // outside 1 and 2 leaves the instruction with its layout defaults.
            flBatchInfo.setVisibility(View.GONE);

            if (detail.status == 3 || detail.status == 4) {
                TextView tvInstruction = (TextView) root.findViewById(R.id.tvInstruction);
                tvInstruction.setVisibility(View.VISIBLE);

                String endTime = Utils.formatDate(detail.endTime);
                if (detail.status == 3) {
                    tvTitle.setText("");
                    tvInstruction.setText(endTime + " 日 完成所有课程分批");
                } else {
                    tvTitle.setText("");
                    tvInstruction.setText(endTime + "");
                }
            }
        }


        // Every batch in detail.list is listed whatever the status. A null or empty list gives an
        // empty adapter.
        ItemAdapter adapter = new ItemAdapter(getHostActivity());
        RecyclerView rv = (RecyclerView) root.findViewById(R.id.recyclerView);
        // Nested scrolling is turned off so this list does not scroll on its own inside its
        // parent.
        rv.setNestedScrollingEnabled(false);
        rv.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        rv.setItemAnimator(null);

        if (detail.list != null && !detail.list.isEmpty()) {
            for (BatchDetail.BatchInfo info : detail.list) {
                adapter.addItem(new BatchInfoItem(info, 0));
            }
        }

        rv.setAdapter(adapter);

        TextView tvCourseTotalMoney = (TextView) root.findViewById(R.id.tvCourseTotalMoney);
        TextView tvPaidTotalMoney = (TextView) root.findViewById(R.id.tvPaidTotalMoney);
        TextView tvOrderSn = (TextView) root.findViewById(R.id.tvOrderSn);
        TextView tvOrderDate = (TextView) root.findViewById(R.id.tvOrderDate);

        tvCourseTotalMoney.setText("" + rmb + detail.coursePrice );
        tvPaidTotalMoney.setText("已付总金额：" + rmb + detail.payMoney);
        tvOrderSn.setText("" + detail.orderNumber);
        tvOrderDate.setText("" + detail.orderTime);

        // Tapping the image's parent view opens the organization page through openActivity,
        // passing orgId in the Action.
        final SimpleDraweeView imageView = (SimpleDraweeView)root.findViewById(R.id.ivIcon);
        final TextView tvOrgName = (TextView)root.findViewById(R.id.tvOrgName);

        Utils.loadImage(imageView,detail.orgCover);
        tvOrgName.setText(detail.orgName);

        ((View) imageView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getHostActivity(), GenericActivity.class);
                Action action = new Action();
                action.type = OrgDetailFragment.class.getSimpleName();
                action.put("orgId", detail.orgId);
                intent.putExtra("android.intent.extra.TITLE_NAME", "");
                intent.putExtra("android.intent.extra.ACTION", action);
                openActivity(intent);
            }
        });

        return root;
    }

    @Override
    protected Serializable loadData(Serializable params) throws Exception {

        // params must be an Action carrying "orderId"; a different type fails at this cast.
        String orderId = ((Action) params).getString("orderId");

        BatchDetail detail = DataManager.getBatchDetail(orderId);

        // The id is copied onto the result because the payment buttons and closeOrder read it
        // later from detail.orderId.
        detail.orderId = orderId;

        return detail;
    }

    /**
     * Adds nothing, so the empty container stays blank for this screen.
     */
    @Override
    protected void addEmptyView(LinearLayout llEmpty) {

    }

    /**
     * Closes the order on the server. The loading dialog is shown first and dismissed in both
     * callbacks before any other work.
     */
    private void closeOrder(final String orderId) {

        final Dialog dialog = DialogHelper.createLoadingDialog(getHostActivity(), "");
        dialog.show();

        // The timestamp is in whole seconds, and the key also needs the mobile value stored in
        // Preferences.
        long timeStamp = System.currentTimeMillis() / 1000;
        String mobile = Preferences.getString("mobile");

        // request key: 1-<unix seconds>-<mobile>-<order id>
        String rawSecKey = "1-" + timeStamp + "-" + mobile + "-" + orderId;

        HttpManager.getInstance().request("https://client.api.example/v2.3/batch/orderClose", rawSecKey, null, null, "", new HttpCallback() {
            @Override
            public void onSuccess(String response) throws Exception {
                // Dismissing before parsing means the dialog is closed even if the JSON below
                // throws.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                JSONObject object = new JSONObject(response);
                int statusCode = object.getInt("status_code");
                // status_code 0 means success; any other code shows the server's "message" text.
                if (statusCode == 0) {
                    Toast.makeText(getHostActivity(), "", Toast.LENGTH_SHORT).show();
                    // Posting OrderChangedEvent makes the subscribed list fragments reload, and
                    // loadData() then refreshes this detail view.
                    EventBus.getDefault().post(new OrderChangedEvent());
                    loadData();
                } else {
                    String errorMsg = object.getString("message");
                    Toast.makeText(getHostActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Toast.makeText(getHostActivity(), "", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Asks for confirmation before closing the order; only the right button goes on to closeOrder.
     */
    public void showRefundDialog(final String orderId) {
        final Dialog dialog = new Dialog(getHostActivity(), R.style.generic_dialog);
        dialog.setContentView(R.layout.dialog_sys_tip);

        final TextView btnLeft = (TextView) dialog.findViewById(R.id.btnLeft);
        final TextView btnRight = (TextView) dialog.findViewById(R.id.btnRight);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The width is 67 percent of index 0 of Utils.getScreenSize(). For example, 1080 gives
        // 723.6, which the int cast truncates to 723.
        attributes.width = (int) (Utils.getScreenSize()[0] * 0.67);
        window.setAttributes(attributes);
        dialog.show();

        TextView tvMsg = (TextView) dialog.findViewById(R.id.tvMsg);
        tvMsg.setText("");
        TextView tvContent = (TextView) dialog.findViewById(R.id.tvContent);
        tvContent.setText("已学习过的课程费用将不再返还。");
        btnLeft.setText("");
        btnRight.setText("");
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The dialog is dismissed before the request starts, so closeOrder's loading dialog is the
        // only one on screen.
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                closeOrder(orderId);
            }
        });
    }

    /**
     * Runs on the main thread, so loadData() can rebuild the view after a payment elsewhere
     * succeeds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(PaySuccessEvent event) {
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops events from reaching this fragment after it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
