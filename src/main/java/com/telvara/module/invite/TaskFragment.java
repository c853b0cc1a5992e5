/*
 * Shows the task screen and marks the class task as done, either from stored flags or when an
 * event arrives. onCreateView registers the fragment with the default EventBus, wires two
 * invitation buttons that both open InvitationFragment in GenericActivity, and reads three stored
 * ints to choose between showing the completed mark and leaving tvClass tappable with a toast.
 * onRefreshTask switches to the completed mark when a FinishClockOutEvent arrives, and
 * onDestroyView unregisters, so events reach the fragment only while its view exists.
 */
package com.telvara.module.invite;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvara.R;
import com.telvara.manager.entity.Action;
import com.telvara.manager.event.FinishClockOutEvent;
import com.telvara.module.BaseFragment;
import com.telvara.module.GenericActivity;
import com.telvara.util.BKPrefUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 任务界面
 */
public class TaskFragment extends BaseFragment {
    /**
     * Kept as fields so onRefreshTask can reach them after onCreateView has returned.
     */
    private TextView tvClass;
    private ImageView ivTaskComplete;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Pairs with the unregister in onDestroyView; a recreated view registers again only after
        // the previous one has unregistered.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.fragment_task, null);
        tvClass = (TextView) view.findViewById(R.id.tvClass);
        ivTaskComplete = (ImageView) view.findViewById(R.id.ivTaskComplete);
        TextView tvInvitationResgin = (TextView) view.findViewById(R.id.tvInvitationResgin);
        TextView tvInvitationApply = (TextView) view.findViewById(R.id.tvInvitationApply);

        tvInvitationResgin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GenericActivity.class);
                Action action = new Action();
                action.type = InvitationFragment.class.getSimpleName();
                intent.putExtra("android.intent.extra.ACTION", action);
                intent.putExtra("android.intent.extra.TITLE_NAME", "邀请");
                startActivity(intent);
            }
        });
        // Both invitation buttons open the same screen with the same title.
        tvInvitationApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GenericActivity.class);
                Action action = new Action();
                action.type = InvitationFragment.class.getSimpleName();
                intent.putExtra("android.intent.extra.ACTION", action);
                intent.putExtra("android.intent.extra.TITLE_NAME", "邀请");
                startActivity(intent);
            }
        });

        int period = BKPrefUtil.getInt("period");
        int status = BKPrefUtil.getInt("certification_status");
        int is_pay_course = BKPrefUtil.getInt("is_pay_course");
        // All three must match: status 2, is_pay_course 1 and period 0. For example status 2,
        // is_pay_course 1 and period 1 keep tvClass visible with its toast.
        if (status == 2 && is_pay_course == 1 && period == 0) {
            tvClass.setVisibility(View.GONE);
            ivTaskComplete.setVisibility(View.VISIBLE);
        } else {
            tvClass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getActivity(), "快去首页领取～", Toast.LENGTH_SHORT).show();
                }
            });
        }
        return view;
    }

    /**
     * MAIN delivery lets the handler change views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshTask(FinishClockOutEvent event) {
        // tvClass and ivTaskComplete are set together in onCreateView, so this one check covers
        // both.
        if(tvClass!=null){
            tvClass.setVisibility(View.GONE);
            ivTaskComplete.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Events posted after this point no longer reach the fragment, whose views have just been
        // torn down.
        EventBus.getDefault().unregister(this);
    }
}
