/*
 * Resets the account password in two steps on one form: one button asks the server to text a
 * verification code to the entered number, and the other sends the number, the code and the new
 * password. Both buttons share onClick, which checks the phone field and builds the request
 * parameters, then passes them to doPost with the success toast text and whether to close on
 * success. doPost shows a loading dialog until the server answers and judges the reply by its
 * status_code and message.
 */
package com.telvara.module.login;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.quavilio.net.HttpCallback;
import com.quavilio.net.HttpManager;
import com.quavilio.util.API;
import com.quavilio.util.PrefKey;
import com.quavilio.util.PrefUtil;
import com.quavilio.util.Tools;
import com.telvara.R;
import com.telvara.manager.entity.Response;
import com.telvara.module.BaseFragment;
import com.telvara.util.LoadingDialogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;

/**
 * 修改密码：先获取短信验证码，再设置新密码
 */
public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener {

    private EditText etPhone;
    private EditText etCode;
    private EditText etPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, null);
        etPhone = (EditText) view.findViewById(R.id.etPhone);
        etCode = (EditText) view.findViewById(R.id.etCode);
        etPassword = (EditText) view.findViewById(R.id.etPassword);
        view.findViewById(R.id.btnCode).setOnClickListener(this);
        view.findViewById(R.id.btnOK).setOnClickListener(this);
        // The signed-in user's number, as stored with the profile.
        etPhone.setText(PrefUtil.getString(PrefKey.PersonalInfo.MOBILE));
        return view;
    }

    @Override
    public void onClick(View v) {
        Tools.closeSoftInputFromWindow(getActivity(), etPhone);
        String phone = etPhone.getText().toString();
        // Checked for both buttons, so neither request is sent without a number.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(getActivity(), "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        // Keeps the parameters in the order they are put: mobile first, then code and password for
        // a reset.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("mobile", phone);
        if (R.id.btnCode == v.getId()) {
            // Sending the code leaves the screen open (close is false) so the user can type the
            // code that arrives.
            doPost(API.MESSAGE_CODE, params, "验证码已发送", false);
        } else if (R.id.btnOK == v.getId()) {
            // Code and password are checked in that order; the first empty one stops the
            // submission with its own toast.
            String code = etCode.getText().toString();
            if (TextUtils.isEmpty(code)) {
                Toast.makeText(getActivity(), "请输入验证码", Toast.LENGTH_SHORT).show();
                return;
            }
            String password = etPassword.getText().toString();
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(getActivity(), "请输入新密码", Toast.LENGTH_SHORT).show();
                return;
            }
            params.put("code", code);
            params.put("password", password);
            // On success the screen closes, since the password has been changed.
            doPost(API.RESETPASSWORD, params, "修改成功", true);
        }
    }

    /**
     * Posts params to url. On status_code 0 it shows successMsg and, when close is true, closes
     * the screen; otherwise it shows the server's message.
     */
    private void doPost(String url, LinkedHashMap<String, String> params, final String successMsg, final boolean close) {
        // A new loading dialog is made for each request; both callbacks dismiss it first.
        final Dialog dialog = LoadingDialogUtil.createLoadingDialog(getActivity(), "提交中");
        dialog.show();
        HttpManager.getInstance().doAsynPost(url, params, null, new HttpCallback() {
            @Override
            public void onFailure(Exception e) {
                dialog.dismiss();
                Toast.makeText(getActivity(), "提交失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String result) throws Exception {
                dialog.dismiss();
                Gson gson = new Gson();
                // The reply is read as a raw Response, and only its status_code and message are
                // used.
                Response response = gson.fromJson(result, new TypeToken<Response>() {
                }.getType());
                // A null parse result or any non-zero status_code counts as failure.
                if (response != null && response.status_code == 0) {
                    Toast.makeText(getActivity(), successMsg, Toast.LENGTH_SHORT).show();
                    if (close) {
                        finish();
                    }
                } else {
                    // Falls back to the generic failure text when the server sends no message.
                    String msg = "提交失败";
                    if (response != null && !TextUtils.isEmpty(response.message)) {
                        msg = response.message;
                    }
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
