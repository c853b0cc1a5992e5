/*
 * Shows four switchable tabs for one course: a detail web page, an organization feature web page,
 * organization comments and course comments. onCreateView reads the CourseDetail from getData,
 * binds each tab's title text, underline and content pane, and gives each tab header its own click
 * listener. Every listener follows the same pattern. The chosen tab gets the highlight colour and
 * a visible underline, the others get the tag colour and an invisible underline, and only the
 * chosen content pane is shown. The detail page starts loading as soon as the view is built, while
 * each other tab fetches its content the first time it is selected.
 */
package com.telvara.module.study.course;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavilio.verticalslide.CustWebView;
import com.telvara.R;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.CourseDetail;
import com.telvara.module.BaseFragment;
import com.telvara.module.study.organization.OrgDetailCommentFragment;

/**
 * CourseDetailMainFragment places this fragment in its second container. Its only state is the
 * views and the CourseDetail captured when the view is created.
 */
public class CourseDetailFragment2 extends BaseFragment {

    /**
     * Content pane for the detail tab, loaded from course_index_url in onCreateView.
     */
    private CustWebView detailWebView;

    /**
     * Content pane for the feature tab; it stays blank until that tab is first tapped.
     */
    private CustWebView featureWebView;

    /**
     * Receives the organization comment fragment the first time the comment tab is tapped.
     */
    private FrameLayout commentFrame;

    /**
     * Receives the course comment fragment the first time the course comment tab is tapped.
     */
    private FrameLayout courseCommentFrame;

    /**
     * Supplies every tab: the two page URLs, the organization id and the course id. It is set in
     * onCreateView and read later by the click listeners.
     */
    private CourseDetail courseDetail;

    /**
     * Tab titles; the selected one uses text_color_a and the rest use text_color_tag.
     */
    private TextView detailText, featureText, commentText,courseCommentText;

    /**
     * Unselected underlines are INVISIBLE rather than GONE, so they keep their space and the
     * header row does not shift when the tab changes.
     */
    private View detailLine, featureLine, commentLine,courseCommentLine;

    public void reset() {

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // getData must hold a CourseDetail, because it is cast here and dereferenced when the
        // detail page loads at the end of this method.
        courseDetail = (CourseDetail) getData();

        View view = inflater.inflate(R.layout.fragment_course_detail_two, null);

        detailWebView = (CustWebView) view.findViewById(R.id.wbDetail);

        featureWebView = (CustWebView) view.findViewById(R.id.wbFeature);

        commentFrame = (FrameLayout) view.findViewById(R.id.flComment);

        courseCommentFrame = (FrameLayout)view.findViewById(R.id.flCourseComment);

        detailText = (TextView) view.findViewById(R.id.tvDetail);
        featureText = (TextView) view.findViewById(R.id.tvFeature);
        commentText = (TextView) view.findViewById(R.id.tvComment);
        courseCommentText = (TextView)view.findViewById(R.id.tvCourseComment);

        detailLine = view.findViewById(R.id.lineDetail);
        featureLine = view.findViewById(R.id.lineFeature);
        commentLine = view.findViewById(R.id.lineComment);
        courseCommentLine = view.findViewById(R.id.lineCourseComment);

        // Captured once as a final local so the anonymous listeners below can read colours from
        // it.
        final Resources resources = getResources();

        // The detail page was already loaded when the view was built, so this listener only
        // switches colours and visibility.
        view.findViewById(R.id.rlDetail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailText.setTextColor(resources.getColor(R.color.text_color_a));
                featureText.setTextColor(resources.getColor(R.color.text_color_tag));
                commentText.setTextColor(resources.getColor(R.color.text_color_tag));
                courseCommentText.setTextColor(resources.getColor(R.color.text_color_tag));
                detailLine.setVisibility(View.VISIBLE);
                featureLine.setVisibility(View.INVISIBLE);
                commentLine.setVisibility(View.INVISIBLE);
                courseCommentLine.setVisibility(View.INVISIBLE);
                // Content panes use GONE, so the one visible pane takes the whole shared area.
                detailWebView.setVisibility(View.VISIBLE);
                featureWebView.setVisibility(View.GONE);
                commentFrame.setVisibility(View.GONE);
                courseCommentFrame.setVisibility(View.GONE);
            }
        });

        view.findViewById(R.id.rlFeature).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailText.setTextColor(resources.getColor(R.color.text_color_tag));
                featureText.setTextColor(resources.getColor(R.color.text_color_a));
                commentText.setTextColor(resources.getColor(R.color.text_color_tag));
                courseCommentText.setTextColor(resources.getColor(R.color.text_color_tag));
                detailLine.setVisibility(View.INVISIBLE);
                featureLine.setVisibility(View.VISIBLE);
                commentLine.setVisibility(View.INVISIBLE);
                courseCommentLine.setVisibility(View.INVISIBLE);
                detailWebView.setVisibility(View.GONE);
                featureWebView.setVisibility(View.VISIBLE);
                commentFrame.setVisibility(View.GONE);
                courseCommentFrame.setVisibility(View.GONE);
                // Loads only on the first selection. After that, getUrl is non-empty and later
                // taps just show the page already there. For example, the first tap loads
                // org_feature_url and the second tap skips the load.
                if (TextUtils.isEmpty(featureWebView.getUrl())) {
                    featureWebView.loadUrl(courseDetail.org_feature_url);
                }
            }
        });

        view.findViewById(R.id.rlCourseComment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailText.setTextColor(resources.getColor(R.color.text_color_tag));
                featureText.setTextColor(resources.getColor(R.color.text_color_tag));
                commentText.setTextColor(resources.getColor(R.color.text_color_tag));
                courseCommentText.setTextColor(resources.getColor(R.color.text_color_a));
                detailLine.setVisibility(View.INVISIBLE);
                featureLine.setVisibility(View.INVISIBLE);
                commentLine.setVisibility(View.INVISIBLE);
                courseCommentLine.setVisibility(View.VISIBLE);

                detailWebView.setVisibility(View.GONE);
                featureWebView.setVisibility(View.GONE);
                commentFrame.setVisibility(View.GONE);
                courseCommentFrame.setVisibility(View.VISIBLE);

                FragmentManager fragmentManager = v();
                // The tag lookup stops a second fragment from being added on repeated taps, and
                // the one added on the first tap stays in place.
                Fragment courseCommentFragmnet = fragmentManager.findFragmentByTag("CourseCommentFragment");
                if (courseCommentFragmnet == null) {
                    OrgDetailCommentFragment commentFragment = new OrgDetailCommentFragment();
                    Action action = new Action();
                    // Same fragment class as the organization comment tab; the two differ only in
                    // the Action, here type 2 with course_id and there type 1 with orgId.
                    action.put("type","2");
                    action.put("course_id",courseDetail.courseId);
                    commentFragment.setData(action);
                    // The tag given here is the one looked up above, so later taps find this
                    // fragment.
                    fragmentManager.beginTransaction().a(R.id.flCourseComment, commentFragment, "CourseCommentFragment").h();
                }

            }
        });

        view.findViewById(R.id.rlComment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailText.setTextColor(resources.getColor(R.color.text_color_tag));
                featureText.setTextColor(resources.getColor(R.color.text_color_tag));
                commentText.setTextColor(resources.getColor(R.color.text_color_a));
                courseCommentText.setTextColor(resources.getColor(R.color.text_color_tag));
                detailLine.setVisibility(View.INVISIBLE);
                featureLine.setVisibility(View.INVISIBLE);
                commentLine.setVisibility(View.VISIBLE);
                courseCommentLine.setVisibility(View.INVISIBLE);
                detailWebView.setVisibility(View.GONE);
                featureWebView.setVisibility(View.GONE);
                commentFrame.setVisibility(View.VISIBLE);
                courseCommentFrame.setVisibility(View.GONE);

                FragmentManager fragmentManager = v();
                // A different tag from the course comment tab, so each tab keeps its own fragment
                // in its own container.
                Fragment commentFragment = fragmentManager.findFragmentByTag("OrgDetailCommentFragment");
                if (commentFragment == null) {
                    OrgDetailCommentFragment orgDetailCommentFragment = new OrgDetailCommentFragment();
                    Action action = new Action();
                    action.put("type","1");
                    action.put("orgId", courseDetail.org_summ_id);
                    orgDetailCommentFragment.setData(action);
                    fragmentManager.beginTransaction().a(R.id.flComment, orgDetailCommentFragment, "OrgDetailCommentFragment").h();
                }
            }
        });

        // The only eager load; the other three tabs fetch their content on first selection.
        detailWebView.loadUrl(courseDetail.course_index_url);

        return view;
    }

}
