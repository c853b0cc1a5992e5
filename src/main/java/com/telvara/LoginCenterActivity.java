/*
 * Signs the user in through two requests: a login with mobile and password returns a token map,
 * and a profile request must then succeed before anything is saved. Only when both succeed are the
 * four tokens written to PrefUtil, the profile stored through BKPrefUtil, and MainActivity started
 * in place of this screen. One loading dialog spans both requests and is dismissed on every
 * failure path or once the profile reply arrives.
 */
package com.telvara;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quavilio.net.HttpCallback;
import com.quavilio.net.HttpManager;
import com.quavilio.util.API;
import com.quavilio.util.PrefKey;
import com.quavilio.util.PrefUtil;
import com.quavilio.util.Tools;
import com.telvara.manager.entity.PersonalInfoBody;
import com.telvara.manager.entity.Response;
import com.telvara.util.BKPrefUtil;
import com.telvara.util.LoadingDialogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 登录：手机号和密码，成功后保存token并进入主界面
 */
public class LoginCenterActivity extends BaseActivity {

    private EditText etMobile;
    private EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_center);
        etMobile = (EditText) findViewById(R.id.etMobile);
        etPassword = (EditText) findViewById(R.id.etPassword);
        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden on every click, before either field is checked.
                Tools.closeSoftInputFromWindow(LoginCenterActivity.this, etPassword);
                String mobile = etMobile.getText().toString();
                // Only empty fields are rejected; the text is sent as typed, with no trimming and
                // no phone format check.
                if (TextUtils.isEmpty(mobile)) {
                    Toast.makeText(LoginCenterActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                String password = etPassword.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(LoginCenterActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                doLogin(mobile, password);
            }
        });
    }

    private void doLogin(String mobile, String password) {
        // The dialog is handed on to loadProfile after a good login, so this method dismisses it
        // only on failure.
        final Dialog dialog = LoadingDialogUtil.createLoadingDialog(this, "登录中");
        dialog.show();
        // A LinkedHashMap keeps the parameters in insertion order, mobile first and password
        // second.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("mobile", mobile);
        params.put("password", password);
        HttpManager.getInstance().doAsynPost(API.LOGIN, params, null, new HttpCallback() {
            @Override
            public void onFailure(Exception e) {
                dialog.dismiss();
                Toast.makeText(LoginCenterActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String result) throws Exception {
                Gson gson = new Gson();
                // data holds access_token, refresh_token, hi_si_hi_token and username.
                Response<HashMap<String, String>> response = gson.fromJson(result, new TypeToken<Response<HashMap<String, String>>>() {
                }.getType());
                // A reply counts as success only with status_code 0 and a non-null data map; the
                // tokens stay in memory until the profile call also succeeds.
                if (response != null && response.status_code == 0 && response.data != null) {
                    loadProfile(dialog, response.data);
                } else {
                    dialog.dismiss();
                    String msg = "登录失败";
                    // The server's message is shown when it has one, otherwise the generic failure
                    // text.
                    if (response != null && !TextUtils.isEmpty(response.message)) {
                        msg = response.message;
                    }
                    Toast.makeText(LoginCenterActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 获取用户信息，成功后保存token和用户信息并进入主界面
     */
    private void loadProfile(final Dialog dialog, final HashMap<String, String> tokens) {
        // No parameters are passed, and the tokens from the login reply are not yet saved in
        // PrefUtil when this request is sent.
        HttpManager.getInstance().doAsynPost(API.USER_PROFILE, null, null, new HttpCallback() {
            @Override
            public void onFailure(Exception e) {
                dialog.dismiss();
                Toast.makeText(LoginCenterActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String result) throws Exception {
                // Dismissed before parsing, so the dialog closes whether the profile reply is
                // accepted or not.
                dialog.dismiss();
                Response<PersonalInfoBody> response = new Gson().fromJson(result, new TypeToken<Response<PersonalInfoBody>>() {
                }.getType());
                if (response != null && response.status_code == 0 && response.data != null) {
                    // Each value is read from the login data map under the same PrefKey name it is
                    // saved under; a key missing from the map saves null.
                    PrefUtil.setString(PrefKey.Account.ACCESS_TOKEN, tokens.get(PrefKey.Account.ACCESS_TOKEN));
                    PrefUtil.setString(PrefKey.Account.REFRESH_TOKEN, tokens.get(PrefKey.Account.REFRESH_TOKEN));
                    PrefUtil.setString(PrefKey.Account.HI_SI_HI_TOKEN, tokens.get(PrefKey.Account.HI_SI_HI_TOKEN));
                    PrefUtil.setString(PrefKey.Account.USERNAME, tokens.get(PrefKey.Account.USERNAME));
                    BKPrefUtil.putPersonalInfo(response.data);
                    // finish removes the login screen, so Back from MainActivity does not return
                    // here.
                    startActivity(new Intent(LoginCenterActivity.this, MainActivity.class));
                    finish();
                } else {
                    Toast.makeText(LoginCenterActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
