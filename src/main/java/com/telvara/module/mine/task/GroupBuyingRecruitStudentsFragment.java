/*
 * Hosts two RecruitStudentsEnrollFragment pages in a ViewPager under a two-tab header and keeps
 * the header in step with the pager. Page 0, the appointment tab, gets extra "2". Page 1, the
 * enroll tab, gets extra "1". Each child uses its extra as the list type it requests. Tapping a
 * header only calls setCurrentItem. The page-change listener then moves the underline and swaps
 * the checked and unchecked text colors.
 */
package com.telvara.module.mine.task;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvara.R;
import com.telvara.adapter.FragmentListAdapter;
import com.telvara.module.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼团-拉人凑团
 */
public class GroupBuyingRecruitStudentsFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_group_buying_recruit_students, null);

        final ViewPager pager = (ViewPager) v.findViewById(R.id.pager);
        final View rlAppointment = v.findViewById(R.id.rlAppointment);
        final View rlEnroll = v.findViewById(R.id.rlEnroll);
        final TextView tvAppointment = (TextView) v.findViewById(R.id.tvAppointment);
        final TextView tvEnroll = (TextView) v.findViewById(R.id.tvEnroll);
        final View lineAppointment = v.findViewById(R.id.lineAppointment);
        final View lineEnroll = v.findViewById(R.id.lineEnroll);

        List<BaseFragment> fragments = new ArrayList<>();
        RecruitStudentsEnrollFragment fragmentAppointment = new RecruitStudentsEnrollFragment();
        // The extra is the type string the child passes to getRecruitStudents, so swapping "2" and
        // "1" swaps which list each tab shows.
        fragmentAppointment.setExtra("2");
        RecruitStudentsEnrollFragment fragmentEnroll = new RecruitStudentsEnrollFragment();
        fragmentEnroll.setExtra("1");
        // Insertion order fixes the page indexes: fragmentAppointment is index 0 and
        // fragmentEnroll index 1, matching the position checks in onPageSelected.
        fragments.add(fragmentAppointment);
        fragments.add(fragmentEnroll);
        pager.setAdapter(new FragmentListAdapter(v(), fragments));
        pager.a(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only positions 0 and 1 exist. Each branch shows one underline and hides the
                // other with INVISIBLE, so the header keeps its layout, and the selected label
                // gets the check color.
                if (position == 0) {
                    lineAppointment.setVisibility(View.VISIBLE);
                    lineEnroll.setVisibility(View.INVISIBLE);
                    Resources res = getResources();
                    tvAppointment.setTextColor(res.getColor(R.color.text_color_category_filter_check));
                    tvEnroll.setTextColor(res.getColor(R.color.text_color_category_filter_un_check));
                } else if (position == 1) {
                    lineAppointment.setVisibility(View.INVISIBLE);
                    lineEnroll.setVisibility(View.VISIBLE);
                    Resources res = getResources();
                    tvAppointment.setTextColor(res.getColor(R.color.text_color_category_filter_un_check));
                    tvEnroll.setTextColor(res.getColor(R.color.text_color_category_filter_check));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Header taps change only the pager position; underline and colors are left to
        // onPageSelected.
        rlAppointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(0);
            }
        });
        rlEnroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(1);
            }
        });

        // Starts on page 0, the appointment tab.
        pager.setCurrentItem(0);

        return v;
    }


}
