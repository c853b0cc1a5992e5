/*
 * Builds a screen for writing a comment on a course from the EditComment passed in the host's
 * Action extra, then posts it and hands off to a share screen. The comment's status drives every
 * branch: a status of 2 hides the rating bar and changes the hint, and at submit time a status of
 * 1 selects the organisation-comment endpoint and also sends the org id, course id and rating. Any
 * other status selects the course-comment endpoint. The submit click rejects empty text before
 * calling submitComment. On a zero status_code, the parsed SubmitComment is wrapped in an Action
 * for ShareGroupFragment and a GenericActivity is started with it. A RefreshTaskFragment event is
 * then broadcast and this activity is closed.
 */
package com.telvara.module.study;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilio.http.HttpCallback;
import com.quavilio.http.HttpClient;
import com.quavilio.image.ImageUtils;
import com.telvara.R;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.EditComment;
import com.telvara.manager.entity.RefreshTaskFragment;
import com.telvara.manager.entity.Response;
import com.telvara.manager.entity.SubmitComment;
import com.telvara.module.BaseFragment;
import com.telvara.module.GenericActivity;
import com.telvara.module.invite.ShareGroupFragment;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;

public class EditCourseCommentFragment extends BaseFragment {

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout params of the XML root element are not
        // applied; the returned root is attached by the caller.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_edit_course_comment, null);
        final SimpleDraweeView ivIcon = (SimpleDraweeView) root.findViewById(R.id.ivIcon);
        TextView tvOrgName = (TextView) root.findViewById(R.id.tvOrgName);
        TextView tvCourseName = (TextView) root.findViewById(R.id.tvCourseName);
        View llBar = root.findViewById(R.id.llBar);
        final RatingBar rbComment = (RatingBar) root.findViewById(R.id.rbComment);
        final EditText etContent = (EditText) root.findViewById(R.id.etContent);
        final TextView tvCount = (TextView) root.findViewById(R.id.tvCount);
        Button btnSubmit = (Button) root.findViewById(R.id.btnSubmit);

        // The extra must be an Action whose "data" entry is an EditComment; either cast throws
        // ClassCastException otherwise.
        Action action = (Action) getExtraData();
        final EditComment comment = (EditComment) action.get("data");

        tvOrgName.setText(comment.orgName);
        tvCourseName.setText(comment.courseName);
        ImageUtils.display(ivIcon, comment.logo);
        // Only status 2 hides the rating bar; every other value leaves it visible.
        if (comment.status == 2) {
            etContent.setHint("写下你的课程心得来帮助其他小伙伴~");
            llBar.setVisibility(View.GONE);
        } else {
            etContent.setHint("写下机构评价和课程收获来帮助其他小伙伴~");
            llBar.setVisibility(View.VISIBLE);
        }

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = etContent.getText().toString();
                // isEmpty only rejects zero-length text, so content made only of spaces still
                // passes and is submitted.
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(getContext(), "内容不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // The rating is read at click time for every status, but submitComment only
                    // sends it when status is 1.
                    float rate = rbComment.getRating();
                    submitComment(comment, content, rate);
                }
            }
        });

        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String word = s.toString();
                int len = word.length();
                // Shows the current length against 500, e.g. 12 characters gives "12/500"; this
                // listener only reports the count and does not limit input.
                tvCount.setText(len + "/500");
            }
        });

        return root;
    }

    /**
     * Picks the endpoint and parameters from comment.status, posts them, and on a parsed success
     * opens the share screen and finishes this activity.
     */
    private void submitComment(final EditComment comment, String content, float rate) {

        String url;
        // LinkedHashMap keeps the parameters in the order they are put.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("content", content);
        if (comment.status == 1) {
            url = "http://api.lessons.example/v1.5/course/share_org_comment";
            params.put("org_id", comment.orgId);
            params.put("course_id", comment.courseId);
            // The float rating is sent as text, e.g. four stars gives "4.0" and three and a half
            // gives "3.5".
            params.put("pingfen", String.valueOf(rate));
        } else {
            url = "http://api.lessons.example/v1.5/course/share_course_comment";
            params.put("", comment.courseId);
        }
        HttpClient.getInstance().post(url, params, null, new HttpCallback() {
            @Override
            public void onFailure(Exception e) {
                Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String jsonStr) throws Exception {
                // An empty response body is routed through this callback's own onFailure, so it
                // gets the same toast as a network failure.
                if (TextUtils.isEmpty(jsonStr)) {
                    onFailure(new NullPointerException());
                } else {
                    // The anonymous TypeToken subclass keeps the generic type so Gson can fill
                    // response.data as a SubmitComment.
                    Response<SubmitComment> response = new Gson().fromJson(jsonStr, new TypeToken<Response<SubmitComment>>() {
                    }.getType());
                    // A status_code of 0 is the only value treated as success; any other code just
                    // shows a toast.
                    if (response.status_code == 0) {
                        Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
                        SubmitComment share = response.data;
                        // The submitting comment's status is copied onto the payload handed to the
                        // share screen.
                        share.status = comment.status;
                        Intent intent = new Intent(getActivity(), GenericActivity.class);
                        Action action = new Action();
                        // The target fragment is identified by ShareGroupFragment's simple class
                        // name, and the payload travels under the "data" key.
                        action.type = ShareGroupFragment.class.getSimpleName();
                        action.put("data", share);
                        if (comment.status == 1) {
                            intent.putExtra("android.intent.extra.TITLE_NAME", "");
                        } else {
                            intent.putExtra("android.intent.extra.TITLE_NAME", "");
                        }
                        intent.putExtra("android.intent.extra.ACTION", action);
                        startActivity(intent);
                        // The refresh event is posted before this activity finishes, so
                        // subscribers are notified even though this screen is closing.
                        EventBus.getDefault().post(new RefreshTaskFragment());
                        finishActivity();
                    } else {
                        Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
