/*
 * Shows an organization's summary and collects a rated comment on it. loadData fetches an
 * Organization using the id stored in the Action under DEFAULT_KEY. onCreateContentView casts its
 * param to Organization and fills the header: logo, name, category label, average price, grade,
 * counts and tags. The host activity's tvRight view becomes the submit control. It requires four
 * non-zero ratings and non-empty text, then submitComment posts them with the organization and
 * course ids read from the Action.
 */
package com.telvara.module.study;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilio.http.HttpCallback;
import com.quavilio.http.HttpClient;
import com.quavilio.image.ImageUtil;
import com.telvara.R;
import com.telvara.manager.ApiService;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.Organization;
import com.telvara.manager.entity.Response;
import com.telvara.module.BaseLoadFragment;
import com.telvara.widgets.LineFlowLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class EditCommentFragment extends BaseLoadFragment {
    /**
     * The Action key under which the organization id is read, both in loadData and when the
     * comment is submitted.
     */
    public static final String DEFAULT_KEY = "";
    /**
     * The Action key for the course id sent with the comment.
     */
    public static final String COURSE_ID_KEY = "course_id";


    @Override
    protected View onCreateContentView(final Serializable param, LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        Organization org = (Organization) param;
        // The submit listener keeps this Action and reads both ids from it only at click time.
        final Action action = (Action) getParam();

        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_edit_comment, null);

        SimpleDraweeView ivIcon = (SimpleDraweeView) v.findViewById(R.id.ivIcon);
        TextView mName = (TextView) v.findViewById(R.id.tvName);
        TextView mLabel = (TextView) v.findViewById(R.id.tvLabel);
        TextView mPrice = (TextView) v.findViewById(R.id.tvPrice);
        RatingBar rb = (RatingBar) v.findViewById(R.id.rb);
        LineFlowLayout mLineFlowLayout = (LineFlowLayout) v.findViewById(R.id.lineFlowLayout);

        TextView mAppointment = (TextView) v.findViewById(R.id.tvAppointment);
        TextView mEnroll = (TextView) v.findViewById(R.id.tvEnroll);
        final RatingBar rbEnvironment = (RatingBar) v.findViewById(R.id.rbEnvironment);
        final RatingBar rbService = (RatingBar) v.findViewById(R.id.rbService);
        final RatingBar rbEffect = (RatingBar) v.findViewById(R.id.rbEffect);
        final RatingBar rbExpertise = (RatingBar) v.findViewById(R.id.rbExpertise);
        final EditText etContent = (EditText) v.findViewById(R.id.etContent);
        final TextView tvCount = (TextView) v.findViewById(R.id.tvCount);
        final TextView tvRight = (TextView) getActivity().findViewById(R.id.tvRight);


        ImageUtil.display(ivIcon, org.logo);
        mName.setText(org.short_name);

        if (!TextUtils.isEmpty(org.category_name)) {
            mLabel.setVisibility(View.VISIBLE);
            mLabel.setText(org.category_name);
        } else {
            mLabel.setVisibility(View.GONE);
        }

        // The price text is the rmb string resource followed by course_avg_price.
        mPrice.setText("" + getResources().getString(R.string.rmb) + "" + org.course_avg_price);
        rb.setRating((float) org.grade);
        // Concatenating with an empty string turns the counts into text, because setText with an
        // int would be treated as a string resource id.
        mAppointment.setText(org.enrol_count + "");
        mEnroll.setText(org.signup_count + "");

        // The tag row starts hidden and is shown only if at least one tag has a non-empty name.
        // For example, tags named "A" and "" display just "A", and a null or empty list leaves the
        // row hidden.
        mLineFlowLayout.setVisibility(View.GONE);
        ArrayList<Organization.OrgTag> tags = org.org_summary_tags;
        if (tags != null && !tags.isEmpty()) {
            List<String> txts = new ArrayList<String>();
            for (Organization.OrgTag org_tag : tags) {
                if (!TextUtils.isEmpty(org_tag.name)) {
                    txts.add(org_tag.name);
                }
            }
            if (!txts.isEmpty()) {
                mLineFlowLayout.setVisibility(View.VISIBLE);
                mLineFlowLayout.setText(txts);
            }
        }

        // tvRight belongs to the host activity, so this screen relies on the activity supplying
        // it.
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("");
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A rating of 0 counts as not given. The four bars are checked in order
                // (environment, service, effect, expertise), and the first zero stops submission
                // with its own toast.
                float envationmentGrade = rbEnvironment.getRating();
                if (envationmentGrade == 0) {
                    Toast.makeText(q(), "", Toast.LENGTH_SHORT).show();
                    return;
                }

                float serviceGrade = rbService.getRating();
                if (serviceGrade == 0) {
                    Toast.makeText(q(), "", Toast
                            .LENGTH_SHORT).show();
                    return;
                }

                float effectGrade = rbEffect.getRating();
                if (effectGrade == 0) {
                    Toast.makeText(q(), "", Toast.LENGTH_SHORT).show();
                    return;
                }

                float expertiseGrade = rbExpertise.getRating();
                if (expertiseGrade == 0) {
                    Toast.makeText(q(), "", Toast.LENGTH_SHORT).show();
                    return;
                }

                String content = etContent.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(q(), "内容不能为空", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                // The argument order matches submitComment's parameters: environment, then
                // expertise as grade_profession, then service, then effect. Reordering them would
                // send grades under the wrong keys.
                submitComment(action.getString(DEFAULT_KEY), action.getString(COURSE_ID_KEY), content,
                        envationmentGrade, expertiseGrade, serviceGrade, effectGrade);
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
                // Only displays the length against 50, e.g. "12/50"; input is not limited here.
                tvCount.setText(s.toString().length() + "/50");
            }
        });

        return v;
    }

    @Override
    protected Serializable loadData(Serializable param) throws Exception {
        // Here the param is an Action, while onCreateContentView treats its param as the loaded
        // Organization.
        Action action = (Action) param;
        String org_id = action.getString(DEFAULT_KEY);
        return ApiService.getOrganization(org_id);
    }

    @Override
    protected void setupErrorView(LinearLayout errorView) {

    }

    /**
     * Each float grade is sent via String.valueOf, so four stars go as "4.0" and three and a half
     * as "3.5".
     */
    private void submitComment(String org_id, String course_id, String comment_content, float
            grade_env, float grade_profession, float grade_service, float grade_effect) {
        String url = "https://api.study-app.example/v1.8/user/to_org_comment";

        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

        params.put("comment_content", comment_content);
        params.put("org_id", org_id);
        params.put("course_id", course_id);
        params.put("grade_env", String.valueOf(grade_env));
        params.put("grade_profession", String.valueOf(grade_profession));
        params.put("grade_service", String.valueOf(grade_service));
        params.put("grade_effect", String.valueOf(grade_effect));

        HttpClient.getInstance().post(url, params, null, new HttpCallback() {

            @Override
            public void onFailure(final Exception e) {
                Toast.makeText(q(), "", Toast
                        .LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onSuccess(String response) throws Exception {
                // An empty body is routed to onFailure with a NullPointerException so it reuses
                // the failure toast instead of being parsed.
                if (TextUtils.isEmpty(response)) {
                    onFailure(new NullPointerException());
                    return;
                }
                Gson gson = new Gson();
                Response rsp = gson.fromJson(response, new TypeToken<Response>() {}.getType());
                // A status_code of 0 shows a toast and closes the screen; any other code shows a
                // toast and leaves the form open for another try.
                if (rsp.status_code == 0) {
                    Toast.makeText(q(), "", Toast.LENGTH_SHORT)
                            .show();

                    finish();
                } else {
                    Toast.makeText(q(), "", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

}
