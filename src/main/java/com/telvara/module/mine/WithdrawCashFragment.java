/*
 * Lets the user withdraw cash from the wallet balance carried in the screen's Action under
 * "PersonalInfoBody". Each edit of the amount field checks it against minAmount and enables the
 * confirm button only when the amount reaches that value. The same edit previews the remaining
 * balance through changeCash and stores the amount in the button's tag. Confirming posts the
 * amount asynchronously behind a loading dialog; on success the new balance goes into baseProfile,
 * a RefreshMoneyEvent and shared preferences. leftMoney, written by changeCash, links the preview
 * to the response handler, which falls back to it for the new balance. A service row offers to
 * dial customer service, and another button opens the invitation screen.
 */
package com.telvara.module.mine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilio.net.HttpCallback;
import com.quavilio.net.HttpManager;
import com.quavilio.util.Tools;
import com.telvara.R;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.PersonalInfoBody;
import com.telvara.manager.entity.Response;
import com.telvara.manager.event.RefreshMoneyEvent;
import com.telvara.module.BaseFragment;
import com.telvara.module.GenericActivity;
import com.telvara.module.invite.InvitationFragment;
import com.telvara.util.BKPrefUtil;
import com.telvara.util.LoadingDialogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 提现
 */
public class WithdrawCashFragment extends BaseFragment {
    private TextView tvLeftMoney;
    /**
     * Last text shown as the balance; after a successful withdrawal whose response carries no data
     * object, it becomes the new balance.
     */
    private String leftMoney;
    /**
     * The profile's base part. Its balance is replaced after a successful withdrawal, so later
     * previews and withdrawals start from the new balance.
     */
    private PersonalInfoBody.BaseProfile baseProfile;
    /**
     * Smallest amount that enables the confirm button; anything below it turns the field to the
     * warning color.
     */
    private BigDecimal minAmount = new BigDecimal("100");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_withdraw_cash, null);

        Action action = (Action) getSerializable();
        PersonalInfoBody personalInfoBody = (PersonalInfoBody) action.get("PersonalInfoBody");
        // The payout account and the starting balance both come from this body, so the Action must
        // carry it.
        baseProfile = personalInfoBody.base_profile;

        TextView tvAccount = rootView.findViewById(R.id.tvAccount);
        tvAccount.setText("支付宝 " + personalInfoBody.authentication_profile.zhifubao_account);

        TextView tvService = rootView.findViewById(R.id.tvService);
        tvService.setText(Html.fromHtml("(更换提现方式请咨询客服: <font color = '#4990e2'>4000555010</font>)"));

        tvService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

                        // Dialing happens only after the user confirms; ACTION_DIAL opens the
                        // dialer with the number filled in rather than placing the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000555010"));
                        startActivity(intent);
                    }
                }).show();
            }
        });

        tvLeftMoney = rootView.findViewById(R.id.tvLeftMoney);
        changeCash(baseProfile.account_balance);

        // Every edit computes the remainder from the current balance, not from the text currently
        // shown.
        final EditText edMoney = rootView.findViewById(R.id.etMoney);
        final Button btnOK = rootView.findViewById(R.id.btnOK);
        // Stays disabled until an edit yields a valid amount, so the tag read on click has been
        // set by then.
        btnOK.setEnabled(false);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.closeSoftInputFromWindow(getActivity(), edMoney);
                // The tag is the Double stored by the text watcher for the latest entered amount.
                doCash((Double) v.getTag());
            }
        });

        Button btnInvitation = rootView.findViewById(R.id.btnInvitation);
        btnInvitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The invitation screen is hosted by GenericActivity, which receives the
                // fragment's simple class name in an Action plus a title through intent extras.
                Intent intent = new Intent(getActivity(), GenericActivity.class);
                Action action = new Action();
                action.type = InvitationFragment.class.getSimpleName();
                intent.putExtra("android.intent.extra.ACTION", action);
                intent.putExtra("android.intent.extra.TITLE_NAME", "邀请");
                startActivity(intent);
            }
        });

        edMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String money = s.toString();

                // Every edit first resets the button to its disabled look, so only an amount
                // passing the check below re-enables it.
                btnOK.setEnabled(false);
                btnOK.setBackgroundResource(R.drawable.generic_sure_button_bg_invalid_shape);

                // A lone "." is not a number yet and counts as an empty field.
                if (!TextUtils.isEmpty(money) && !".".equals(money)) {
                    BigDecimal amount = new BigDecimal(money);
                    // compareTo returns 1 when minAmount is larger: "50" stays disabled in the
                    // warning color, while "100" or "250.5" enables the button.
                    if (minAmount.compareTo(amount) == 1) {
                        edMoney.setTextColor(getResources().getColor(R.color.text_color_e));
                    } else {
                        btnOK.setEnabled(true);
                        btnOK.setBackgroundResource(R.drawable.generic_sure_button_bg_selector);
                        edMoney.setTextColor(getResources().getColor(R.color.text_color_b));
                    }

                    // Example: balance "150.5" and input "100" give 50.5, shown as the remainder;
                    // the tag is set even below the minimum, but the button is then disabled.
                    double left = new BigDecimal(baseProfile.account_balance).subtract(amount).doubleValue();
                    changeCash(String.valueOf(left));
                    btnOK.setTag(amount.doubleValue());
                } else {
                    // With no usable number the full balance is shown again.
                    changeCash(baseProfile.account_balance);
                }
            }
        });

        return rootView;
    }

    private void changeCash(String text) {
        leftMoney = text;
        // Updating leftMoney here keeps it equal to whatever the label displays.
        tvLeftMoney.setText(Html.fromHtml("现金钱包余额: <font color = '#4990e2'>" + text + "</font>元"));
    }

    private void doCash(double amount) {
        final Dialog dialog = LoadingDialogUtil.createLoadingDialog(getActivity(), "提现中");
        dialog.show();

        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // The amount is sent as a string after Tools.round.
        params.put("amount", String.valueOf(Tools.round(amount)));
        HttpManager.getInstance().doAsynPost("https://api.cashapp.example/user/withdraw", params, null, new HttpCallback() {
            @Override
            public void onFailure(Exception e) {
                // The response may arrive after the fragment is detached; the isAdded check keeps
                // it from using getActivity and showing toasts then.
                if (isAdded()) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    Toast.makeText(getActivity(), "提现申请失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponse(String s) throws Exception {
                if (isAdded()) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    Gson gson = new Gson();
                    Response response = gson.fromJson(s, new TypeToken<Response>() {
                    }.getType());

                    // Status 0 is success; the codes below map to specific messages, and any other
                    // code gets the generic failure toast.
                    if (response.status_code == 0) {
                        Toast.makeText(getActivity(), "提现成功", Toast.LENGTH_SHORT).show();

                        JSONObject jsonObject = new JSONObject(s);
                        RefreshMoneyEvent refreshMoneyEvent = new RefreshMoneyEvent();
                        refreshMoneyEvent.isWithdraw = true;

                        // The new balance comes from data.account_balance when data is an object;
                        // otherwise the previewed remainder in leftMoney is used, e.g. "50.5"
                        // after withdrawing 100 from 150.5.
                        if (jsonObject.get("data") instanceof JSONObject) {
                            refreshMoneyEvent.account_balance = jsonObject.getJSONObject("data").getString("account_balance");
                        } else {
                            refreshMoneyEvent.account_balance = leftMoney;
                        }
                        baseProfile.account_balance = refreshMoneyEvent.account_balance;
                        // isWithdraw marks the event as coming from a withdrawal; the same balance
                        // is also saved under the "account_balance" preference key.
                        EventBus.getDefault().post(refreshMoneyEvent);

                        BKPrefUtil.setString("account_balance", refreshMoneyEvent.account_balance);
                    } else if (response.status_code == 50016) {
                        Toast.makeText(getActivity(), "账户余额不足", Toast.LENGTH_SHORT).show();
                    } else if (response.status_code == 60005) {
                        Toast.makeText(getActivity(), "您的余额不足100，未获得提现资格", Toast.LENGTH_SHORT).show();
                    } else if (response.status_code == 60002) {
                        Toast.makeText(getActivity(), "用户未认证", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "提现申请失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
