/*
 * Student check-in screen with a course filter and a date filter at the top, and
 * CheckInManagerListFragment hosted in R.id.contentManager under the tag
 * "CheckInManagerListFragment". loadData fetches the course list. The first course and today's
 * date become the initial filters, placed in the child's Action under courseId and date. When the
 * user picks another date or course, the new value is written into that same Action object and the
 * child's reload is called, so the child's next load sees the current filters. That Action object
 * and the tag are the only state shared with the child.
 */
package com.telvara.module.mine;

import android.app.DatePickerDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavilio.ui.adapterview.ItemAdapter;
import com.quavilio.util.AppUtils;
import com.telvara.R;
import com.telvara.item.CourseFilterItem;
import com.telvara.manager.DataManager;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.CheckInManager;
import com.telvara.module.BaseFragment;
import com.telvara.module.BaseLoadFragment;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 学员签到
 */
public class CheckInManagerFragment extends BaseLoadFragment {

    @SuppressWarnings("unchecked")
    @Override
    protected View createContentView(Serializable data, LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_check_in_manager, null);
        // data is the course list from getCheckInManagerCourses.
        final ArrayList<CheckInManager.CheckInManagerCourse> courseList =
                (ArrayList<CheckInManager.CheckInManagerCourse>) data;

        final TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
        final TextView tvCourse = (TextView) view.findViewById(R.id.tvCourse);

        // 选择日期
        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(tvDate);
            }
        });
        // 选择课程
        tvCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCoursePopup(tvCourse, courseList);
            }
        });
        // 渲染默认课程到顶部
        CheckInManager.CheckInManagerCourse filterCourse = courseList.get(0);
        // The first course is the default filter, so courseList must contain at least one course.
        tvCourse.setText(filterCourse.courseName);

        // 渲染当前选中的日期
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The same string is shown in tvDate and sent to the child as its date filter.
        String currentDate = dateFormat.format(new Date());
        tvDate.setText(currentDate);

        CheckInManagerListFragment fragment = new CheckInManagerListFragment();
        Action action = new Action();
        // courseId and date are the keys CheckInManagerListFragment reads in both
        // createContentView and loadData.
        action.put("courseId", filterCourse.courseId);
        action.put("date", currentDate);
        fragment.setData(action);
        // The tag string here must match the one the date and course handlers use to find the
        // child again.
        v().a().a(R.id.contentManager, fragment, "CheckInManagerListFragment").h();
        return view;
    }

    @Override
    protected Serializable loadData(Serializable data) throws Exception {
        return DataManager.getCheckInManagerCourses();
    }

    @Override
    protected void addEmptyView(LinearLayout layout) {

    }

    // 显示日期选择器
    private void showDatePicker(final TextView tvDate) {
        // The calendar starts at now, so the dialog opens on today. The listener reuses the same
        // instance, and monthOfYear is zero-based, like Calendar.MONTH.
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(year, monthOfYear, dayOfMonth);
                String date = DateFormat.format("yyy-MM-dd", calendar).toString();
                tvDate.setText(date);
                // The child is found by its tag, its Action is modified in place, and it is
                // reloaded. The course filter stays as it was.
                BaseFragment fragment = (BaseFragment) v().a("CheckInManagerListFragment");
                ((Action) fragment.getData()).put("date", date);
                fragment.reload();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    // 显示课程列表
    private void showCoursePopup(final TextView tvCourse, ArrayList<CheckInManager.CheckInManagerCourse> courseList) {
        final PopupWindow popup = new PopupWindow(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.window_check_in_manager_course, null);
        popup.setContentView(view);
        // The popup is sized to the full screen dimensions from AppUtils.getScreenSize.
        popup.setWidth(AppUtils.getScreenSize()[0]);
        popup.setHeight(AppUtils.getScreenSize()[1]);
        // A background drawable is set together with focusable and outside-touchable, so a touch
        // outside the popup dismisses it.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        // The popup is anchored below the row that contains tvCourse.
        popup.showAsDropDown((View) tvCourse.getParent());
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.setItemAnimator(null);
        ItemAdapter adapter = new ItemAdapter(getActivity());

        if (courseList == null || courseList.isEmpty()) {
        } else {
            for (final CheckInManager.CheckInManagerCourse course : courseList) {
                // Each listener captures its own course. Selecting a course dismisses the popup,
                // updates the label, writes the courseId into the child's Action and reloads the
                // child, leaving the date unchanged.
                adapter.addItem(new CourseFilterItem(course, 0, new CourseFilterItem.OnCourseSelectListener() {
                    @Override
                    public void onCourseSelected() {
                        popup.dismiss();
                        tvCourse.setText(course.courseName);
                        BaseFragment fragment = (BaseFragment) CheckInManagerFragment.this.v()
                                .a("CheckInManagerListFragment");
                        ((Action) fragment.getData()).put("courseId", course.courseId);
                        fragment.reload();
                    }
                }));
            }
        }
        rv.setAdapter(adapter);
    }
}
