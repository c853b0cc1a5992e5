/*
 * Shows an organization's detail page and keeps its course section in step with the campus the
 * user picks. loadInBackground fetches the OrgDetail for the orgId argument and stamps that id on
 * it. createView registers with EventBus, builds the header, campus, intro, course and teacher
 * rows where their data is present, and wires the phone, message and share buttons. A CampusEvent
 * for a different campus updates orgDetail.recent_campus and calls loadCourses, which replaces
 * only the course rows in the adapter's list with those of the new campus. A PaySuccessEvent
 * closes the page, and the j() override unregisters from EventBus to pair with the register call
 * in createView.
 */
package com.telvara.module.study.organization;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quavilio.http.HttpCallback;
import com.quavilio.http.HttpManager;
import com.quavilio.ui.adapterview.ItemAdapter;
import com.quavilio.ui.adapterview.ListItem;
import com.telvara.R;
import com.telvara.item.CampusItem;
import com.telvara.item.CourseItem;
import com.telvara.item.MoreItem;
import com.telvara.item.OrgHeaderItem;
import com.telvara.item.OrgIntroItem;
import com.telvara.item.SectionTitleItem;
import com.telvara.item.DividerItem;
import com.telvara.item.TeacherItem;
import com.telvara.manager.DataManager;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.Campus;
import com.telvara.manager.entity.CourseBody;
import com.telvara.manager.entity.NewCourse;
import com.telvara.manager.entity.OrgDetail;
import com.telvara.manager.entity.Response;
import com.telvara.manager.entity.Share;
import com.telvara.manager.entity.Teacher;
import com.telvara.manager.event.CampusEvent;
import com.telvara.manager.event.PaySuccessEvent;
import com.telvara.module.BaseLoadFragment;
import com.telvara.util.DialogHelper;
import com.telvara.util.ShareDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrgDetailFragment extends BaseLoadFragment {
    public static final String ORG_ID = "orgId";
    /**
     * Kept after createView so loadCourses can edit the rows in place.
     */
    private ItemAdapter adapter;
    /**
     * The loaded detail. share() reads it later, and onCampusChanged changes it.
     */
    private OrgDetail orgDetail;

    @Override
    protected View createView(Serializable result, LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // Registering here lets the CampusEvent and PaySuccessEvent handlers below receive events.
        // The j() override unregisters.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.fragment_org_detail, null);
        orgDetail = (OrgDetail) result;
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(null);
        adapter = new ItemAdapter(getActivity());
        List<ListItem> listItems = new ArrayList<>();
        listItems.add(new OrgHeaderItem(orgDetail, 0));//标题
        if (orgDetail.recent_campus != null && !TextUtils.isEmpty(orgDetail.recent_campus.branch_school)) {//分校区
            // The campus is stamped with from = 1 and the organization id before it is wrapped in
            // its row.
            orgDetail.recent_campus.from = 1;
            orgDetail.recent_campus.org_id = orgDetail.id;
            listItems.add(new CampusItem(orgDetail.recent_campus, 1));
        }
        if (!TextUtils.isEmpty(orgDetail.album) || !TextUtils.isEmpty(orgDetail.intro)) {//机构相册和简介
            listItems.add(new DividerItem("", 5));
            listItems.add(new OrgIntroItem(orgDetail, 2));
        }
        // The course section is a title row with 0 as its first argument, the listed courses, and
        // a "more" row when the total course count is above 2. loadCourses finds and replaces
        // exactly these rows by that 0.
        if (orgDetail.banke_course_info != null && !(orgDetail.banke_course_info.isEmpty())) {//课程
            listItems.add(new SectionTitleItem(0, 7));
            for (NewCourse newCourse : orgDetail.banke_course_info) {
                listItems.add(new CourseItem(newCourse, 3));
            }
            if (orgDetail.banke_course_count > 2) {
                // The "more" row points at the recent campus id when a campus is known, and at the
                // organization id otherwise.
                listItems.add(new MoreItem(0, 6, orgDetail.recent_campus != null ? orgDetail.recent_campus.id : orgDetail.id));
            }
        }

        // The teacher section is marked by 1 on its title and "more" rows. loadCourses inserts new
        // course rows just above this title.
        if (orgDetail.banke_teacher_info != null && !(orgDetail.banke_teacher_info.isEmpty())) {//老师
            listItems.add(new SectionTitleItem(1, 7));
            for (Teacher teacher : orgDetail.banke_teacher_info) {
                listItems.add(new TeacherItem(teacher, 4));
            }
            if (orgDetail.banke_teacher_count > 2) {
                listItems.add(new MoreItem(1, 6, orgDetail.id));
            }
        }
        adapter.setItems(listItems);
        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.llPhone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = "";
                new AlertDialog.Builder(getActivity()).setMessage("是否拨打客服电话?")
                        .setNegativeButton("", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(phone));
                        a(intent);
                    }
                }).show();
            }
        });
        view.findViewById(R.id.llMessage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new MQIntentBuilder(getActivity()).build();
                a(intent);
            }
        });
        // The share button belongs to the host activity's layout, so it is made visible and
        // rebound each time this view is created.
        ImageButton btnRight = (ImageButton) getActivity().findViewById(R.id.btnRight);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setImageResource(R.drawable.btn_share_black);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the share dialog first, then reports the share through DataManager.
                share();
                DataManager.reportShare();
            }
        });

        return view;
    }

    /**
     * Builds the share text from orgDetail. The title uses short_name when it is set and name
     * otherwise, followed by max_reward_money inside fixed text. The content, built from
     * regist_money and max_reward_money, is added only when max_reward_money is non-empty;
     * otherwise the content stays empty. The image and link are set only when logo and
     * org_share_url are non-empty, so empty fields leave the Share object's own values.
     */
    private void share() {
        Share share = new Share();
        StringBuilder titleBuilder = new StringBuilder();
        StringBuilder contentBuilder = new StringBuilder();
        titleBuilder.append("");
        if (!TextUtils.isEmpty(orgDetail.short_name)) {
            titleBuilder.append(orgDetail.short_name);
        } else {
            titleBuilder.append(orgDetail.name);
        }
        titleBuilder.append("]学习，最高可获得").append(orgDetail.max_reward_money).append("元的学费返现");
        share.title = titleBuilder.toString();
        if (!TextUtils.isEmpty(orgDetail.max_reward_money)) {
            contentBuilder.append("");
            contentBuilder.append(orgDetail.regist_money);
            contentBuilder.append("元注册现金和");
            contentBuilder.append(orgDetail.max_reward_money);
            contentBuilder.append("");
        }
        share.content = contentBuilder.toString();
        if (!TextUtils.isEmpty(orgDetail.logo)) {
            share.imageUrl = orgDetail.logo;
        }
        if (!TextUtils.isEmpty(orgDetail.org_share_url)) {
            share.shareUrl = orgDetail.org_share_url;
        }
        new ShareDialog(getActivity(), share).show();
    }

    @Override
    protected void showEmpty(LinearLayout content_layout) {

    }

    @Override
    protected Serializable loadInBackground(Serializable argument) throws Exception {
        String orgId = ((Action) argument).getString(ORG_ID);
        OrgDetail orgDetail = DataManager.getOrgDetail(orgId);
        // The requested id is written onto the result so later code, such as the campus org_id and
        // the teacher "more" row, can read orgDetail.id.
        orgDetail.id = orgId;
        return orgDetail;
    }

    /**
     * Runs on the main thread. Only a campus id that differs from the current one has an effect,
     * so picking the same campus triggers no reload. This handler requires orgDetail.recent_campus
     * to be set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCampusChanged(CampusEvent event) {
        Campus campus = event.campus;
        if (!orgDetail.recent_campus.id.equals(campus.id)) {
            // Copies the new campus fields into the existing recent_campus object rather than
            // replacing it, so orgDetail keeps the same object.
            orgDetail.recent_campus.id = campus.id;
            orgDetail.recent_campus.branch_school = campus.branch_school;
            orgDetail.recent_campus.address = campus.address;
            orgDetail.recent_campus.tel_phone = campus.tel_phone;
            orgDetail.recent_campus.tel_phone2 = campus.tel_phone2;

            loadCourses(campus.id);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(PaySuccessEvent event) {
        finish();
    }

    /**
     * Fetches the first 2 courses of a campus while a loading dialog is shown, then rewrites the
     * course section in the adapter. The dialog is dismissed on both success and failure. A toast
     * appears on failure or when the campus has no courses.
     */
    private void loadCourses(final String campusId){
        final Dialog dialog = DialogHelper.createLoadingDialog(getActivity(), "");
        dialog.show();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("org_id", campusId);
        params.put("page", "1");
        params.put("count", "2");
        HttpManager.getInstance().request("http://client.api.courses.example/v1.8/org/org_course_info", params, null, new HttpCallback() {
            @Override
            public void onFailure(Exception e) {
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
                Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) throws Exception {
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
                if(adapter != null){
                    List<ListItem> list = adapter.getItems();
                    // Removes the course title (data 0), every CourseItem and the course "more"
                    // row (data 0), leaving the header, campus, intro and teacher rows in place.
                    // The iterator's own remove is used so the list can be changed while it is
                    // being walked.
                    Iterator<ListItem> iterator = list.iterator();
                    while (iterator.hasNext()){
                        ListItem item = iterator.next();
                        if(item instanceof SectionTitleItem && (((int) item.getData()) == 0)){
                            iterator.remove();
                        }
                        if(item instanceof CourseItem){
                            iterator.remove();
                        }
                        if(item instanceof MoreItem && (((int) item.getData()) == 0)){
                            iterator.remove();
                        }
                    }
                    Response<CourseBody> courseBodyResponse =
                            new Gson().fromJson(response, new TypeToken<Response<CourseBody>>(){}.getType());
                    // The campus has no courses. The old course rows are already gone, so the
                    // adapter only needs a refresh.
                    if(courseBodyResponse.data.course_info == null || courseBodyResponse.data.course_info.isEmpty()){
                        adapter.refresh();
                        Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                    }else{
                        int sectionIndex = -1;
                        int size = list.size();
                        // Finds the teacher title (data 1) so the new course section lands just
                        // above it, where the old one sat. Example: after removal, the list
                        // header, campus, divider, intro, teacher title, teacher, teacher gives
                        // sectionIndex 4.
                        for (int i = 0; i < size; i++) {
                            ListItem item = list.get(i);
                            if(item instanceof SectionTitleItem){
                                if(((int) item.getData()) == 1){
                                    sectionIndex = i;
                                }
                            }
                        }

                        // With no teacher section, the course rows are appended at the end.
                        if(sectionIndex == -1){
                            sectionIndex = size;
                        }

                        List<ListItem> courseItems = new ArrayList<>();
                        courseItems.add(new SectionTitleItem(0, 7));
                        for (NewCourse newCourse : courseBodyResponse.data.course_info) {
                            courseItems.add(new CourseItem(newCourse, 3));
                        }
                        // Uses the same threshold as createView: a "more" row appears only when
                        // the campus has more than 2 courses. Here it points at the campus id.
                        if(courseBodyResponse.data.course_count > 2){
                            courseItems.add(new MoreItem(0, 6, campusId));
                        }

                        adapter.addItems(sectionIndex, courseItems);
                    }
                }
            }
        });
    }

    /**
     * Calls the parent's j() first, then unregisters, matching the register call in createView.
     */
    @Override
    public void j() {
        super.j();
        EventBus.getDefault().unregister(this);
    }
}
