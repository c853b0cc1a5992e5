/*
 * Lets the user pay one installment of a batch order. loadData copies childOrderId and the type
 * from the Action argument into fields and fetches the BatchOrderMessage, and createView shows the
 * order and two payment-method rows. The pay button sends the chosen provider code, together with
 * those fields, to the payorder endpoint. The reply is then handed to either the AliPay or the
 * WeChatPay helper. On success the fragment posts change events on EventBus, including the
 * PaySuccessEvent that closes BatchApplyFragment, and then finishes. The WeChatPay helper is kept
 * in a field so that onDestroy can release it.
 */
package com.telvara.module.study;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilio.http.HttpCallback;
import com.quavilio.http.HttpUtils;
import com.quavilio.util.AndroidUtils;
import com.telvara.R;
import com.telvara.manager.pay.AliPay;
import com.telvara.manager.pay.PayListener;
import com.telvara.manager.pay.WeChatPay;
import com.telvara.manager.event.BatchChangedEvent;
import com.telvara.manager.event.CourseChangedEvent;
import com.telvara.manager.event.OrderChangedEvent;
import com.telvara.manager.event.PaySuccessEvent;
import com.telvara.manager.DataManager;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.BatchOrderMessage;
import com.telvara.module.BaseLoadFragment;
import com.telvara.util.ArgumentUtils;
import com.telvara.util.DialogHelper;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.Serializable;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * com.telvara.module.study
 * DESCRIPTION:
 *              分期支付方式界面.
 */
public class BatchPaymentFragment extends BaseLoadFragment{

    private BatchOrderMessage orderMessage;
    private static final String TAG = "Payment";
    /**
     * Holds the "type" argument, not the provider. It is sent as the request's type field, while
     * submitPayment's own payType parameter carries the provider code.
     */
    private int payType;
    /**
     * Set in loadData and read later by the pay button's click handler.
     */
    private String childOrderId;
    private CheckBox aliCheckBox;
    WeChatPay payHelper;
    @Override
    public View createView(Serializable data, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_payment, null);

        // The cast is unchecked, so data must be the BatchOrderMessage returned by loadData.
        orderMessage = (BatchOrderMessage) data;

        TextView orgNameText = (TextView) view.findViewById(R.id.tvOrgName);
        SimpleDraweeView courseCoverImage = (SimpleDraweeView) view.findViewById(R.id.ivIcon);
        TextView courseNameText = (TextView) view.findViewById(R.id.tvCourseName);
        TextView courseStageText = (TextView) view.findViewById(R.id.tvMoney);
        TextView phoneText = (TextView) view.findViewById(R.id.tvPhone);
        TextView courseAmountText = (TextView) view.findViewById(R.id.tvPrice);
        View weChatPay = view.findViewById(R.id.rlWeChat);
        View aliPay = view.findViewById(R.id.rlAli);
        final CheckBox weChatCheckBox = (CheckBox) view.findViewById(R.id.cbWeChat);
        aliCheckBox = (CheckBox) view.findViewById(R.id.cbAli);


        orgNameText.setText(orderMessage.orgName);
        AndroidUtils.loadImage(courseCoverImage, orderMessage.courseCover);
        courseNameText.setText(orderMessage.courseName);
        courseStageText.setText(orderMessage.message);
        courseAmountText.setText(""+orderMessage.coursePrice);
        phoneText.setText("预留手机号："+ ArgumentUtils.getString("mobile"));

        // Each row click checks its own box and unchecks the other, so choosing through the rows
        // always leaves exactly one box selected.
        weChatPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weChatCheckBox.setChecked(true);
                aliCheckBox.setChecked(false);
            }
        });

        aliPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weChatCheckBox.setChecked(false);
                aliCheckBox.setChecked(true);

            }
        });

        Button payButton = (Button) view.findViewById(R.id.btnPay);
        payButton.setText("");
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The WeChat box is tested first, so it wins if both are checked: "2" goes with
                // WeChat and "1" with Ali. With neither checked, only a toast is shown.
                if(weChatCheckBox.isChecked() || aliCheckBox.isChecked()){
                    if(weChatCheckBox.isChecked()){
                        submitPayment("2", childOrderId, payType);
                    }else{
                        submitPayment("1", childOrderId, payType);
                    }
                }else{
                    Toast.makeText(getActivity(), "请选择支付方式", Toast.LENGTH_SHORT).show();
                }

            }
        });
        return view;
    }

    private void submitPayment(String payType, String childOrderId, int type){
        final Dialog dialog = DialogHelper.createLoadingDialog(getActivity(), "");
        dialog.show();

        // LinkedHashMap keeps the parameters in the order they are put in.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("mobile", ArgumentUtils.getString("mobile"));
        params.put("childOrderId", childOrderId);
        params.put("type", String.valueOf(type));
        params.put("payType", payType);

        HttpUtils.getInstance().postAsync("http://client.api.course-app.example/v2.3/batch/payorder", params, null, new HttpCallback() {
            @Override
            public void onError(Exception e) {
                // The loading dialog is dismissed first on both the error and the success path.
                dialog.dismiss();
                Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String s) throws Exception {
                dialog.dismiss();

                // A reply that isn't valid JSON, or lacks the expected keys, throws out of
                // onSuccess, which is declared to throw Exception.
                JSONObject resp = new JSONObject(s);

                //分期支付宝
                if(aliCheckBox.isChecked()){
                    // The branch is chosen by the Ali checkbox's state when the reply arrives. For
                    // Ali, the payload passed to pay is the order_info string inside the data
                    // object.
                    String data = resp.getJSONObject("data").getString("order_info");
                    AliPay aliPay = new AliPay(getActivity());
                    aliPay.pay(data);
                    //支付结果回调
                    aliPay.setPayListener(new PayListener() {
                        @Override
                        public void onSuccess() {
                            Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                            //订单分期状态变化
                            EventBus.getDefault().post(new CourseChangedEvent());
                            // The Ali success path posts CourseChangedEvent, PaySuccessEvent,
                            // OrderChangedEvent and BatchChangedEvent, then finishes.
                            EventBus.getDefault().post(new PaySuccessEvent());
                            EventBus.getDefault().post(new OrderChangedEvent());
                            EventBus.getDefault().post(new BatchChangedEvent());

                            finish();
                        }

                        @Override
                        public void onFail() {
                            Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCancel() {
                            Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                        }
                    });
                    //分期微信
                }else{
                    payHelper = new WeChatPay(getActivity());

                    // If the WeChat helper reports it is unavailable, only a toast is shown and no
                    // payment starts; the helper still stays in the field for onDestroy.
                    if(!payHelper.isAvailable()){
                        Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // For WeChat, the whole data field is read as a string and passed to pay.
                    payHelper.pay(resp.getString("data"));
                    payHelper.setPayListener(new PayListener() {
                        @Override
                        public void onSuccess() {

                            Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();

                            //订单开始分期状态
                            EventBus.getDefault().post(new CourseChangedEvent());
                            // The WeChat success path posts CourseChangedEvent, PaySuccessEvent
                            // and OrderChangedEvent, without BatchChangedEvent, then finishes.
                            EventBus.getDefault().post(new PaySuccessEvent());
                            EventBus.getDefault().post(new OrderChangedEvent());

                            finish();
                        }

                        @Override
                        public void onFail() {
                            Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCancel() {
                            Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

    }

    @Override
    protected Serializable loadData(Serializable data) throws Exception {

        Action action = (Action) getArgument();
        // These fields must be set here before the pay button is used, because its click handler
        // passes them to submitPayment.
        childOrderId = action.getString("childOrderId");
        payType = action.getInteger("type");

        return DataManager.getBatchOrderMessage(childOrderId,payType);
    }

    @Override
    protected void setupLayout(LinearLayout layout) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // payHelper exists only once a WeChat reply has been handled, hence the null check.
        if (null != payHelper) {
            payHelper.release();
        }

    }
}
