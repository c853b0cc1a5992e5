/*
 * Collects a returning student's organisation, campus and course, then submits them as user_type
 * 2. Each TextView opens ChoiceOldInfoFragment in GenericActivity with a type of 1, 2 or 3; types
 * 2 and 3 carry the children of the item picked one step above. Picks come back as
 * SelectedOrgEvent through EventBus and are stored as view tags, which hold the fragment's
 * selection state. Choosing a higher level clears the levels below it, so a campus needs an
 * organisation, a course needs a campus, and OK checks all three. On success the task posts
 * CloseActivityEvent, opens MainActivity and finishes this screen's activity.
 */
package com.telvara.module.identity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilio.http.HttpClient;
import com.quavilio.task.BaseTask;
import com.telvara.MainActivity;
import com.telvara.R;
import com.telvara.manager.DataManager;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.OrgCourse;
import com.telvara.manager.entity.PersonalInfoBody;
import com.telvara.manager.entity.Response;
import com.telvara.manager.event.CloseActivityEvent;
import com.telvara.manager.event.SelectedOrgEvent;
import com.telvara.module.BaseFragment;
import com.telvara.module.GenericActivity;
import com.telvara.util.ArgumentUtils;
import com.telvara.util.DialogHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OldStudentChoiceCourseFragment extends BaseFragment {


    /**
     * Each view holds the shown name and, in its tag, the picked OrgCourse, OrgCampus or
     * CourseInfo; a null tag means that level is not chosen.
     */
    private TextView orgView;
    private TextView campusView;
    private TextView courseView;
    /**
     * Kept so onDestroyView can cancel a submission that is still running.
     */
    private BaseTask<String, String, PersonalInfoBody> courseTask;

    @Nullable
    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered when the view is created and unregistered in onDestroyView, so events are
        // handled only while the TextViews exist.
        EventBus.getDefault().register(this);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_old_student_choice_course, null);
        orgView = (TextView) view.findViewById(R.id.tvOrg);
        campusView = (TextView) view.findViewById(R.id.tvCampus);
        courseView = (TextView) view.findViewById(R.id.tvCourse);
        Button okButton = (Button) view.findViewById(R.id.btnOK);

        orgView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GenericActivity.class);
                Action action = new Action();
                action.type = ChoiceOldInfoFragment.class.getSimpleName();
                // Type 1 carries no list, because the chooser loads organisations itself.
                action.put("type", 1);
                intent.putExtra("android.intent.extra.TITLE_NAME", "");
                intent.putExtra("android.intent.extra.ACTION", action);
                startActivity(intent);
            }

        });

        campusView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Campuses come from the chosen organisation, so without one only a toast is
                // shown.
                if (orgView.getTag() == null) {
                    Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getActivity(), GenericActivity.class);
                    Action action = new Action();
                    action.type = ChoiceOldInfoFragment.class.getSimpleName();
                    action.put("type", 2);
                    // The chooser lists the children_org_info of the organisation held in
                    // orgView's tag.
                    action.put("Object", ((OrgCourse) orgView.getTag()).children_org_info);
                    intent.putExtra("android.intent.extra.TITLE_NAME", "");
                    intent.putExtra("android.intent.extra.ACTION", action);
                    startActivity(intent);
                }
            }

        });

        courseView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Courses come from the chosen campus, so without one only a toast is shown.
                if (campusView.getTag() == null) {
                    Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getActivity(), GenericActivity.class);
                    Action action = new Action();
                    action.type = ChoiceOldInfoFragment.class.getSimpleName();
                    action.put("type", 3);
                    // The course_info of the campus held in campusView's tag becomes the type 3
                    // list.
                    action.put("Object", ((OrgCourse.OrgCampus) campusView.getTag()).course_info);
                    intent.putExtra("android.intent.extra.TITLE_NAME", "");
                    intent.putExtra("android.intent.extra.ACTION", action);
                    startActivity(intent);
                }
            }

        });

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Levels are checked top-down, so the toast refers to the highest level still
                // missing.
                if (orgView.getTag() == null) {
                    Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                } else if (campusView.getTag() == null) {
                    Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                } else if (courseView.getTag() == null) {
                    Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                } else {
                    OrgCourse.OrgCampus campus = (OrgCourse.OrgCampus) campusView.getTag();
                    OrgCourse.CourseInfo course = (OrgCourse.CourseInfo) courseView.getTag();
                    // The campus id is sent as the organisation id; the organisation itself is
                    // only needed to reach its campuses.
                    submitSelection(campus.id, course.id);
                }
            }
        });

        return view;
    }

    /**
     * The two ids go in as execute arguments, and runTask reads them back as string[0] and
     * string[1] in that order.
     */
    private void submitSelection(final String orgId, final String courseId) {
        courseTask = new BaseTask<String, String, PersonalInfoBody>(getActivity()) {

            Dialog dialog;

            @Override
            protected void onTaskStart(Object[] params) {
                super.onTaskStart(params);
                dialog = DialogHelper.createLoadingDialog((Context) params[0], "");
                dialog.show();
            }

            @Override
            protected PersonalInfoBody runTask(String... string) throws Exception {
                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                // The fields are posted in insertion order: user_type, then org_id, then
                // course_id.
                params.put("user_type", "2");
                // 1新账号 2老账号
                params.put("org_id", string[0]);
                params.put("course_id", string[1]);
                String result = HttpClient.getInstance().post("https://client.api.school.example/v1.7/user/user_type", params, null);
                Type type = new TypeToken<Response>() {
                }.getType();
                Response response = new Gson().fromJson(result, type);
                // A non-zero status_code or a null refreshed profile is thrown as an exception, so
                // runTask returns only a saved, non-null profile.
                if (response.status_code == 0) {
                    PersonalInfoBody info = DataManager.getPersonalInfo();
                    if (info != null) {
                        ArgumentUtils.savePersonalInfo(info);
                        return info;
                    } else {
                        throw new NullPointerException();
                    }
                } else {
                    throw new NullPointerException();
                }
            }

            @Override
            protected void onTaskSuccess(Object[] params, PersonalInfoBody result) {
                super.onTaskSuccess(params, result);
                dialog.dismiss();
                Context context = (Context) params[0];
                if (result != null) {
                    // Posted before MainActivity starts, so IdentityChoiceActivity, which
                    // subscribes to this event, finishes as well.
                    EventBus.getDefault().post(new CloseActivityEvent());

                    Intent intent = new Intent(context, MainActivity.class);
                    context.startActivity(intent);
                }
                ((Activity) context).finish();
            }

            @Override
            protected void onTaskError(Object[] params, Exception exce) {
                super.onTaskError(params, exce);
                dialog.dismiss();
                Context context = (Context) params[0];
                // A failed submission keeps the current selections, so the user can press OK
                // again.
                Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
            }

        };
        courseTask.execute(orgId, courseId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectionEvent(SelectedOrgEvent event) {
        if (event.org != null && orgView != null) {
            orgView.setText(event.org.name);
            orgView.setTag(event.org);
            campusView.setText("");
            campusView.setTag(null);
            courseView.setText("");
            courseView.setTag(null);
        } else {
            if (event.campus != null && campusView != null) {
                campusView.setText(event.campus.branch_school);
                campusView.setTag(event.campus);
                courseView.setText("");
                courseView.setTag(null);
            } else {
                if (event.course != null && courseView != null) {
                    courseView.setText(event.course.name);
                    courseView.setTag(event.course);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with the register in createView; a later createView registers again.
        EventBus.getDefault().unregister(this);

        // Cancels a submission still in flight and drops the reference, so a later call does
        // nothing more.
        if (courseTask != null) {
            courseTask.cancel(true);
            courseTask = null;
        }
    }
}
