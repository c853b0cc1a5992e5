/*
 * Collects a phone number for enrolling in an organisation's course and posts it to the server.
 * The course id, name and org id arrive as intent extras; tapping the course image opens
 * ChoiceCourseFragment in GenericActivity with the org id, and the chosen course comes back
 * through a ChoiceCourseEvent that replaces courseId and the label. The confirm button is enabled
 * only when both a course id and phone text exist, and enrol sends org_id, course_id and mobile,
 * closing the screen when the server answers with a success status.
 */
package com.telvara.module.study;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilio.net.HttpCallback;
import com.quavilio.net.HttpManager;
import com.quavilio.util.Tools;
import com.telvara.BaseActivity;
import com.telvara.R;
import com.telvara.manager.entity.Action;
import com.telvara.manager.event.ChoiceCourseEvent;
import com.telvara.module.GenericActivity;
import com.telvara.module.mine.ChoiceCourseFragment;
import com.telvara.util.LoadingDialogUtil;

import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ApplyActivity extends BaseActivity {

    private ImageView ivCourse;
    private TextView  tvCourse;
    private EditText edPhone;
    private Button   btnOk;

    /**
     * Course id for the request; it may later be replaced by a picked course, while orgId keeps
     * the value received in the intent.
     */
    private String courseId;
    private String courseName;
    private String orgId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered for ChoiceCourseEvent for the activity's whole lifetime and unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_apply);

        edPhone = (EditText) findViewById(R.id.edPhone);
        btnOk = (Button) findViewById(R.id.btnOk);
        ivCourse = (ImageView) findViewById(R.id.ivCourse);
        tvCourse = (TextView) findViewById(R.id.tvCourse);

        Intent intent = getIntent();
        courseId = intent.getStringExtra("courseId");
        courseName = intent.getStringExtra("courseName");
        orgId = intent.getStringExtra("orgId");

        // Without a name the label keeps its layout text.
        if (!TextUtils.isEmpty(courseName)) {
            tvCourse.setText(courseName);
        }

        ivCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ApplyActivity.this, GenericActivity.class);
                Action action = new Action();
                action.type = ChoiceCourseFragment.class.getSimpleName();
                action.put("OrgId", orgId);
                intent.putExtra("android.intent.extra.ACTION", action);
                intent.putExtra("android.intent.extra.TITLE_NAME", "选择课程");
                startActivity(intent);

            }
        });

        ImageButton btn_close = (ImageButton) findViewById(R.id.btnClose);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Until the phone text or the course changes, the button keeps whatever state the layout
        // gives it.
        edPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enabled only when both a course id and phone text exist. A picked course
                // re-evaluates it too (onChoiceCourseEvent).
                if (TextUtils.isEmpty(courseId) || TextUtils.isEmpty(s.toString())) {
                    btnOk.setBackgroundResource(R.drawable.login_button_gray_bg);
                    btnOk.setEnabled(false);
                } else {
                    btnOk.setBackgroundResource(R.drawable.login_button_select);
                    btnOk.setEnabled(true);
                }
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = edPhone.getText().toString();
                // Checks both values again at click time, so a click never sends a request without
                // a course id or phone text.
                if (TextUtils.isEmpty(courseId) || TextUtils.isEmpty(phone)) {
                    return;
                }

                // Numbers shorter than 10 characters are rejected before the format check; a
                // 9-digit entry shows the hint and nothing is sent.
                if (phone.length() < 10 || !Tools.checkPhoneFormat(phone)) {
                    Toast.makeText(ApplyActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    return;
                }

                enrol();
            }
        });
    }

    private void enrol() {
        // The loading dialog is dismissed in both callbacks, so it closes whether the request
        // fails or gets an answer.
        final Dialog dialog = LoadingDialogUtil.createLoadingDialog(ApplyActivity.this, "预约中");
        dialog.show();
        String phone = edPhone.getText().toString();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("org_id", orgId);
        params.put("course_id", courseId);
        params.put("mobile", phone);

        HttpManager.getInstance().doAsynPost("https://api.school-app.example/org/enrol", params, null, new HttpCallback() {
            @Override
            public void onFailure(Exception exception) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onResponse(String result) throws Exception {
                if (dialog != null) {
                    dialog.dismiss();
                }

                // Only status_code "0" shows the success toast and closes the activity; any other
                // code, or a body that is not JSON with that key, leaves the form open with no
                // message.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("status_code");
                    if ("0".equals(code)) {
                        Toast.makeText(ApplyActivity.this, "预约成功", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChoiceCourseEvent(ChoiceCourseEvent event) {
        tvCourse.setText(event.courseName);
        // Updates both the label and the id that enrol sends.
        courseId = event.courseId;
        // Applies the same rule as the text watcher, since picking a course does not change the
        // phone text; the background then follows the enabled state.
        btnOk.setEnabled(!TextUtils.isEmpty(courseId) && edPhone.length() > 0);
        btnOk.setBackgroundResource(btnOk.isEnabled() ? R.drawable.login_button_select : R.drawable.login_button_gray_bg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
