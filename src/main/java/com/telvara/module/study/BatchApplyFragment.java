/*
 * Shows an installment order that is waiting for payment. loadData fetches the CourseBatchPlanInfo
 * for the orderId argument, and createView fills in the course and phone, lists the installment
 * details and starts a countdown to expiry. The payState field links the timer to the action
 * button: at 0 the button opens BatchPaymentFragment for the first installment's child order. Once
 * the countdown ends, or was already zero, payState becomes 1 and the button just closes the
 * screen. The agreement checkbox enables or disables that button. The fragment registers on
 * EventBus in createView, unregisters in onDestroy, and closes when a PaySuccessEvent arrives.
 */
package com.telvara.module.study;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavilio.util.AndroidUtils;
import com.quavilio.util.Preferences;
import com.quavilio.ui.adapterview.ItemAdapter;
import com.telvara.R;
import com.telvara.item.DetailGroupItem;
import com.telvara.item.DetailItem;
import com.telvara.manager.DataManager;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.CourseBatchPlanInfo;
import com.telvara.manager.event.PaySuccessEvent;
import com.telvara.module.BaseLoadFragment;
import com.telvara.module.GenericActivity;
import com.telvara.module.GenericWebFragment;
import com.nineoldandroids.a.l;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * DESCRIPTION:
 *     分期批次订单.
 */
public class BatchApplyFragment extends BaseLoadFragment{

    /**
     * At most one timer runs at a time: bindViews cancels any existing one before replacing it,
     * and onDestroy cancels it and sets the field to null.
     */
    private CountDownTimer countDownTimer;
    private TextView courseText;
    private TextView phoneText;
    private TextView agreementText;
    private LinearLayout instructionLayout;
    private TextView instructionText;
    private Button actionButton;
    /**
     * 0 while the order can be paid and 1 after it expires; the action button's click handler
     * reads it to choose between paying and closing.
     */
    private int payState = 0;
    private CheckBox agreeCheckBox;//同意相关协议

    private l animator;

    private CourseBatchPlanInfo batchPlan;

    @Override
    protected View createView(Serializable data, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_batch_apply, null);

        batchPlan = (CourseBatchPlanInfo) data;

        // This registration is matched by the unregister in onDestroy. It lets onPaymentEvent
        // receive the PaySuccessEvent that BatchPaymentFragment posts after a successful payment.
        EventBus.getDefault().register(this);

        // Takes over the host activity's back button so that leaving first asks for confirmation
        // through showLeaveDialog instead of closing at once.
        getActivity().findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLeaveDialog(v.getContext());
            }
        });

        bindViews(v, batchPlan);
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        recyclerView.setNestedScrollingEnabled(false);
        ItemAdapter itemAdapter = new ItemAdapter(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(null);//去掉加载动画

        int count = batchPlan.details.size();

        // Indices 0 to 3 each become a DetailItem. At index 4 all remaining entries go into one
        // DetailGroupItem and the loop stops. For 6 details this gives four DetailItems and one
        // group holding entries 4 and 5; with 4 or fewer there is no group.
        for(int i=0; i<count; i++){

            // 前四期单独显示，其余合并为一组
            if(i > 3){
                // subList is a view backed by the plan's list, running from i to the end.
                DetailGroupItem detailGroupItem = new DetailGroupItem(batchPlan.details.subList(i, count), 2);
                itemAdapter.add(detailGroupItem);
                break;
            }

            DetailItem item = new DetailItem(batchPlan.details.get(i), 1);
            itemAdapter.add(item);
        }

        recyclerView.setAdapter(itemAdapter);

        return v;
    }

    private void bindViews(View root, CourseBatchPlanInfo batchPlan) {
        final CourseBatchPlanInfo data = batchPlan;
        courseText = (TextView) root.findViewById(R.id.tvCourse);
        phoneText = (TextView) root.findViewById(R.id.tvPhone);
        actionButton = (Button) root.findViewById(R.id.btnAction);
        instructionText = (TextView) root.findViewById(R.id.tvInstruction);
        agreementText = (TextView) root.findViewById(R.id.tvAgreement);
        instructionLayout = (LinearLayout) root.findViewById(R.id.rlInstruction);

        courseText.setText(data.courseName);
        phoneText.setText(Preferences.getString("mobile"));
        agreeCheckBox = (CheckBox) root.findViewById(R.id.cbChoice);

        agreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        agreementText.getPaint().setAntiAlias(true);//抗锯齿

        // countdown is in seconds and is multiplied by 1000 for the timer. A value of zero or less
        // means the order has already expired, and the expired state is applied at once.
        if(data.countdown > 0){
            if(countDownTimer != null){
                countDownTimer.cancel();
            }

            countDownTimer = new CountDownTimer(data.countdown*1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("");
                    // Splits the remaining milliseconds into days, hours, minutes and seconds,
                    // subtracting each larger unit before dividing by the next. Only hours,
                    // minutes and seconds are printed, each padded to two digits. For example,
                    // 3725000 ms is 0 days, 1 hour, 2 minutes and 5 seconds, shown as 01:02:05.
                    long day = millisUntilFinished / (1000 * 60 * 60 * 24);
                    long hour = (millisUntilFinished - day * (1000 * 60 * 60 * 24))
                            / (1000 * 60 * 60);
                    long minute = (millisUntilFinished - day * (1000 * 60 * 60 * 24) - hour
                            * (1000 * 60 * 60))
                            / (1000 * 60);
                    long second = (millisUntilFinished - day * (1000 * 60 * 60 * 24)
                            - hour * (1000 * 60 * 60) - minute * (1000 * 60))
                            / 1000;

                    if (hour < 10) {
                        sb.append("0");
                    }
                    sb.append(hour).append(":");
                    if (minute < 10) {
                        sb.append("0");
                    }
                    sb.append(minute).append(":");
                    if (second < 10) {
                        sb.append("0");
                    }
                    sb.append(second);
                    instructionText.setText("此订单正在等待支付，请于24小时内进行付款 " + sb);
                }

                @Override
                public void onFinish() {
                    // The expired label and payState change together, so from then on the action
                    // button closes the screen instead of paying.
                    showOrderExpired();
                    payState = 1;
                }
            };

            countDownTimer.start();

        }else{
            showOrderExpired();
            payState = 1;
        }

        //选中状态
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The action button is usable only while the agreement is checked; unchecking
                // greys and disables it again.
                if (isChecked){
                    actionButton.setEnabled(true);
                    actionButton.setBackgroundResource(R.drawable.generic_sure_button_bg_selector);
                }else {
                    actionButton.setEnabled(false);
                    actionButton.setBackgroundResource(R.drawable.generic_sure_button_bg_gray_shape);

                }
            }
        });

        //点击分期订单协议跳到WebFragment
        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the agreement page in GenericActivity, which gets the fragment type and
                // the url through the Action extra.
                Intent intent = new Intent(getActivity(), GenericActivity.class);
                Action action = new Action();
                action.type = GenericWebFragment.class.getSimpleName();
                action.put("url", "http://client.api.course-app.example/v2.3/web/batchrule");
                intent.putExtra("android.intent.extra.ACTION", action);
                intent.putExtra("android.intent.extra.TITLE_NAME", "");
                startActivity(intent);

            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(payState == 0){
                    // Always pays the first entry in details, so the plan needs at least one
                    // detail. Type 1 becomes the payment screen's type argument.
                    String childOrderId = data.details.get(0).childOrderId;

                    openPayment(childOrderId, 1);
                }else{
                    finish();
                }
            }
        });
    }

    @Override
    protected Serializable loadData(Serializable data) throws Exception {
        // The orderId comes from the fragment's Action argument, not from the data parameter.
        Action action = (Action) getArgument();
        return DataManager.getBatchPlan(action.getString("orderId"));
    }

    @Override
    protected void setupLayout(LinearLayout layout) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (animator != null && animator.f()) {
            animator.b();
        }
    }

    /**
     * Starts GenericActivity hosting BatchPaymentFragment, which reads childOrderId and type from
     * this Action in its loadData.
     */
    public void openPayment(String childOrderId, int type){
        Intent intent = new Intent(getActivity(), GenericActivity.class);
        Action action = new Action();
        action.type = BatchPaymentFragment.class.getSimpleName();
        action.put("childOrderId", childOrderId);
        action.put("type", type);
        intent.putExtra("android.intent.extra.TITLE_NAME", "选择支付方式");
        intent.putExtra("android.intent.extra.ACTION", action);
        startActivity(intent);
    }

    public void showLeaveDialog(Context context){
        final Dialog dialog = new Dialog(context, R.style.generic_dialog);
        dialog.setContentView(R.layout.dialog_sys_tip);

        TextView msgText = (TextView) dialog.findViewById(R.id.tvMsg);
        TextView contentText = (TextView) dialog.findViewById(R.id.tvContent);
        TextView leftText = (TextView) dialog.findViewById(R.id.btnLeft);
        TextView rightText = (TextView) dialog.findViewById(R.id.btnRight);

        msgText.setText("确定稍后付款吗？");
        contentText.setText("您可以继续在我的分期课程中查看和支付哦~");
        leftText.setText("");
        rightText.setText("");

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        int[] size = AndroidUtils.getScreenSize();
        // The dialog width is 67 percent of the first value from getScreenSize, truncated to an
        // int; for example, 1080 gives 723.
        int width = (int) (size[0] * 0.67);

        params.width = width;
        // The attributes are applied before show, so the dialog opens at that width.
        window.setAttributes(params);
        dialog.show();

        leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The right button confirms leaving: it dismisses the dialog and closes the screen. The
        // left button only dismisses.
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Called when the timer finishes and when the loaded countdown is already zero or less; both
     * callers set payState to 1 right after.
     */
    public void showOrderExpired(){
        //显示倒数结束状态
        instructionText.setText("订单已经失效或关闭，请重新下单");
        instructionLayout.setVisibility(View.GONE);

        actionButton.setText("");
    }

    /**
     * Delivered on the main thread, so finishing the screen from here happens on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentEvent(PaySuccessEvent event) {
        finish();
    }
}
