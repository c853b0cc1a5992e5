/*
 * Loads one organization in the background and builds its detail screen. doBackgroundLoad fetches
 * the organization record and its first course page by id. onCreateViewCompletely fills the
 * header, cover banner and share button from that result. Two child pages, courses and
 * introduction, sit in a ViewPager, and showPage keeps the tab labels in step whether the change
 * comes from a tap or a swipe. The title bar views live in the host activity, and the app bar's
 * scroll offset fades them in as the header collapses.
 */
package com.telvara.module.study;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavilio.ui.HackyViewPager;
import com.quavilio.ui.MyViewPager;
import com.quavilio.util.Tools;
import com.telvara.R;
import com.telvara.adapter.BannerAdapter;
import com.telvara.manager.NetManager;
import com.telvara.manager.entity.OrgDetail;
import com.telvara.manager.entity.Share;
import com.telvara.module.BaseFragment;
import com.telvara.module.BaseLoadFragment;
import com.telvara.util.ShareDialog;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrgDetailFragment extends BaseLoadFragment {
    private TextView tvTitle;
    private HackyViewPager viewpager;
    private TextView tvCourseTab;
    private View lineCourse;
    private TextView tvIntroduceTab;
    private View lineIntroduce;
    /**
     * Pages backing MyFragmentPagerAdapter: index 0 is the course list, index 1 the introduction.
     */
    private List<BaseFragment> fragments;
    private View rlTitleBar;
    private ImageView ivBack;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The back button, title bar and title are found in the activity's layout, not in this
        // fragment's; the scroll listener below reads these fields.
        ivBack = (ImageView)getActivity().findViewById(R.id.icBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rlTitleBar = getActivity().findViewById(R.id.rlTitleBar);
        tvTitle = (TextView)getActivity().findViewById(R.id.tvTitle);
    }

    @Override
    protected View onCreateViewCompletely(Serializable result, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_org_detail, null);
        final ImageView ivShare = (ImageView) getActivity().findViewById(R.id.ivShare);

        AppBarLayout appbar = (AppBarLayout) view.findViewById(R.id.appbar);
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is zero when the app bar is fully expanded and negative as it
                // collapses, so its absolute value is the distance scrolled.
                int curScroll = Math.abs(verticalOffset);
                int totalScroll = appBarLayout.getTotalScrollRange();

                // Fully expanded hides the title bar background and title and sets the icon
                // drawables to level 0. Fully collapsed shows them at full strength with level
                // 10000, the top of the drawable level range.
                if (curScroll == 0) {
                    rlTitleBar.getBackground().setAlpha(0);
                    tvTitle.setAlpha(0);
                    ivShare.setImageLevel(0);
                    ivBack.setImageLevel(0);
                } else if (curScroll == totalScroll) {
                    rlTitleBar.getBackground().setAlpha(255);
                    tvTitle.setAlpha(1);
                    ivShare.setImageLevel(10000);
                    ivBack.setImageLevel(10000);
                } else{
                    // Between the two ends every value scales with the fraction scrolled, e.g. 150
                    // of 300 px gives f = 0.5, background alpha 127 and image level 5000.
                    float f = curScroll / (float)totalScroll;
                    rlTitleBar.getBackground().setAlpha((int)(255 * f));
                    tvTitle.setAlpha(f);
                    ivShare.setImageLevel((int) (10000 * f));
                    ivBack.setImageLevel((int) (10000 * f));
                }
            }
        });
        // result is the OrgDetail returned by doBackgroundLoad.
        final OrgDetail orgDetail = (OrgDetail) result;
        tvTitle.setText(orgDetail.name);

        SimpleDraweeView ivHead = (SimpleDraweeView) view.findViewById(R.id.ivHead);
        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        TextView tvDes = (TextView) view.findViewById(R.id.tvDes);

        Tools.setImage(ivHead, orgDetail.logo);
        tvName.setText(orgDetail.name);
        tvDes.setText(orgDetail.intro);
        init(view, orgDetail);

        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Share share = new Share();
                // Only non-empty fields overwrite the new Share, so a missing name, intro, logo or
                // share URL leaves that field as the Share class initializes it.
                if (!TextUtils.isEmpty(orgDetail.name)) {
                    share.title = orgDetail.name;
                }
                if (!TextUtils.isEmpty(orgDetail.intro)) {
                    share.content = orgDetail.intro;
                }
                if (!TextUtils.isEmpty(orgDetail.logo)) {
                    share.imageUrl = orgDetail.logo;
                }
                if (!TextUtils.isEmpty(orgDetail.org_share_url)) {
                    share.shareUrl = orgDetail.org_share_url;
                }
                ShareDialog shareDialog = new ShareDialog(getActivity(), share);
                shareDialog.show();
            }
        });


        viewpager = (HackyViewPager) view.findViewById(R.id.viewpager);
        fragments = new ArrayList<>();
        OrgDetailCourseFragment orgDetailCourseFragment = new OrgDetailCourseFragment();
        // The course page gets the whole OrgDetail, including the first course page preloaded in
        // doBackgroundLoad; the introduction page gets only the detail URL.
        orgDetailCourseFragment.setSerializable(orgDetail);
        fragments.add(orgDetailCourseFragment);
        OrgDetailIntroduceFragment orgDetailIntroduceFragment = new OrgDetailIntroduceFragment();
        orgDetailIntroduceFragment.setSerializable(orgDetail.org_detail_url);
        fragments.add(orgDetailIntroduceFragment);
        // The child fragment manager scopes the two pages to this fragment.
        viewpager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager()));
        tvCourseTab = (TextView) view.findViewById(R.id.tvCourseTab);
        lineCourse = view.findViewById(R.id.lineCourse);
        tvIntroduceTab = (TextView) view.findViewById(R.id.tvIntroduceTab);
        lineIntroduce = view.findViewById(R.id.lineIntroduce);
        ((View) tvCourseTab.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPage(0);
            }
        });
        ((View) tvIntroduceTab.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPage(1);
            }
        });

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes also go through showPage, so the tab colors and underline follow the
                // pager; its setCurrentItem call then targets the page already shown.
                if (position == 0) {
                    showPage(0);
                } else {
                    showPage(1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Marks the course tab as selected on first display.
        showPage(0);

        return view;
    }

    private void init(View view, OrgDetail orgDetail) {
        MyViewPager pagerPic = (MyViewPager) view.findViewById(R.id.pagerPic);
        final TextView tvPage = (TextView) view.findViewById(R.id.tvPage);
        // Without cover images the banner gets no adapter and the page counter keeps its layout
        // text.
        if (orgDetail.getCover() != null) {
            final int len = orgDetail.getCover().length;
            List<View> views = new ArrayList<>();
            for (String pic : orgDetail.getCover()) {
                View child = LayoutInflater.from(getActivity()).inflate(R.layout.item_banner, null);
                SimpleDraweeView iv_banner = (SimpleDraweeView) child.findViewById(R.id.banner_image);
                Tools.setImage(iv_banner,pic);
                views.add(child);
            }
            // The counter starts at the first image and shows a one-based position over the total,
            // e.g. the third of five covers reads 3/5.
            tvPage.setText("1/" + len);
            BannerAdapter adapter = new BannerAdapter(views, getActivity());
            pagerPic.setAdapter(adapter);
            pagerPic.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    StringBuffer page = new StringBuffer(String.valueOf(position + 1));
                    page.append("/");
                    page.append(String.valueOf(len));

                    tvPage.setText(page);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }


    /**
     * 切换tab页面
     *
     * @param pos
     */
    private void showPage(int pos) {
        // Index 0 selects the course tab and any other value selects the introduction tab. Each
        // branch shows one underline, hides the other, swaps the two text colors and scrolls the
        // pager with animation.
        if (pos == 0) {
            lineCourse.setVisibility(View.VISIBLE);
            lineIntroduce.setVisibility(View.INVISIBLE);
            tvCourseTab.setTextColor(getResources().getColor(R.color.text_color_a));
            tvIntroduceTab.setTextColor(getResources().getColor(R.color.text_color_b));

            viewpager.setCurrentItem(0, true);
        } else {
            lineCourse.setVisibility(View.INVISIBLE);
            lineIntroduce.setVisibility(View.VISIBLE);
            tvCourseTab.setTextColor(getResources().getColor(R.color.text_color_b));
            tvIntroduceTab.setTextColor(getResources().getColor(R.color.text_color_a));
            viewpager.setCurrentItem(1, true);
        }
    }

    @Override
    protected Serializable doBackgroundLoad(Serializable serializable) throws Exception {
        // The argument is the organization id string that OrgDetailActivity passes through
        // setSerializable.
        String orgId = (String) serializable;
        OrgDetail orgDetail = NetManager.getOrgDetail(orgId);
        // A failed course fetch is only logged, and the detail still loads with orgCourses as
        // getOrgDetail returned it. A failure in getOrgDetail itself propagates to the caller.
        try{
            orgDetail.orgCourses = NetManager.getOrgCourse(orgId, "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orgDetail;
    }

    @Override
    protected void onResultIsNull(LinearLayout parent) {

    }

    /**
     * Serves the prebuilt fragments list by position, so its count and order follow that list.
     */
    class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }
}
