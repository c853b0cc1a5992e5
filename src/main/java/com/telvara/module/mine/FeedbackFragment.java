/*
 * Sends the text of one feedback box to the server. The submit button hides the keyboard and
 * refuses an empty text with a toast, then doSubmit posts the text as "content" behind a loading
 * dialog. A status_code of 0 shows a success toast and closes the screen; any other answer shows
 * the server's message or a generic failure text.
 */
package com.telvara.module.mine;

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
import com.quavilio.util.Tools;
import com.telvara.R;
import com.telvara.manager.entity.Response;
import com.telvara.module.BaseFragment;
import com.telvara.util.LoadingDialogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;

/**
 * 意见反馈
 */
public class FeedbackFragment extends BaseFragment {

    private EditText etContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, null);
        etContent = (EditText) view.findViewById(R.id.etContent);
        view.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.closeSoftInputFromWindow(getActivity(), etContent);
                // Only an empty string is refused; TextUtils.isEmpty checks length only, so text
                // made only of spaces is still sent.
                String content = etContent.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(getActivity(), "请输入反馈内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                doSubmit(content);
            }
        });
        return view;
    }

    private void doSubmit(String content) {
        // Shown before the request and dismissed first in both onFailure and onResponse.
        final Dialog mDialog = LoadingDialogUtil.createLoadingDialog(getActivity(), "提交中");
        mDialog.show();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("content", content);
        HttpManager.getInstance().doAsynPost(API.FEEDBACK, params, null, new HttpCallback() {
            @Override
            public void onFailure(Exception e) {
                mDialog.dismiss();
                Toast.makeText(getActivity(), "提交失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String result) throws Exception {
                mDialog.dismiss();
                Gson gson = new Gson();
                Response response = gson.fromJson(result, new TypeToken<Response>() {
                }.getType());
                // Success requires a parsed reply with status_code 0; Gson returns null for an
                // empty body, and that falls to the else branch.
                if (response != null && response.status_code == 0) {
                    Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    String msg = "提交失败";
                    // The server's message replaces the generic text only when it is non-empty.
                    if (response != null && !TextUtils.isEmpty(response.message)) {
                        msg = response.message;
                    }
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
