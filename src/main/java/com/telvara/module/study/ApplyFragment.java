/*
 * Runs course enrollment for the Course passed in the Action under COURSE_KEY, copying its id,
 * name, organization id and deposit into fields. Tapping the course image opens
 * ChoiceCourseFragment for the same organization; the new choice arrives as a CourseEvent, which
 * replaces the course and enables or disables the submit button. On submit, an optional referee
 * phone is validated, and the checkbox then chooses between createOrder, which creates a deposit
 * order and opens PaymentFragment, and enrollCourse, which sends a direct enrol request. A
 * RefreshEvent closes the screen, and the EventBus registration made when the view is built is
 * released in j.
 */
package com.telvara.module.study;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilio.http.HttpCallback;
import com.quavilio.http.HttpClient;
import com.telvara.R;
import com.telvara.manager.ApiService;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.Course;
import com.telvara.manager.entity.Order;
import com.telvara.manager.event.CourseEvent;
import com.telvara.manager.event.RefreshEvent;
import com.telvara.module.BaseLoadFragment;
import com.telvara.module.GenericActivity;
import com.telvara.module.ScholarshipPlanActivity;
import com.telvara.module.mine.ChoiceCourseFragment;
import com.telvara.util.LoadingDialog;
import com.telvara.util.SharedPrefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 *
 * 功能：
 * 报名界面
 */
public class ApplyFragment extends BaseLoadFragment implements View.OnClickListener{

    /**
     * Passed to MobclickAgent in K and L.
     */
    private static final String PAGE_NAME = "Apply";

    /**
     * 课程
     */
    public static final String COURSE_KEY = "course";

    private EditText et_recommend_phone;
    private TextView tv_phone;
    private Button btn_ok;
    private CheckBox cb_choice;
    private TextView tv_course;
    private ImageView iv_course;

    /**
     * Replaced by onCourseEvent; courseId, not this object, is what the submit handler checks.
     */
    private Course course;
    /**
     * 电话号码
     */
    private String mobile;
    private String courseId;
    /**
     * Set once from the initial Course; onCourseEvent does not change it, so a newly picked course
     * is still submitted with this organization id.
     */
    private String orgId;
    private String deposit;
    private String courseName;

    @Override
    protected View onCreateContentView(final Serializable param,
                     LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The load parameter is used only as a URL, handed to ScholarshipPlanActivity under "url"
        // by the rule link; the form data comes from getParam() instead.
        final String url = (String) param;
        EventBus.getDefault().register(this);
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_apply, null);
        et_recommend_phone = (EditText) v.findViewById(R.id.etRecommendPhone);
        tv_phone = (TextView) v.findViewById(R.id.tvPhone);
        btn_ok = (Button) v.findViewById(R.id.btnOk);
        iv_course = (ImageView) v.findViewById(R.id.ivCourse);
        tv_course = (TextView) v.findViewById(R.id.tvCourse);
        cb_choice = (CheckBox) v.findViewById(R.id.cbChoice);
        TextView tv_instruction = (TextView) v.findViewById(R.id.tvInstruction);
        Action action = (Action) getParam();
        // The Action must hold a Course under COURSE_KEY; its fields are copied here once, and
        // only courseId and course change later.
        course = (Course) action.get(COURSE_KEY);
        courseId = course.id;
        courseName = course.name;
        orgId = course.orgId;
        if(!TextUtils.isEmpty(courseName)){
            tv_course.setText(courseName);
        }
        deposit = course.deposit;
        // The stored mobile is both shown in tv_phone and compared against the referee number, so
        // a user cannot name themselves as referee.
        mobile = SharedPrefs.getString("mobile");
        // Html.fromHtml renders the deposit amount and the cashback phrase in red through font
        // tags; append adds this after any text tv_instruction already has.
        tv_instruction.append(Html.fromHtml("预付<font color='#FA4535'>"+deposit+"定金</font>，抢下报名后可获得<font color='#FA4535'>最高50%</font>返现名额"));

        iv_course.setOnClickListener(this);
        tv_phone.setText(mobile);

        // The checkbox only changes the button label; the choice it controls is read from
        // cb_choice at click time in onClick.
        cb_choice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    btn_ok.setText("获得50%返现名额");
                }else{
                    btn_ok.setText("");
                }
            }
        });
        btn_ok.setOnClickListener(this);

        TextView tv_rule = (TextView) v.findViewById(R.id.tvRule);
        tv_rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ScholarshipPlanActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);

            }
        });

        return v;
    }

    @Override
    protected Serializable loadData(Serializable param) throws Exception {
        return ApiService.getCourse();

    }

    @Override
    protected void setupErrorView(LinearLayout errorView) {

    }
    @Override
    public void onClick(View v) {
        // One listener serves both iv_course and btn_ok, told apart by view id.
        if (v.getId() == iv_course.getId()){
            Intent intent = new Intent(getActivity(), GenericActivity.class);
            Action action = new Action();
            action.type = ChoiceCourseFragment.class.getSimpleName();
            action.put("OrgId",orgId);
            intent.putExtra("android.intent.extra.ACTION", action);
            intent.putExtra("android.intent.extra.TITLE_NAME", "");
            startActivity(intent);
        } else if (v.getId() == btn_ok.getId()){
            // Without a course id no request is sent; only a toast is shown.
            if (TextUtils.isEmpty(courseId)){
                Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
            } else {

                String recommend_phone = et_recommend_phone.getText().toString();
                // The referee phone is optional. When given, it must be exactly 11 characters,
                // start with '1' and differ from the user's mobile. For example, a 10-character
                // entry fails the first check, and an 11-character entry starting with '2' fails
                // the second. Other characters are not checked.
                if (!TextUtils.isEmpty(recommend_phone)) {
                    if (recommend_phone.length() != 11) {
                        Toast.makeText(getActivity(), "请输入11位手机号", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (recommend_phone.charAt(0) != '1') {
                        Toast.makeText(getActivity(), "请输入有效的手机号", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (recommend_phone.equals(mobile)) {
                        Toast.makeText(getActivity(), "推荐人不能是自己", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // The checked path passes the stored mobile; the unchecked path has enrollCourse
                // read tv_phone, which was set to the same value in onCreateContentView.
                if (cb_choice.isChecked()){
                    createOrder(orgId, courseId, mobile, recommend_phone);
                }else {
                    enrollCourse();
                }
            }
        }
    }
    private void enrollCourse() {
        // The loading dialog is shown before the request, and each callback dismisses it.
        final Dialog dialog = LoadingDialog.create(getActivity(), "");
        dialog.show();
        String url = "https://api.study-app.example/v1.8/org/enrol";
        String pre_mobile = tv_phone.getText().toString();

        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("org_id", orgId);
        params.put("course_id", courseId);
        params.put("mobile", pre_mobile);
        String recommend_phone = et_recommend_phone.getText().toString();
        // referee_mobile is sent only when the field is non-empty, so the server never receives an
        // empty referee.
        if (!TextUtils.isEmpty(recommend_phone)) {
            params.put("referee_mobile", recommend_phone);
        }

        HttpClient.getInstance().post(url, params, null, new HttpCallback() {

            @Override
            public void onFailure(final Exception e) {
                // On failure the dialog is dismissed and no message is shown.
                if(dialog != null){
                    dialog.dismiss();

                }
            }

            @Override
            public void onSuccess(String response) throws Exception {
                if( dialog != null){
                    dialog.dismiss();
                }
                try {
                    JSONObject jo = new JSONObject(response);
                    // JSONObject.getString converts a numeric value to text, so both 0 and "0" in
                    // the response match here. Any other code shows the response's "message", with
                    // optString giving an empty string when it is absent. A parse exception is
                    // caught and ignored, leaving the screen open.
                    String status_code = jo.getString("status_code");
                    if ("0".equals(status_code)){
                    Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT)
                            .show();
                    finish();
                    } else {
                        Toast.makeText(getActivity(), jo.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception ex){

                }
            }
        });

    }

    private void createOrder(String orgId, String courseId, final String pre_mobile, String recommend_phone) {
        // Builds the same parameters as enrollCourse, but takes the mobile and referee phone as
        // arguments rather than reading them from the views.
        String url = "";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("org_id", orgId);
        params.put("course_id", courseId);
        params.put("mobile", pre_mobile);
        if (!TextUtils.isEmpty(recommend_phone)) {
            params.put("referee_mobile", recommend_phone);
        }

        final Dialog dialog = LoadingDialog.create(getActivity(), "");
        dialog.show();
        HttpClient.getInstance().post(url, params, null, new HttpCallback() {

            @Override
            public void onFailure(final Exception e) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onSuccess(String response) throws Exception {
                if (dialog != null) {
                    dialog.dismiss();
                }
                int status_code;
                JSONObject jo = new JSONObject(response);
                // getInt requires status_code to be present and convertible to an int; otherwise
                // it throws and the rest of onSuccess is skipped.
                status_code = jo.getInt("status_code");


                // On code 0 the "data" field is parsed into an Order with Gson and passed to
                // PaymentFragment under "Order". This screen stays open, and only a RefreshEvent
                // or another finish closes it. Codes 80000 and 80001 each show their own toast,
                // and any other code only dismisses the dialog.
                if (status_code == 0) {
                    String order_content = jo.getString("data");
                    Gson gson = new Gson();
                    Order order = gson.fromJson(order_content, new TypeToken<Order>() {}.getType());

                    Intent intent = new Intent(getActivity(), GenericActivity.class);
                    Action action = new Action();
                    action.type = PaymentFragment.class.getSimpleName();
                    action.put("Order", order);

                    intent.putExtra("android.intent.extra.TITLE_NAME", "");
                    intent.putExtra("android.intent.extra.ACTION", action);
                    startActivity(intent);
                } else if (status_code == 80000) {
                    Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                } else if (status_code == 80001) {
                    Toast.makeText(getActivity(), "报名全款已付", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Updates the label, courseId and course, but not orgId, courseName or deposit. The button is
     * enabled with the active background only when the new courseId is non-empty, and otherwise
     * greyed out and disabled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCourseEvent(CourseEvent event) {
        tv_course.setText(event.courseName);
        courseId = event.courseId;
        course = event.course;
        if (!TextUtils.isEmpty(courseId)){
            btn_ok.setBackgroundResource(R.drawable.login_button_select);
            btn_ok.setEnabled(true);
        }else {
            btn_ok.setBackgroundResource(R.drawable.login_button_gray_bg);
            btn_ok.setEnabled(false);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent event) {
        // Any RefreshEvent closes this screen, whatever its contents.
        finish();
    }

    /**
     * K and L each call the superclass first and then pass PAGE_NAME to MobclickAgent, a and b
     * respectively.
     */
    @Override
    public void K() {
        super.K();
        MobclickAgent.a(PAGE_NAME);
    }

    @Override
    public void L() {
        super.L();
        MobclickAgent.b(PAGE_NAME);
    }
    @Override
    public void j() {
        super.j();
        // Balances the EventBus registration made in onCreateContentView.
        EventBus.getDefault().unregister(this);
    }
}
