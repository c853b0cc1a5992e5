/*
 * Hosts two tabs in a ViewPager, the enrolment form and the enrolment list, and gives both the org
 * id from the launching intent's extra. Tab taps and page swipes both go through showPage, which
 * keeps the underline views, the label colours and the pager's current item in step. The pager
 * adapter serves fragments straight from the fragments list, so tab positions follow the order
 * they are added: 0 is the form and 1 is the list.
 */
package com.telvara.module.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.telvara.BaseActivity;
import com.telvara.R;
import com.telvara.module.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class EnrollActivity extends BaseActivity {

    private View lineCreate;
    private View lineList;
    private TextView tvCreate;
    private TextView tvList;
    private ViewPager viewPager;

    /**
     * List order defines the pager positions: 0 is CreateEnrollFragment and 1 is
     * EnrollListFragment. showPage relies on this order.
     */
    private List<BaseFragment> fragments = new ArrayList<>();

    public static final String ORG_ID = "orgId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enroll);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvCreate = (TextView) findViewById(R.id.tvCreate);
        tvList = (TextView) findViewById(R.id.tvList);

        lineCreate = findViewById(R.id.lineCreate);
        lineList = findViewById(R.id.lineList);

        // Read from the extra named by ORG_ID, and handed to both fragments through
        // setSerializable before the adapter is set.
        String orgId = getIntent().getStringExtra(ORG_ID);


        viewPager = (ViewPager) findViewById(R.id.viewPager);
        CreateEnrollFragment createEnrollFragment = new CreateEnrollFragment();
        createEnrollFragment.setSerializable(orgId);
        fragments.add(createEnrollFragment);
        EnrollListFragment enrollListFragment = new EnrollListFragment();
        enrollListFragment.setSerializable(orgId);
        fragments.add(enrollListFragment);
        // The adapter is set after both fragments are in the list, so getCount is 2 from the
        // start.
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager()));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes update the tab styling. showPage also sets the current item, which is
                // already this position here.
                showPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tvCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(0);
            }
        });

        tvList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(1);
            }
        });

        // Starts on the form tab, so the underline and colours match the pager's first page.
        showPage(0);
    }

    /**
     * Any pos other than 0 is treated as the list tab. text_color_b marks the selected label and
     * text_color_c the other one.
     */
    private void showPage(int pos) {
        if (pos == 0) {
            lineCreate.setVisibility(View.VISIBLE);
            lineList.setVisibility(View.INVISIBLE);
            tvCreate.setTextColor(getResources().getColor(R.color.text_color_b));
            tvList.setTextColor(getResources().getColor(R.color.text_color_c));
            viewPager.setCurrentItem(0, true);
        } else {
            lineCreate.setVisibility(View.INVISIBLE);
            lineList.setVisibility(View.VISIBLE);
            tvCreate.setTextColor(getResources().getColor(R.color.text_color_c));
            tvList.setTextColor(getResources().getColor(R.color.text_color_b));
            viewPager.setCurrentItem(1, true);
        }
    }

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
