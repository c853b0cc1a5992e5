/*
 * Builds the detail screen for recruiting people into a group buy and wires its three buttons. The
 * join button opens a group-buy detail screen in GenericActivity, keyed by the groupId stored in
 * SharedPrefs. The find-course button closes this screen and then asks for tab index 2. The
 * choose-organization button opens an organization list in GenericActivity. Navigation works
 * through an Action whose type is the target fragment's simple class name, passed as an intent
 * extra.
 */
package com.telvara.module.mine.task;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quavilio.util.PrefsUtil;
import com.telvara.R;
import com.telvara.manager.event.RefreshEvent;
import com.telvara.manager.event.TabSwitchEvent;
import com.telvara.manager.entity.Action;
import com.telvara.module.BaseFragment;
import com.telvara.module.GenericActivity;
import com.telvara.module.home.GroupBuyingDetailFragment;
import com.telvara.module.study.organization.OrganizationListFragment;
import com.telvara.util.SharedPrefs;

import org.greenrobot.eventbus.EventBus;

/**
 * 拼团-拉人凑团-详情
 */
public class GroupBuyingRecruitStudentsDetailFragment extends BaseFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_group_buying_recruit_students_detail, null);

        //参团
        Button btnEnrollCourse = (Button) v.findViewById(R.id.btnEnrollCourse);
        // The groupId is read twice: here to decide whether the button is live, and again inside
        // onClick. The id sent is therefore whatever is stored when the user taps, not when the
        // view was built.
        if (!TextUtils.isEmpty(SharedPrefs.getString("groupId"))) {
            btnEnrollCourse.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), GenericActivity.class);
                    intent.putExtra("android.intent.extra.TITLE_NAME", "开团详情");
                    Action action = new Action();
                    // GenericActivity learns which fragment to show from Action.type, and the
                    // group id travels as the "id" entry.
                    action.type = GroupBuyingDetailFragment.class.getSimpleName();
                    action.put("id", SharedPrefs.getString("groupId"));
                    intent.putExtra("android.intent.extra.ACTION", action);
                    startActivity(intent);
                }
            });
        } else {
            // With no stored groupId the button is disabled and grayed, and no click listener is
            // attached.
            btnEnrollCourse.setEnabled(false);
            btnEnrollCourse.setBackgroundResource(R.drawable.give_praise_button_gray_shape);
        }

        //找课程
        v.findViewById(R.id.btnCourse).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The steps run in order: the screen is finished, a RefreshEvent is posted, and
                // the TabSwitchEvent for tabIndex 2 is posted 500 ms later through the clicked
                // view, so it arrives after the refresh.
                finish();

                EventBus.getDefault().post(new RefreshEvent());
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TabSwitchEvent event = new TabSwitchEvent();
                        event.switchTab = true;
                        event.tabIndex = 2;
                        EventBus.getDefault().post(event);
                    }
                }, 500);
            }
        });

        //选机构
        v.findViewById(R.id.btnOrg).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cityCH = PrefsUtil.getString("location_city");
                System.out.println(cityCH);
                Intent intent = new Intent(getActivity(), GenericActivity.class);
                Action action = new Action();
                // This Action carries only the target type; no put() parameters are added.
                action.type = OrganizationListFragment.class.getSimpleName();
                intent.putExtra("android.intent.extra.TITLE_NAME", "机构推荐");
                intent.putExtra("android.intent.extra.ACTION", action);
                startActivity(intent);
            }
        });

        return v;
    }
}
