/*
 * Lets the user ask a teacher a question by picking a course on another screen and entering a
 * title and body, then posting all three to the server. onCreateView registers with EventBus,
 * inflates the form, wires the length counters and opens the category picker when the course row
 * is tapped. The picked category comes back as a CategoryEvent, and its id is stored in
 * courseView's tag. d turns the host activity's tvRight view into the submit control, which checks
 * the tag, title and content before submitAnswer posts them. j unregisters from EventBus, pairing
 * with the registration in onCreateView.
 */
package com.telvara.module.study;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilio.http.HttpCallback;
import com.quavilio.http.HttpClient;
import com.telvara.R;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.Category;
import com.telvara.manager.entity.Response;
import com.telvara.manager.event.CategoryEvent;
import com.telvara.module.BaseFragment;
import com.telvara.module.GenericActivity;
import com.telvara.module.study.course.CourseWholeCategoryFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AnswerTeacherFragment extends BaseFragment {
    /**
     * Holds the selected course's name as text and its category id as the view tag; the tag is the
     * only place the selection is kept.
     */
    private TextView courseView;
    private EditText titleInput;
    private EditText contentInput;

    @Override
    public void d(@Nullable Bundle savedInstanceState) {
        super.d(savedInstanceState);
        // tvRight is looked up in the host activity's view tree, not in this fragment's layout, so
        // the hosting activity must provide a view with that id.
        TextView tvRight = (TextView) getActivity().findViewById(R.id.tvRight);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("");
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is set only by onCategoryEvent, so before any category is picked it is
                // null; TextUtils.isEmpty treats null as empty and submission stops here.
                String classId = (String) courseView.getTag();
                if (TextUtils.isEmpty(classId)) {
                    Toast.makeText(getActivity(),
                            "", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                // The checks run in a fixed order (course, title, content) and each returns early,
                // so only the first missing field is reported.
                String title = titleInput.getText().toString();
                if (TextUtils.isEmpty(title)) {
                    Toast.makeText(getActivity(),
                            "", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                String content = contentInput.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(getActivity(),
                            "", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                submitAnswer(classId, title, content);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registering here means every onCreateView call must be matched by the unregister in j,
        // or EventBus keeps a reference to this fragment.
        EventBus.getDefault().register(this);
        View v = inflater.inflate(R.layout.fragment_answer_teacher, null);

        View rlCourse = v.findViewById(R.id.rlCourse);
        courseView = (TextView) v.findViewById(R.id.tvCourse);
        titleInput = (EditText) v.findViewById(R.id.etTitle);
        final TextView tvTitleLen = (TextView) v.findViewById(R.id.tvTitleLen);
        contentInput = (EditText) v.findViewById(R.id.etDes);
        final TextView tvContentLen = (TextView) v.findViewById(R.id.tvDesLen);

        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Only displays the current length against 18, e.g. five characters give "5/18";
                // nothing in this listener truncates or blocks longer input.
                tvTitleLen.setText(s.length() + "/18");
            }
        });
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Same display-only counter for the body, against 200, e.g. 37 characters show
                // "37/200".
                tvContentLen.setText(s.length() + "/200");
            }
        });

        rlCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GenericActivity.class);
                Action action = new Action();
                action.type = CourseWholeCategoryFragment.class.getSimpleName();
                // The picker's result does not return through this intent; it arrives later as a
                // CategoryEvent handled by onCategoryEvent.
                action.put("_from", "1");
                intent.putExtra("android.intent.extra.TITLE_NAME", "");
                intent.putExtra("android.intent.extra.ACTION", action);
                startActivity(intent);
            }
        });
        return v;
    }

    private void submitAnswer(String classId, String title, String content) {
        // LinkedHashMap keeps the parameters in insertion order: class_id, title, content.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("class_id", classId);
        params.put("title", title);
        params.put("content", content);

        String url = "";

        HttpClient.getInstance().post(url, params, null, new HttpCallback() {
            @Override
            public void onFailure(final Exception e) {
                Toast.makeText(getActivity(),
                        "", Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onSuccess(String response) throws Exception {
                Gson gson = new Gson();
                Response rsp = gson.fromJson(response, new TypeToken<Response>(){}.getType());
                // A status_code of 0 means success: a confirmation toast is shown and the screen
                // closes. Any other code shows the server's message, or a fixed fallback text when
                // the message is null or empty.
                if(rsp.status_code == 0) {
                    Toast.makeText(getActivity(), "发表成功，等待老师回复", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    String msg = rsp.message;
                    if(TextUtils.isEmpty(msg)) {
                        msg = "";
                    }
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Runs on the main thread so it can update views directly. The null check skips events that
     * arrive before onCreateView has set courseView, and the stored id is what the submit handler
     * later reads back from the tag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCategoryEvent(CategoryEvent event) {
        if(courseView != null) {
            Category category = event.category;
            courseView.setText(category.name);
            courseView.setTag(category.id);
        }
    }

    @Override
    public void j() {
        // Unregisters after the superclass call, balancing the register in onCreateView.
        super.j();
        EventBus.getDefault().unregister(this);
    }
}
