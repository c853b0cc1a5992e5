/*
 * Shows an order's payment page and starts an Alipay or WeChat payment for it. The Order comes
 * from the Action argument under "Order"; the view displays its organization, course, deposit,
 * price and a phone number, falling back to a stored "mobile" value. Two tappable rows act as a
 * two-way choice between WeChat and Alipay, and the pay button calls startPayment. startPayment
 * posts the order number, plus pay_type "2" for WeChat, and hands the response to the matching
 * payment client; a successful payment posts PaySuccessEvent and finishes the screen. The WeChat
 * client is kept in a field so onDestroyView can release it.
 */
package com.telvara.module.study;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilio.common.ImageUtils;
import com.quavilio.http.HttpCallback;
import com.quavilio.http.HttpManager;
import com.telvara.R;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.Order;
import com.telvara.manager.event.PaySuccessEvent;
import com.telvara.manager.pay.AlipayPayment;
import com.telvara.manager.pay.PayCallback;
import com.telvara.manager.pay.WeChatPayment;
import com.telvara.module.BaseFragment;
import com.telvara.util.ArgumentUtils;
import com.telvara.util.DialogHelper;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 支付
 */
public class PaymentFragment extends BaseFragment {
    private static final String TAG = "Payment";
    /**
     * A field rather than a local because the HTTP success callback reads it to choose the payment
     * client.
     */
    private CheckBox aliCheckBox;
    /**
     * Kept so onDestroyView can release the WeChat client created in startPayment.
     */
    WeChatPayment weChatPayment;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View view = layoutInflater.inflate(R.layout.fragment_payment, null);
        TextView orgNameView = (TextView) view.findViewById(R.id.tvOrgName);
        SimpleDraweeView icon = (SimpleDraweeView) view.findViewById(R.id.ivIcon);
        TextView courseNameView = (TextView) view.findViewById(R.id.tvCourseName);
        TextView moneyView = (TextView) view.findViewById(R.id.tvMoney);
        TextView phoneView = (TextView) view.findViewById(R.id.tvPhone);
        TextView priceView = (TextView) view.findViewById(R.id.tvPrice);
        View wechatRlView = view.findViewById(R.id.rlWeChat);
        View aliRlView = view.findViewById(R.id.rlAli);
        final CheckBox wechatCheckBox = (CheckBox) view.findViewById(R.id.cbWeChat);
        aliCheckBox = (CheckBox) view.findViewById(R.id.cbAli);

// ----------------------------------------- 获取传过来的值 ------------------------------------------

        Action action = (Action) getArgument();
        // The Order is read from the Action argument under the key "Order" and is required for
        // every field below.
        final Order order = (Order) action.get("Order");

// -------------------------------------------- 设置值 --------------------------------------------

        orgNameView.setText(order.org_short_name);
        ImageUtils.display(icon, order.cover);
        courseNameView.setText(order.name);
        // The {1} placeholder in the rmb_sign string is replaced by the amount string: the deposit
        // here and the full price on the next line.
        moneyView.setText("" + getResources().getString(R.string.rmb_sign).replace("{1}", order.deposit));
        priceView.setText("" + getResources().getString(R.string.rmb_sign).replace("{1}", order.price));

        // Writes the fallback into the Order itself, so the order keeps the number; the phone line
        // is set only if some number was found.
        if (TextUtils.isEmpty(order.mobile)) {
            order.mobile = ArgumentUtils.getString("mobile");
        }
        if (!TextUtils.isEmpty(order.mobile)) {
            phoneView.setText("预留手机号：" + order.mobile);
        }
        // Tapping a row checks its box and clears the other, so at most one method is checked
        // after a row tap.
        wechatRlView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                wechatCheckBox.setChecked(true);
                aliCheckBox.setChecked(false);
            }
        });
        aliRlView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                wechatCheckBox.setChecked(false);
                aliCheckBox.setChecked(true);
            }
        });
        Button paymentView = (Button) view.findViewById(R.id.btnPay);
        paymentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With neither box checked the user is told to choose; WeChat is checked first, so
                // it wins if both are somehow checked.
                if (!wechatCheckBox.isChecked() && !aliCheckBox.isChecked()) {
                    Toast.makeText(getActivity(), "请选择支付方式", Toast.LENGTH_SHORT).show();

                } else {
                    if (wechatCheckBox.isChecked()) {
                        startPayment(order, "2");

                    } else {
                        startPayment(order, null);
                    }
                }
            }
        });
        return view;
    }

    /**
     * Shows a loading dialog and posts the order number; the dialog is dismissed on both failure
     * and success before anything else runs.
     */
    private void startPayment(final Order order, final String payType) {

// ----------------------------------------- 初始化dialog ------------------------------------------

        final Dialog dialog = DialogHelper.createLoadingDialog(getActivity(), "");
        dialog.show();

        LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();
        hashMap.put("order_no", order.order_no);

        // Alipay calls pass a null payType, so the request then carries only order_no.
        if (!TextUtils.isEmpty(payType)) {
            hashMap.put("pay_type", payType);
        }
        HttpManager.getInstance().post("http://client.api.study-service.example/v1.8/alipay/unifiedorder",
                hashMap, null, new HttpCallback() {
                    // A network failure only closes the dialog and shows a toast; no payment
                    // client is created.
                    @Override
                    public void onFailure(Exception e) {
                        dialog.dismiss();
                        Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(String result) throws Exception {

// ----------------------------------------- 关闭dialog ------------------------------------------

                        dialog.dismiss();

                        JSONObject jsonObject = new JSONObject(result);

                        // The client is chosen from the Alipay checkbox state when the response
                        // arrives, not from payType: Alipay reads data.order_info, and WeChat gets
                        // the whole data value as a string.
                        if (aliCheckBox.isChecked()) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            String data = dataObject.getString("order_info");
                            final AlipayPayment payment = new AlipayPayment(getActivity());

                            payment.pay(data);

                            payment.setPayCallback(new PayCallback() {

                                // Success notifies subscribers through a PaySuccessEvent and
                                // closes the screen; failure and cancel only show a toast and keep
                                // the screen open.
                                @Override
                                public void onPaySuccess() {
                                    Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                                    EventBus.getDefault().d(new PaySuccessEvent());
                                    finish();
                                }

                                @Override
                                public void onPayFailed() {
                                    Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onPayCanceled() {
                                    Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            weChatPayment = new WeChatPayment(getActivity());

                            // If WeChat payment is not supported, only a toast is shown and no
                            // payment is started.
                            if (!weChatPayment.isSupported()) {
                                Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();

                            } else {
                                weChatPayment.pay(jsonObject.getString("data"));

                                weChatPayment.setPayCallback(new PayCallback() {

                                    @Override
                                    public void onPaySuccess() {
                                        EventBus.getDefault().d(new PaySuccessEvent());
                                        finish();
                                        Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onPayFailed() {
                                        Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onPayCanceled() {
                                        Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Null if WeChat was never chosen or startPayment never ran, so release is called only for
        // a created client.
        if (weChatPayment != null) {
            weChatPayment.release();
        }
    }
}
