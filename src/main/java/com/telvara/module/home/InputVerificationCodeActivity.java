/*
 * Lets the user type a four-character check-in code and submits it. One EditText holds the input
 * while four TextViews each show one character. When the fourth character arrives, the keyboard
 * closes and doVerification posts the code. On success the returned amounts go out as a
 * RefreshMoneyEvent over EventBus, plus FinishClockOutEvent when period is 0. They are saved
 * through BKPrefUtil and the activity finishes; otherwise the server message is shown.
 */
package com.telvara.module.home;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilio.net.HttpCallback;
import com.quavilio.net.HttpManager;
import com.quavilio.util.Tools;
import com.telvara.BaseActivity;
import com.telvara.R;
import com.telvara.manager.entity.Response;
import com.telvara.manager.event.FinishClockOutEvent;
import com.telvara.manager.event.RefreshMoneyEvent;
import com.telvara.util.BKPrefUtil;
import com.telvara.util.LoadingDialogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class InputVerificationCodeActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_verification_code);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final TextView etOne = (TextView) findViewById(R.id.etOne);
        final TextView etTwo = (TextView) findViewById(R.id.etTwo);
        final TextView etThree = (TextView) findViewById(R.id.etThree);
        final TextView etFour = (TextView) findViewById(R.id.etFour);

        final EditText etNum = (EditText) findViewById(R.id.etNum);
        etNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Moves the cursor to the end before each change, so typing always appends instead
                // of inserting mid-string.
                etNum.setSelection(etNum.length());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                final String num = s.toString();
                etFour.setBackgroundResource(R.drawable.verification_code_bg_normal_shape);
                etThree.setBackgroundResource(R.drawable.verification_code_bg_normal_shape);
                etTwo.setBackgroundResource(R.drawable.verification_code_bg_normal_shape);
                etOne.setBackgroundResource(R.drawable.verification_code_bg_normal_shape);
                etFour.setText("");
                etThree.setText("");
                etTwo.setText("");
                etOne.setText("");
                if (!TextUtils.isEmpty(num)) {
                    char codes[] = num.toCharArray();
                    int len = codes.length;
                    // 依次向下填充各位数字
                    switch (len) {
                        case 4:
                            etFour.setText(String.valueOf(codes[3]));
                            etFour.setBackgroundResource(R.drawable.verification_code_bg_pressed_shape);
                        case 3:
                            etThree.setText(String.valueOf(codes[2]));
                            etThree.setBackgroundResource(R.drawable.verification_code_bg_pressed_shape);
                        case 2:
                            etTwo.setText(String.valueOf(codes[1]));
                            etTwo.setBackgroundResource(R.drawable.verification_code_bg_pressed_shape);
                        case 1:
                            etOne.setText(String.valueOf(codes[0]));
                            etOne.setBackgroundResource(R.drawable.verification_code_bg_pressed_shape);
                    }
                    // Submitting at exactly four characters means every new four-character entry
                    // sends another request.
                    if (len == 4) {
                        Tools.closeSoftInputFromWindow(getApplicationContext(), etNum);
                        doVerification(num);
                    }
                }
            }
        });
        // Turns off long press on the input, so its text cannot be selected or pasted through the
        // long-press menu.
        etNum.setLongClickable(false);
    }

    private void doVerification(final String code) {
        // The loading dialog stays up for the request and is dismissed in both callbacks.
        final Dialog dialog = LoadingDialogUtil.createLoadingDialog(this, "正在验证");
        dialog.show();
        final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("check_in_code", code);
        HttpManager.getInstance().doAsynPost("https://api.studyapp.example/user/check_in", params, null, new HttpCallback() {
            @Override
            public void onFailure(Exception e) {
                Toast.makeText(getApplicationContext(), "请求异常", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }

            @Override
            public void onResponse(String result) throws Exception {
                dialog.dismiss();
                Gson gson = new Gson();
                // Parses only the envelope for status_code and message; the data fields are read
                // below with JSONObject.
                Response response = gson.fromJson(result, new TypeToken<Response>() {
                }.getType());
                if (response.status_code == 0) {
                    Toast.makeText(getApplicationContext(), "打卡成功", Toast.LENGTH_SHORT).show();
                    // getString and getDouble throw JSONException when a field is missing, leaving
                    // onResponse before the events are posted or finish runs.
                    JSONObject data = new JSONObject(result).getJSONObject("data");
                    RefreshMoneyEvent event = new RefreshMoneyEvent();
                    //账户余额
                    event.account_balance = data.getString("account_balance");
                    //可领取现金奖励金额
                    event.remaining_cashback_amount = data.getString("remaining_cashback_amount");
                    //每次打卡的金额
                    event.check_in_once_amount = data.getDouble("check_in_once_amount");
                    //打卡获得的金额
                    event.current_check_in_amount = data.getDouble("current_check_in_amount");
                    // period is optional; when absent, event.period keeps whatever value
                    // RefreshMoneyEvent starts with.
                    if (data.has("period")) {
                        event.period = data.getInt("period");
                    }
                    if (event.period == 0) {
                        EventBus.getDefault().post(new FinishClockOutEvent());
                    }
                    // HomeFragment.onRefreshMoneyEvent receives this and redraws the wallet and
                    // check-in button.
                    EventBus.getDefault().post(event);
                    BKPrefUtil.setString("account_balance", event.account_balance);
                    BKPrefUtil.setString("remaining_cashback_amount", event.remaining_cashback_amount);
                    BKPrefUtil.setInt("period", event.period);
                    finish();
                } else {
                    // Falls back to a generic failure text when the server sends no message. The
                    // activity stays open so the code can be entered again.
                    if (TextUtils.isEmpty(response.message)) {
                        response.message = "打卡失败";
                    }
                    Toast.makeText(getApplicationContext(), response.message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
