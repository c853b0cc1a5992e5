/*
 * Shows a four-tab order screen: a ViewPager of order-list pages under a row of tabs, opening on
 * the page named by the "type" string of the Action from getData. onCreateView builds the pages
 * and gives each its index as a string, which the list fragments read back as their order type.
 * The page whose index matches "type" is an OrderListLoadFragment; the other three are
 * OrderListFragment. Tapping a tab row only moves the pager. The page-change listener then
 * underlines and colors the selected tab and dims the rest, so the highlight follows the pager
 * whether the page changed by tap or by swipe.
 */
package com.telvara.module.mine;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvara.R;
import com.telvara.adapter.FragmentPagerAdapterImpl;
import com.telvara.manager.entity.Action;
import com.telvara.module.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class MyOrderFragment extends BaseFragment {

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent drops the layout_ attributes of the layout's root. The
        // returned view is attached later by the fragment container, not here.
        View rootView = inflater.inflate(R.layout.fragment_my_order, null);

        // Each tab has three views: a row that takes clicks, a label whose color marks selection,
        // and an underline that is shown only for the selected tab. All are final so the listeners
        // below can capture them.
        final ViewPager pager = (ViewPager) rootView.findViewById(R.id.pager);
        View rlWholeOrder = rootView.findViewById(R.id.rlWholeOrder);
        View rlAppointmentOrder = rootView.findViewById(R.id.rlAppointmentOrder);
        View rlHadEnrolled = rootView.findViewById(R.id.rlHadEnrolled);
        View rlRefundOrder = rootView.findViewById(R.id.rlRefundOrder);

        final TextView tvWholeOrder = (TextView) rootView.findViewById(R.id.tvWholeOrder);
        final TextView tvAppointmentOrder = (TextView) rootView.findViewById(R.id.tvAppointmentOrder);
        final TextView tvHadEnrolled = (TextView) rootView.findViewById(R.id.tvHadEnrolled);
        final TextView tvRefundOrder = (TextView) rootView.findViewById(R.id.tvRefundOrder);

        final View lineWholeOrder = rootView.findViewById(R.id.lineWholeOrder);
        final View lineAppointmentOrder = rootView.findViewById(R.id.lineAppointmentOrder);
        final View lineHadEnrolled = rootView.findViewById(R.id.lineHadEnrolled);
        final View lineRefundOrder = rootView.findViewById(R.id.lineRefundOrder);

        //设置pager
        List<BaseFragment> fragmentList = new ArrayList<BaseFragment>();

        // getData must hold an Action, and its "type" must be the text of a page index. The same
        // string picks which page is built as OrderListLoadFragment below and which page is opened
        // at the end of the method.
        String position = ((Action) getData()).getString("type");
        // Example: type "2" gives pages 0, 1 and 3 as OrderListFragment and page 2 as
        // OrderListLoadFragment. A type outside "0" to "3" matches no index, so all four pages are
        // OrderListFragment.
        for (int i = 0; i < 4; i++) {
            BaseFragment fragment;
            if (String.valueOf(i).equals(position)) {
                fragment = new OrderListLoadFragment();
            } else {
                fragment = new OrderListFragment();
            }
            // The index string "0" to "3" becomes the page's order type. The list fragments pass
            // it to DataManager.getOrderList and branch on it in showEmptyView.
            fragment.setData(String.valueOf(i));
            fragmentList.add(fragment);
        }

        // With four pages, a limit of 4 covers the at most three other pages. So every page stays
        // created after it is first built, and swiping back to it does not rebuild it.
        pager.setOffscreenPageLimit(4);
        pager.setAdapter(new FragmentPagerAdapterImpl(v(), fragmentList));
        // Only onPageSelected has a body. The other two callbacks are deliberately empty.
        pager.a(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int index) {
                // Each branch sets all four underlines and all four colors, so no tab keeps a
                // stale highlight. Unselected underlines are INVISIBLE rather than GONE, so they
                // keep their space and the tab row does not shift. An index outside 0 to 3 changes
                // nothing.
                if (index == 0) {
                    lineWholeOrder.setVisibility(View.VISIBLE);
                    lineAppointmentOrder.setVisibility(View.INVISIBLE);
                    lineHadEnrolled.setVisibility(View.INVISIBLE);
                    lineRefundOrder.setVisibility(View.INVISIBLE);

                    Resources resources = getResources();
                    tvWholeOrder.setTextColor(resources.getColor(R.color.text_color_category_filter_check));
                    tvAppointmentOrder.setTextColor(resources.getColor(R.color.text_color_category_filter_un_check));
                    tvHadEnrolled.setTextColor(resources.getColor(R.color.text_color_category_filter_un_check));
                    tvRefundOrder.setTextColor(resources.getColor(R.color.text_color_category_filter_un_check));

                } else if (index == 1) {
                    lineWholeOrder.setVisibility(View.INVISIBLE);
                    lineAppointmentOrder.setVisibility(View.VISIBLE);
                    lineHadEnrolled.setVisibility(View.INVISIBLE);
                    lineRefundOrder.setVisibility(View.INVISIBLE);

                    Resources resources = getResources();
                    tvWholeOrder.setTextColor(resources.getColor(R.color.text_color_category_filter_un_check));
                    tvAppointmentOrder.setTextColor(resources.getColor(R.color.text_color_category_filter_check));
                    tvHadEnrolled.setTextColor(resources.getColor(R.color.text_color_category_filter_un_check));
                    tvRefundOrder.setTextColor(resources.getColor(R.color.text_color_category_filter_un_check));

                } else if (index == 2) {
                    lineWholeOrder.setVisibility(View.INVISIBLE);
                    lineAppointmentOrder.setVisibility(View.INVISIBLE);
                    lineHadEnrolled.setVisibility(View.VISIBLE);
                    lineRefundOrder.setVisibility(View.INVISIBLE);

                    Resources resources = getResources();
                    tvWholeOrder.setTextColor(resources.getColor(R.color.text_color_category_filter_un_check));
                    tvAppointmentOrder.setTextColor(resources.getColor(R.color.text_color_category_filter_un_check));
                    tvHadEnrolled.setTextColor(resources.getColor(R.color.text_color_category_filter_check));
                    tvRefundOrder.setTextColor(resources.getColor(R.color.text_color_category_filter_un_check));

                } else if (index == 3) {
                    lineWholeOrder.setVisibility(View.INVISIBLE);
                    lineAppointmentOrder.setVisibility(View.INVISIBLE);
                    lineHadEnrolled.setVisibility(View.INVISIBLE);
                    lineRefundOrder.setVisibility(View.VISIBLE);

                    Resources resources = getResources();
                    tvWholeOrder.setTextColor(resources.getColor(R.color.text_color_category_filter_un_check));
                    tvAppointmentOrder.setTextColor(resources.getColor(R.color.text_color_category_filter_un_check));
                    tvHadEnrolled.setTextColor(resources.getColor(R.color.text_color_category_filter_un_check));
                    tvRefundOrder.setTextColor(resources.getColor(R.color.text_color_category_filter_check));

                }
            }
        });
        // The rows only call setCurrentItem. The visual state is left to onPageSelected, so taps
        // and swipes share one path.
        rlWholeOrder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pager.setCurrentItem(0);
            }
        });
        rlAppointmentOrder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pager.setCurrentItem(1);
            }
        });
        rlHadEnrolled.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pager.setCurrentItem(2);
            }
        });
        rlRefundOrder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pager.setCurrentItem(3);
            }
        });

        // This runs after the listener is attached, so a change of page here goes through
        // onPageSelected and highlights the starting tab. Integer.valueOf throws
        // NumberFormatException for a null or non-numeric type. Example: "3" opens the last page.
        // ViewPager clamps an index past the end, such as 7, to page 3.
        pager.setCurrentItem(Integer.valueOf(position));
        return rootView;

    }
}
