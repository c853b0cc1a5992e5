/*
 * Lets a teacher start and end a class at an organisation, and shows the class's check-in code and
 * its start and end times. Both buttons post the organisation id taken from the fragment's Action
 * argument. Ending also sends the id of the class kept from an earlier successful reply. doClass
 * posts behind a loading dialog; on status_code 0 with data it stores the returned class in mClass
 * and passes it to showClass, and any other reply shows a toast.
 */
package com.telvara.module.mine;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilio.net.HttpCallback;
import com.quavilio.net.HttpManager;
import com.quavilio.util.API;
import com.telvara.R;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.Response;
import com.telvara.manager.entity.TeacherStartClass;
import com.telvara.module.BaseFragment;
import com.telvara.util.LoadingDialogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;

/**
 * 机构上课：开课、结课，显示签到码和上下课时间
 */
public class GotoClassFragment extends BaseFragment implements View.OnClickListener {

    private TextView tvCheckInCode;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private String mOrgId;
    /**
     * The class returned by the last start or end request; null until one succeeds.
     */
    private TeacherStartClass mClass;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_goto_class, null);
        tvCheckInCode = (TextView) view.findViewById(R.id.tvCheckInCode);
        tvStartTime = (TextView) view.findViewById(R.id.tvStartTime);
        tvEndTime = (TextView) view.findViewById(R.id.tvEndTime);
        view.findViewById(R.id.btnStart).setOnClickListener(this);
        view.findViewById(R.id.btnEnd).setOnClickListener(this);
        // MineFragment sends the org id as "OrgId".
        mOrgId = ((Action) getSerializable()).getString("OrgId");
        return view;
    }

    @Override
    public void onClick(View v) {
        // A fresh map is built for each tap, so an id added for an earlier end request does not
        // carry over.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("org_id", mOrgId);
        if (R.id.btnStart == v.getId()) {
            doClass(API.TEACHER_START_CLASS, params);
        } else if (R.id.btnEnd == v.getId()) {
            // The id of the class started here, when there is one.
            if (mClass != null && !TextUtils.isEmpty(mClass.id)) {
                params.put("id", mClass.id);
            }
            // The end request is sent even when no class id is known, with org_id alone.
            doClass(API.TEACHER_END_CLASS, params);
        }
    }

    private void doClass(String url, LinkedHashMap<String, String> params) {
        final Dialog mDialog = LoadingDialogUtil.createLoadingDialog(getActivity(), "提交中");
        mDialog.show();
        HttpManager.getInstance().doAsynPost(url, params, null, new HttpCallback() {
            @Override
            public void onFailure(Exception e) {
                mDialog.dismiss();
                Toast.makeText(getActivity(), "提交失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String result) throws Exception {
                mDialog.dismiss();
                Gson gson = new Gson();
                // Parsed with the generic type Response<TeacherStartClass> so that data comes back
                // as the class object.
                Response<TeacherStartClass> response = gson.fromJson(result, new TypeToken<Response<TeacherStartClass>>() {
                }.getType());
                // A success without data is treated as a failure, so mClass keeps its earlier
                // value.
                if (response != null && response.status_code == 0 && response.data != null) {
                    // The end reply also replaces mClass, so a later end request uses whatever id
                    // that reply carried.
                    mClass = response.data;
                    showClass(mClass);
                } else {
                    String msg = "提交失败";
                    if (response != null && !TextUtils.isEmpty(response.message)) {
                        msg = response.message;
                    }
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showClass(TeacherStartClass startClass) {
        // Each line is blanked when its field is empty, so a value from an earlier reply does not
        // linger; for example, a start reply with no end_time clears tvEndTime.
        tvCheckInCode.setText(TextUtils.isEmpty(startClass.check_in_code) ? "" : "签到码：" + startClass.check_in_code);
        tvStartTime.setText(TextUtils.isEmpty(startClass.start_time) ? "" : "开课时间：" + startClass.start_time);
        tvEndTime.setText(TextUtils.isEmpty(startClass.end_time) ? "" : "结课时间：" + startClass.end_time);
    }
}
