/*
 * Shows a course's detail page in a web view and offers share and apply actions for it. The
 * OrgCourse comes from the Action returned by getSerializable. The share icon in the host
 * activity's title bar builds a Share from the course name, cover and share link, and the apply
 * button opens ApplyActivity with the org id, course id and name as the orgId, courseId and
 * courseName extras that ApplyActivity reads.
 */
package com.telvara.module.study;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvara.R;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.OrgCourse;
import com.telvara.manager.entity.Share;
import com.telvara.module.BaseFragment;
import com.telvara.util.ShareDialog;
import com.telvara.widgets.GenericWebView;

public class CourseDeatilFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_detail, null);

        // The share button belongs to the host activity's layout, so it is shown and wired from
        // here.
        ImageView ivRight = (ImageView) getActivity().findViewById(R.id.btnRight);
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setImageResource(R.drawable.btn_share_black);

        GenericWebView webView = (GenericWebView) view.findViewById(R.id.webView);
        TextView tvApply = (TextView) view.findViewById(R.id.tvApply);

        // Final so the click listeners can read it; the page is only loaded when a detail URL is
        // present.
        final OrgCourse orgCourse = (OrgCourse) ((Action) getSerializable()).get("OrgCourse");
        if (!TextUtils.isEmpty(orgCourse.course_detail_url)) {
            webView.loadUrl(orgCourse.course_detail_url, "1");
        }

        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Share share = new Share();
                // Empty fields are left unset on the Share; the course name serves as both title
                // and content.
                if (!TextUtils.isEmpty(orgCourse.name)) {
                    share.title = orgCourse.name;
                    share.content = orgCourse.name;
                }
                if (!TextUtils.isEmpty(orgCourse.cover)) {
                    share.imageUrl = orgCourse.cover;
                }
                if (!TextUtils.isEmpty(orgCourse.course_share_url)) {
                    share.shareUrl = orgCourse.course_share_url;
                }
                ShareDialog shareDialog = new ShareDialog(getActivity(), share);
                shareDialog.show();
            }
        });

        tvApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ApplyActivity.class);
                intent.putExtra("orgId", orgCourse.org_id);
                intent.putExtra("courseId", orgCourse.id);
                intent.putExtra("courseName", orgCourse.name);
                startActivity(intent);
            }
        });

        return view;
    }
}
