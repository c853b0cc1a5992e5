/*
 * A form that creates an enrolment order from a name, a phone number, a chosen course, a tuition
 * amount and a payment date and time, and posts it to the server on submit. The course is picked
 * on a separate screen opened through GenericActivity. The choice comes back as a
 * ChoiceCourseEvent on the EventBus, and its course id is kept as the tag of tvCourse. The date
 * picker rebuilds mTime and the date labels through setYearMonthAndDay, the time picker rewrites
 * tvHour, and onClick joins the two into the submitted time. EventBus registration in onCreateView
 * and unregistration in onDestroyView must stay paired.
 */
package com.telvara.module.mine;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.quavilio.net.HttpCallback;
import com.quavilio.net.HttpManager;
import com.quavilio.util.Tools;
import com.telvara.R;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.Response;
import com.telvara.manager.event.ChoiceCourseEvent;
import com.telvara.module.BaseFragment;
import com.telvara.module.GenericActivity;
import com.telvara.util.LoadingDialogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CreateEnrollFragment extends BaseFragment implements View.OnClickListener {

    private EditText etName;
    private EditText etPhone;
    private TextView tvCourse;
    private ImageView ivCourse;
    private EditText etMoney;
    private TextView tvYear;
    private TextView tvMonth;
    private TextView tvHour;
    /**
     * Date part of the submitted time, in the form year-MM-dd. setYearMonthAndDay replaces it with
     * a new buffer on every date change.
     */
    private StringBuffer mTime;

    /**
     * Organisation id that the hosting activity passes in through setSerializable; it is forwarded
     * to the course picker.
     */
    private String mOrgId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so course choices are received only
        // between those two calls.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.fragment_create_enroll, null);
        etName = (EditText) view.findViewById(R.id.etName);
        etPhone = (EditText) view.findViewById(R.id.etPhone);
        tvCourse = (TextView) view.findViewById(R.id.tvCourse);
        ivCourse = (ImageView) view.findViewById(R.id.ivCourse);
        ivCourse.setOnClickListener(this);
        etMoney = (EditText) view.findViewById(R.id.etMoney);
        view.findViewById(R.id.llYear).setOnClickListener(this);
        tvYear = (TextView) view.findViewById(R.id.tvYear);
        tvMonth = (TextView) view.findViewById(R.id.tvMonth);
        tvMonth.setOnClickListener(this);
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        // Seeds the labels and mTime with today's date, so a submit without picking a date still
        // has one. Calendar.MONTH is zero-based, and setYearMonthAndDay adds one.
        setYearMonthAndDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        tvHour = (TextView) view.findViewById(R.id.tvHour);
        view.findViewById(R.id.btnSubmit).setOnClickListener(this);
        // getSerializable returns the value that EnrollActivity set with setSerializable, which is
        // the org id string.
        mOrgId = (String) getSerializable();
        // Shows the current time as two-digit 24-hour text, so 9:05 becomes "09:05", the same
        // format that onTimeSet writes.
        tvHour.setText(String.format(Locale.CHINA, "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
        tvHour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance(Locale.CHINA);
                TimePickerDialog dialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        tvHour.setText(String.format(Locale.CHINA, "%02d:%02d", hourOfDay, minute));
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                dialog.show();
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        // The year container and the month label open the same date picker, which starts at
        // today's date.
        if (R.id.llYear == v.getId() || R.id.tvMonth == v.getId()) {
            Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    setYearMonthAndDay(year, monthOfYear, dayOfMonth);
                }
            }, dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH));
            dialog.show();
        } else if (R.id.ivCourse == v.getId()) {
            Intent intent = new Intent(getActivity(), GenericActivity.class);
            Action action = new Action();
            // The Action carries the simple class name of ChoiceCourseFragment as its type and the
            // org id under the key OrgId. startActivity is used, so this screen gets the chosen
            // course only through onChoiceCourseEvent and not as an activity result.
            action.type = ChoiceCourseFragment.class.getSimpleName();
            action.put("OrgId", mOrgId);
            intent.putExtra("android.intent.extra.ACTION", action);
            intent.putExtra("android.intent.extra.TITLE_NAME", "选择课程");
            startActivity(intent);
        } else if (R.id.btnSubmit == v.getId()) {
            // The soft keyboard is closed before the checks, so it goes away even when a check
            // fails.
            Tools.closeSoftInputFromWindow(getActivity(), etName);
            String name = etName.getText().toString();
            // Fields are checked in the order name, phone, course, money. The first empty one
            // shows its toast and stops the submit. Only emptiness is checked, not format.
            if (TextUtils.isEmpty(name)) {
                Toast.makeText(getActivity(), "请输入姓名", Toast.LENGTH_SHORT).show();
                return;
            }

            String phone = etPhone.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                Toast.makeText(getActivity(), "请输入手机号", Toast.LENGTH_SHORT).show();
                return;
            }

            // The course id exists only as the tag set by onChoiceCourseEvent. Before a course is
            // chosen the tag is null, and TextUtils.isEmpty treats null as empty.
            String courseId = (String) tvCourse.getTag();
            if (TextUtils.isEmpty(courseId)) {
                Toast.makeText(getActivity(), "请选择课程", Toast.LENGTH_SHORT).show();
                return;
            }

            String money = etMoney.getText().toString();
            if (TextUtils.isEmpty(money)) {
                Toast.makeText(getActivity(), "请输入学费", Toast.LENGTH_SHORT).show();
                return;
            }

            //选择的时间
            String hour = tvHour.getText().toString();
            // Joins the date and the time with a space, giving year-MM-dd followed by " HH:mm",
            // for example a date then " 09:05".
            String tmpTime = this.mTime + " " + hour;

            doSubmit(name, phone, courseId, money, tmpTime);
        }

    }

    /**
     * Sets the year label, the MM/dd month label and mTime together. monthNumber is month + 1
     * because Calendar and DatePickerDialog give zero-based months. For example, month 2 and day 7
     * give the label "03/07" and an mTime ending in "-03-07".
     */
    private void setYearMonthAndDay(int year, int month, int day) {
        mTime = new StringBuffer();
        tvYear.setText(String.valueOf(year));
        mTime.append(String.valueOf(year));
        mTime.append("-");
        int monthNumber = month + 1;
        StringBuilder sMonth = new StringBuilder();
        if (monthNumber < 10) {
            sMonth.append("0");
            this.mTime.append("0");
        }
        sMonth.append(String.valueOf(monthNumber));
        sMonth.append("/");

        this.mTime.append(String.valueOf(monthNumber));
        this.mTime.append("-");

        if (day < 10) {
            sMonth.append("0");
            this.mTime.append("0");
        }
        sMonth.append(String.valueOf(day));
        this.mTime.append(String.valueOf(day));
        tvMonth.setText(sMonth);
    }

    /**
     * Shows a loading dialog, posts the five values as form parameters under the server's field
     * names, then maps the response status code to a toast. LinkedHashMap keeps the parameters in
     * insertion order.
     */
    private void doSubmit(String name, String phone, String courseId, String money, String time) {

        final Dialog mDialog = LoadingDialogUtil.createLoadingDialog(getActivity(), "提交中");
        mDialog.show();

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("name", name);
        params.put("mobile", phone);
        params.put("course_id", courseId);
        params.put("tuition_amount", money);
        params.put("pay_tuition_time", time);

        HttpManager.getInstance().doAsynPost("https://api.enroll-service.example/org_account/enrol_order", params, null, new HttpCallback() {
            @Override
            public void onFailure(Exception e) {
                // Both callbacks dismiss the loading dialog as their first step.
                mDialog.dismiss();
                Toast.makeText(getActivity(), "提交失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String result) throws Exception {
                mDialog.dismiss();
                Gson gson = new Gson();

                Response response = gson.fromJson(result, new TypeToken<Response>() {}.getType());
                String msg;
                // Status 0 means success, and 422 and 60003 each get their own message. Any other
                // code shows the generic failure toast.
                if (response.status_code == 0) {
                    msg = "提交成功";
                } else if (response.status_code == 422)  {
                    msg = "该手机号未注册";
                } else if (response.status_code == 60003) {
                    msg = "非机构账户无法访问";
                } else {
                    msg = "提交失败";
                }
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * MAIN thread mode makes the label update run on the UI thread, whatever thread posts the
     * event. The name is displayed, and the id goes into the tag that the submit reads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChoiceCourseEvent(ChoiceCourseEvent event) {
        tvCourse.setText(event.courseName);
        tvCourse.setTag(event.courseId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
