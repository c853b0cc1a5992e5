/*
 * Draws a fifteen-slot check-in red packet track from a RedPacketPhase carried in the fragment's
 * Action, and turns taps on the slots into server calls and dialogs. onCreateView reads the phase
 * and hands it to bindPhase. bindPhase maps tasks to slots by list position and calls bindTask for
 * each, fills treasure-box labels on the fifth, tenth and fifteenth slots, then colours connector
 * lines up to the current day. bindTask chooses each slot's look and click handler by comparing
 * CurrentDay with seqNo and status. Taps lead to loadTodayTask (which opens a progress or
 * completed sheet), to useCard (which spends a make-up card and rebinds the slot), or to info
 * dialogs. From the progress sheet, beginTask asks the server to start the task and routes by
 * taskType to a share dialog or another screen; phase and loadingDialog are shared across all of
 * these.
 */
package com.telvara.module.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilio.net.HttpCallback;
import com.quavilio.net.HttpManager;
import com.quavilio.util.Tools;
import com.telvara.R;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.CompleteTaskInfo;
import com.telvara.manager.entity.RedPacketPhase;
import com.telvara.manager.entity.RedPacketTask;
import com.telvara.manager.entity.Response;
import com.telvara.manager.entity.Share;
import com.telvara.manager.event.CardUsedEvent;
import com.telvara.module.BaseFragment;
import com.telvara.module.GenericActivity;
import com.telvara.module.study.EditOrgAndCourseCommentFragment;
import com.telvara.util.ArgumentUtils;
import com.telvara.util.LoadingDialogUtil;
import com.telvara.util.ShareDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * <p>文件描述：签到红包<p>
 */
public class RedPacketsFragment extends BaseFragment {

    /**
     * Inflated once in onCreateView; bindPhase finds every slot view through it, so bindPhase may
     * only run after onCreateView has returned a view.
     */
    private View rootView;
    /**
     * Spinner shared by loadTodayTask and useCard, each of which replaces it with a new one;
     * onDestroy dismisses whichever is still showing. beginTask keeps its own local spinner and
     * never touches this field.
     */
    private Dialog loadingDialog;
    /**
     * Phase currently on screen; bindTask reads CurrentDay and cardCount from it, and useCard
     * decrements cardCount after a card is spent.
     */
    private RedPacketPhase phase;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout params are not resolved against
        // the container.
        rootView = inflater.inflate(R.layout.fragment_red_packets, null);
        // The phase is looked up under the key "RedPacketPhase"; when it is absent, no binding
        // happens and the slots keep the look defined in the layout.
        Action action = (Action) getSerializable();
        phase = (RedPacketPhase) action.get("RedPacketPhase");
        if (phase != null) {
            bindPhase(phase);
        }
        return rootView;
    }

    /**
     * Public so a newer phase can be bound onto the same views. It stores the phase first because
     * bindTask reads CurrentDay and cardCount from the field rather than from the argument.
     */
    public void bindPhase(RedPacketPhase data) {
        this.phase = data;
        // Each slot has a container, an amount label and a status label. Most slots also have a
        // connector line image, but slots five, six and fifteen do not; the two ovals are lit in
        // their place by the switch at the end.
        View rlOne = rootView.findViewById(R.id.rlOne);
        TextView tvOneMoney = (TextView) rootView.findViewById(R.id.tvOneMoney);
        ImageView ivOneLine = (ImageView) rootView.findViewById(R.id.ivOneLine);
        TextView tvOneStatus = (TextView) rootView.findViewById(R.id.tvOneStatus);
        View rlTwo = rootView.findViewById(R.id.rlTwo);
        TextView tvTwoMoney = (TextView) rootView.findViewById(R.id.tvTwoMoney);
        ImageView ivTwoLine = (ImageView) rootView.findViewById(R.id.ivTwoLine);
        TextView tvTwoStatus = (TextView) rootView.findViewById(R.id.tvTwoStatus);
        View rlThree = rootView.findViewById(R.id.rlThree);
        TextView tvThreeMoney = (TextView) rootView.findViewById(R.id.tvThreeMoney);
        ImageView ivThreeLine = (ImageView) rootView.findViewById(R.id.ivThreeLine);
        TextView tvThreeStatus = (TextView) rootView.findViewById(R.id.tvThreeStatus);
        View rlFour = rootView.findViewById(R.id.rlFour);
        TextView tvFourMoney = (TextView) rootView.findViewById(R.id.tvFourMoney);
        ImageView ivFourLine = (ImageView) rootView.findViewById(R.id.ivFourLine);
        TextView tvFourStatus = (TextView) rootView.findViewById(R.id.tvFourStatus);
        View rlFive = rootView.findViewById(R.id.rlFive);
        TextView tvFiveMoney = (TextView) rootView.findViewById(R.id.tvFiveMoney);
        TextView tvFiveStatus = (TextView) rootView.findViewById(R.id.tvFiveStatus);
        View rlSix = rootView.findViewById(R.id.rlSix);
        TextView tvSixMoney = (TextView) rootView.findViewById(R.id.tvSixMoney);
        TextView tvSixStatus = (TextView) rootView.findViewById(R.id.tvSixStatus);
        View rlSeven = rootView.findViewById(R.id.rlSeven);
        TextView tvSevenMoney = (TextView) rootView.findViewById(R.id.tvSevenMoney);
        ImageView ivSevenLine = (ImageView) rootView.findViewById(R.id.ivSevenLine);
        TextView tvSevenStatus = (TextView) rootView.findViewById(R.id.tvSevenStatus);
        View rlEight = rootView.findViewById(R.id.rlEight);
        TextView tvEightMoney = (TextView) rootView.findViewById(R.id.tvEightMoney);
        ImageView ivEightLine = (ImageView) rootView.findViewById(R.id.ivEightLine);
        TextView tvEightStatus = (TextView) rootView.findViewById(R.id.tvEightStatus);
        View rlNine = rootView.findViewById(R.id.rlNine);
        TextView tvNineMoney = (TextView) rootView.findViewById(R.id.tvNineMoney);
        ImageView ivNineLine = (ImageView) rootView.findViewById(R.id.ivNineLine);
        TextView tvNineStatus = (TextView) rootView.findViewById(R.id.tvNineStatus);
        View rlTen = rootView.findViewById(R.id.rlTen);
        TextView tvTenMoney = (TextView) rootView.findViewById(R.id.tvTenMoney);
        ImageView ivTenLine = (ImageView) rootView.findViewById(R.id.ivTenLine);
        TextView tvTenStatus = (TextView) rootView.findViewById(R.id.tvTenStatus);
        View rlEleven = rootView.findViewById(R.id.rlEleven);
        TextView tvElevenMoney = (TextView) rootView.findViewById(R.id.tvElevenMoney);
        ImageView ivElevenLine = (ImageView) rootView.findViewById(R.id.ivElevenLine);
        TextView tvElevenStatus = (TextView) rootView.findViewById(R.id.tvElevenStatus);
        View rlTwelve = rootView.findViewById(R.id.rlTwelve);
        TextView tvTwelveMoney = (TextView) rootView.findViewById(R.id.tvTwelveMoney);
        ImageView ivTwelveLine = (ImageView) rootView.findViewById(R.id.ivTwelveLine);
        TextView tvTwelveStatus = (TextView) rootView.findViewById(R.id.tvTwelveStatus);
        View rlThirteen = rootView.findViewById(R.id.rlThirteen);
        TextView tvThirteenMoney = (TextView) rootView.findViewById(R.id.tvThirteenMoney);
        ImageView ivThirteenLine = (ImageView) rootView.findViewById(R.id.ivThirteenLine);
        TextView tvThirteenStatus = (TextView) rootView.findViewById(R.id.tvThirteenStatus);
        View rlFourteen = rootView.findViewById(R.id.rlFourteen);
        TextView tvFourteenMoney = (TextView) rootView.findViewById(R.id.tvFourteenMoney);
        ImageView ivFourteenLine = (ImageView) rootView.findViewById(R.id.ivFourteenLine);
        TextView tvFourteenStatus = (TextView) rootView.findViewById(R.id.tvFourteenStatus);
        View rlFifteen = rootView.findViewById(R.id.rlFifteen);
        TextView tvFifteenMoney = (TextView) rootView.findViewById(R.id.tvFifteenMoney);
        TextView tvFifteenStatus = (TextView) rootView.findViewById(R.id.tvFifteenStatus);

        // Ovals that are lit once the day passes the first and second row ends; see the switch
        // below.
        ImageView ivOvalOne = (ImageView) rootView.findViewById(R.id.ivOvalOne);
        ImageView ivOvalTwo = (ImageView) rootView.findViewById(R.id.ivOvalTwo);

        // Labels for the treasure boxes that belong to the fifth, tenth and fifteenth tasks.
        final TextView tvFiveBox = (TextView) rootView.findViewById(R.id.tvFiveBox);
        final TextView tvTenBox = (TextView) rootView.findViewById(R.id.tvTenBox);
        final TextView tvFifteenBox = (TextView) rootView.findViewById(R.id.tvFifteenBox);

        // Slot i+1 takes the task at index i, whatever its seqNo. With fewer than fifteen tasks
        // the remaining slots keep their layout look; tasks past index 14 match no branch and are
        // not shown.
        ArrayList<RedPacketTask> tasks = data.tasks;
        for (int i = 0; i < tasks.size(); i++) {
            final RedPacketTask task = tasks.get(i);
            if (i == 0) {
                bindTask(task, rlOne, tvOneMoney, tvOneStatus);
            } else if (i == 1) {
                bindTask(task, rlTwo, tvTwoMoney, tvTwoStatus);
            } else if (i == 2) {
                bindTask(task, rlThree, tvThreeMoney, tvThreeStatus);
            } else if (i == 3) {
                bindTask(task, rlFour, tvFourMoney, tvFourStatus);
            } else if (i == 4) {
                bindTask(task, rlFive, tvFiveMoney, tvFiveStatus);
                // Only the first box in the list is shown, and only when the list is non-empty;
                // with no boxes the label keeps its layout text and gets no click handler.
                ArrayList<RedPacketTask.TaskBox> taskBoxes = task.getTaskBoxes();
                if (taskBoxes != null && !taskBoxes.isEmpty()) {
                    final RedPacketTask.TaskBox taskBox = taskBoxes.get(0);
                    try {
                        // The amount is cut to one decimal with ROUND_DOWN, and a whole value
                        // drops the decimal. Example: "12.36" becomes 12.3 and is shown as "12.3";
                        // "5.00" becomes 5.0, doubleValue 5.0 equals intValue 5, so it is shown as
                        // "5". The result is written back into taskBox.coin, so the box dialog
                        // later shows the same formatted amount.
                        BigDecimal coinAmount = new BigDecimal(taskBox.coin);
                        coinAmount = coinAmount.setScale(1, BigDecimal.ROUND_DOWN);
                        StringBuilder builder = new StringBuilder();
                        if (coinAmount.doubleValue() == coinAmount.intValue()) {
                            taskBox.coin = String.valueOf(coinAmount.intValue());
                        } else {
                            taskBox.coin = String.valueOf(coinAmount.doubleValue());
                        }
                        builder.append(taskBox.coin).append("");
                        tvFiveBox.setText(builder);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The listener holds this task's box, so a tap shows that box's memo and
                    // amount.
                    tvFiveBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showTreasureBoxDialog(taskBox);
                        }
                    });
                }
            } else if (i == 5) {
                bindTask(task, rlSix, tvSixMoney, tvSixStatus);
            } else if (i == 6) {
                bindTask(task, rlSeven, tvSevenMoney, tvSevenStatus);
            } else if (i == 7) {
                bindTask(task, rlEight, tvEightMoney, tvEightStatus);
            } else if (i == 8) {
                bindTask(task, rlNine, tvNineMoney, tvNineStatus);
            } else if (i == 9) {
                bindTask(task, rlTen, tvTenMoney, tvTenStatus);
                // Same box handling as the fifth slot, applied to the tenth task and its label.
                ArrayList<RedPacketTask.TaskBox> taskBoxes = task.getTaskBoxes();
                if (taskBoxes != null && !taskBoxes.isEmpty()) {
                    final RedPacketTask.TaskBox taskBox = taskBoxes.get(0);
                    try {
                        BigDecimal coinAmount = new BigDecimal(taskBox.coin);
                        coinAmount = coinAmount.setScale(1, BigDecimal.ROUND_DOWN);
                        StringBuilder builder = new StringBuilder();
                        if (coinAmount.doubleValue() == coinAmount.intValue()) {
                            taskBox.coin = String.valueOf(coinAmount.intValue());
                        } else {
                            taskBox.coin = String.valueOf(coinAmount.doubleValue());
                        }
                        builder.append(taskBox.coin).append("");
                        tvTenBox.setText(builder);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    tvTenBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showTreasureBoxDialog(taskBox);
                        }
                    });
                }
            } else if (i == 10) {
                bindTask(task, rlEleven, tvElevenMoney, tvElevenStatus);
            } else if (i == 11) {
                bindTask(task, rlTwelve, tvTwelveMoney, tvTwelveStatus);
            } else if (i == 12) {
                bindTask(task, rlThirteen, tvThirteenMoney, tvThirteenStatus);
            } else if (i == 13) {
                bindTask(task, rlFourteen, tvFourteenMoney, tvFourteenStatus);
            } else if (i == 14) {
                bindTask(task, rlFifteen, tvFifteenMoney, tvFifteenStatus);
                // Same box handling as the fifth slot, applied to the fifteenth task and its
                // label.
                ArrayList<RedPacketTask.TaskBox> taskBoxes = task.getTaskBoxes();
                if (taskBoxes != null && !taskBoxes.isEmpty()) {
                    final RedPacketTask.TaskBox taskBox = taskBoxes.get(0);
                    try {
                        BigDecimal coinAmount = new BigDecimal(taskBox.coin);
                        coinAmount = coinAmount.setScale(1, BigDecimal.ROUND_DOWN);
                        StringBuilder builder = new StringBuilder();
                        if (coinAmount.doubleValue() == coinAmount.intValue()) {
                            taskBox.coin = String.valueOf(coinAmount.intValue());
                        } else {
                            taskBox.coin = String.valueOf(coinAmount.doubleValue());
                        }
                        builder.append(taskBox.coin).append("");
                        tvFifteenBox.setText(builder);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    tvFifteenBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showTreasureBoxDialog(taskBox);
                        }
                    });
                }
            }
        }

        // Every line and both ovals are reset to gray before lighting, so binding a newer phase
        // with an earlier day leaves no orange from the previous bind.
        ivFourteenLine.setBackgroundColor(getResources().getColor(R.color.red_packet_line_gray));
        ivThirteenLine.setBackgroundColor(getResources().getColor(R.color.red_packet_line_gray));
        ivTwelveLine.setBackgroundColor(getResources().getColor(R.color.red_packet_line_gray));
        ivElevenLine.setBackgroundColor(getResources().getColor(R.color.red_packet_line_gray));
        ivOvalTwo.setBackgroundResource(R.drawable.red_packets_gray_oval);

        ivSevenLine.setBackgroundColor(getResources().getColor(R.color.red_packet_line_gray));
        ivEightLine.setBackgroundColor(getResources().getColor(R.color.red_packet_line_gray));
        ivNineLine.setBackgroundColor(getResources().getColor(R.color.red_packet_line_gray));
        ivTenLine.setBackgroundColor(getResources().getColor(R.color.red_packet_line_gray));
        ivOvalOne.setBackgroundResource(R.drawable.red_packets_gray_oval);

        ivFourLine.setBackgroundColor(getResources().getColor(R.color.red_packet_line_gray));
        ivThreeLine.setBackgroundColor(getResources().getColor(R.color.red_packet_line_gray));
        ivTwoLine.setBackgroundColor(getResources().getColor(R.color.red_packet_line_gray));
        ivOneLine.setBackgroundColor(getResources().getColor(R.color.red_packet_line_gray));

        // Any day past the last slot is clamped to 16, which enters the switch at the top and
        // lights everything; a day of 20, say, would otherwise match no case and leave the whole
        // track gray.
        if (data.CurrentDay > 15) {
            data.CurrentDay = 16;
        }

        // 从当前天数开始依次点亮之前的连线
        switch (data.CurrentDay) {
            // The cases have no breaks between them, so entering at day N runs every case below
            // it. Example: CurrentDay 7 lights the seventh line, then oval one, then the fourth,
            // third, second and first lines, and leaves lines eight to fourteen and oval two gray.
            // Day 1, 0 or a negative day matches no case, so nothing is lit.
            case 16:
            case 15: {
                ivFourteenLine.setBackgroundColor(getResources().getColor(R.color.red_packet_line_orange));
            } case 14: {
                ivThirteenLine.setBackgroundColor(getResources().getColor(R.color.red_packet_line_orange));
            } case 13: {
                ivTwelveLine.setBackgroundColor(getResources().getColor(R.color.red_packet_line_orange));
            } case 12: {
                ivElevenLine.setBackgroundColor(getResources().getColor(R.color.red_packet_line_orange));
            } case 11: {
                // Oval two is lit from day 11 onward, and oval one from day 6 onward.
                ivOvalTwo.setBackgroundResource(R.drawable.red_packets_orange_oval);
            }

            case 10: {
                ivTenLine.setBackgroundColor(getResources().getColor(R.color.red_packet_line_orange));
            } case 9: {
                ivNineLine.setBackgroundColor(getResources().getColor(R.color.red_packet_line_orange));
            } case 8: {
                ivEightLine.setBackgroundColor(getResources().getColor(R.color.red_packet_line_orange));
            } case 7: {
                ivSevenLine.setBackgroundColor(getResources().getColor(R.color.red_packet_line_orange));
            } case 6: {
                ivOvalOne.setBackgroundResource(R.drawable.red_packets_orange_oval);
            } case 5: {
                ivFourLine.setBackgroundColor(getResources().getColor(R.color.red_packet_line_orange));
            } case 4: {
                ivThreeLine.setBackgroundColor(getResources().getColor(R.color.red_packet_line_orange));
            } case 3: {
                ivTwoLine.setBackgroundColor(getResources().getColor(R.color.red_packet_line_orange));
            } case 2: {
                ivOneLine.setBackgroundColor(getResources().getColor(R.color.red_packet_line_orange));
            }
            // The only break, reached by every case that matched.
            break;
        }
    }

    /**
     * Writes one slot's amount, colours, background and click handler from a task. It is called
     * again on the same views after a card is used, so it resets both text colours before
     * branching, and each branch sets its own background and listener.
     */
    private void bindTask(final RedPacketTask task, final View rlView, TextView tvMoney, TextView tvStatus) {

        String rmb = getResources().getString(R.string.rmb);
        try {
            // A whole-number coin such as "8" is shown directly; "8.5" makes Integer.valueOf
            // throw, and the amount is then formatted in the catch block.
            tvMoney.setText(rmb + Integer.valueOf(task.coin));
        } catch (Exception e) {
            e.printStackTrace();
            // Same one-decimal ROUND_DOWN formatting as the box labels: "3.75" is shown as 3.7,
            // while "4.0" is shown as 4. This formatting goes only to the label; task.coin itself
            // is left as it was.
            BigDecimal coinAmount = new BigDecimal(task.coin);
            coinAmount = coinAmount.setScale(1, BigDecimal.ROUND_DOWN);
            StringBuilder builder = new StringBuilder(rmb);
            if (coinAmount.doubleValue() == coinAmount.intValue()) {
                builder.append(coinAmount.intValue());
            } else {
                builder.append(coinAmount.doubleValue());
            }
            tvMoney.setText(builder);
        }

        tvMoney.setTextColor(getResources().getColor(R.color.text_color_tag));
        tvStatus.setTextColor(getResources().getColor(R.color.text_color_six));
        // The three comparisons of CurrentDay with seqNo cover every ordering, so each slot falls
        // into exactly one branch. Statuses 0 and 1 are drawn the same way and 2 means completed;
        // any other status changes no background or text.
        if (phase.CurrentDay == task.seqNo) { //当天的任务
            if (task.status == 0) {
                tvMoney.setBackgroundResource(R.drawable.red_packets_wait_complete);
                tvMoney.setText("");
                tvStatus.setText("");
                tvStatus.setTextColor(getResources().getColor(R.color.text_color_e));
            } else if (task.status == 1) {
                tvMoney.setBackgroundResource(R.drawable.red_packets_wait_complete);
                tvMoney.setText("");
                tvStatus.setText("");
                tvStatus.setTextColor(getResources().getColor(R.color.text_color_e));
            } else if (task.status == 2) { //已完成
                tvMoney.setBackgroundResource(R.drawable.red_packets_gray_completed);
                tvStatus.setText("");
            }
            // Today's slot opens the task sheet whatever the status, including a completed task,
            // with a loading spinner.
            rlView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadTodayTask(task.itemId, true);
                }
            });
        } else if (phase.CurrentDay > task.seqNo) { //之前的任务
            // A past task that is not finished can be reopened only through a make-up card. Once
            // cardUsed is 2 it opens the task sheet like today's slot does; otherwise the handler
            // is chosen from phase.cardCount at bind time, not at tap time.
            if (task.status == 0 || task.status == 1) { //未完成
                tvMoney.setBackgroundResource(R.drawable.red_packets_orange);
                tvMoney.setText("");
                tvMoney.setTextColor(getResources().getColor(R.color.text_color_p));
                tvStatus.setText(task.seqNo + "");
                tvStatus.setTextColor(getResources().getColor(R.color.text_color_e));
                if (task.cardUsed == 2) { //补领卡已使用
                    tvMoney.setText("");
                    rlView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadTodayTask(task.itemId, true);
                        }
                    });
                } else { //补领卡未使用
                    if (phase.cardCount > 0) { //有补领卡可以使用
                        rlView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog gets this slot's views so that useCard can rebind
                                // only this slot after the server accepts the card.
                                showUseCardDialog(task, rlView, tvMoney, tvStatus);
                            }
                        });
                    } else { //没有补领卡
                        rlView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showNotCardDialog();
                            }
                        });
                    }
                }
            } else if (task.status == 2) { //已完成
                tvMoney.setBackgroundResource(R.drawable.red_packets_gray_completed);
                tvStatus.setText(task.seqNo + "");
                // A completed past slot drops its listener, so taps do nothing. A past task with
                // any other status keeps whatever listener the view already had.
                rlView.setOnClickListener(null);
            }
        } else if (phase.CurrentDay < task.seqNo) { //还没到的任务
                // Future slots show only their seqNo and drop any listener, so they cannot be
                // tapped.
                tvMoney.setBackgroundResource(R.drawable.red_packets_gray_not_complete);
                tvMoney.setText("");
                tvStatus.setText(task.seqNo + "");
                tvStatus.setTextColor(getResources().getColor(R.color.text_color_six));
                rlView.setOnClickListener(null);
        }
    }

    /**
     * Asks whether to spend a make-up card on a missed task. The dialog's width comes from a
     * dimension resource. Declining only dismisses it; confirming dismisses it and calls useCard
     * with the same slot views.
     */
    private void showUseCardDialog(final RedPacketTask task, final View rlView, final TextView tvMoney, final TextView tvStatus) {
        final Dialog dialog = new Dialog(getActivity(), R.style.generic_dialog);
        dialog.setContentView(R.layout.dialog_use_card);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = getResources().getDimensionPixelSize(R.dimen.dialog_home_check_in_width);
        window.setAttributes(params);
        dialog.show();

        TextView tvContent = (TextView) dialog.findViewById(R.id.tvContent);
        // The count shown is phase.cardCount at the moment the dialog opens, which reflects any
        // card already spent here.
        tvContent.setText("" + phase.cardCount + "张补领卡，使用补领卡一样需要完成任务哟");

        Button btnNot = (Button) dialog.findViewById(R.id.btnNot);
        Button btnUse = (Button) dialog.findViewById(R.id.btnUse);
        btnNot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                useCard(task, rlView, tvMoney, tvStatus);
            }
        });
    }

    /**
     * Shown when a missed task is tapped and no make-up card was left at bind time; both the
     * button and the close icon only dismiss it.
     */
    private void showNotCardDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.generic_dialog);
        dialog.setContentView(R.layout.dialog_not_card);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = getResources().getDimensionPixelSize(R.dimen.dialog_home_check_in_width);
        window.setAttributes(params);
        dialog.show();

        Button btnOK = (Button) dialog.findViewById(R.id.btnOK);
        View ivCancel = dialog.findViewById(R.id.ivCancel);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows a treasure box's memo followed by its amount, with only the amount enlarged and
     * coloured by two spans. A null memo becomes the text "null" through string concatenation.
     */
    private void showTreasureBoxDialog(RedPacketTask.TaskBox data) {
        final Dialog dialog = new Dialog(getActivity(), R.style.generic_dialog);
        dialog.setContentView(R.layout.dialog_treasure_box);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = getResources().getDimensionPixelSize(R.dimen.dialog_home_check_in_width);
        window.setAttributes(params);
        dialog.show();

        TextView tvContent = (TextView) dialog.findViewById(R.id.tvContent);
        Button btnKnow = (Button) dialog.findViewById(R.id.btnKnow);
        btnKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        SpannableStringBuilder builder = new SpannableStringBuilder(data.memo + "");
        // Example: a six-character memo followed by coin "5" gives start 6 and end 7, so both
        // spans cover just the amount.
        int start = builder.length();
        builder.append(data.coin);
        int end = builder.length();
        builder.append("");
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge of the amount from
        // taking on the larger size or the colour.
        builder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelOffset(R.dimen.text_size_twenty_five)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_category_check)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvContent.setText(builder);
    }

    /**
     * Bottom sheet for today's task when it is not finished yet. Its width is the first value
     * returned by Tools.getScreenSize(). The Go button closes the sheet and starts the task
     * through beginTask.
     */
    private void showTaskNotCompleteDialog(final RedPacketTask task) {
        final Dialog dialog = new Dialog(getActivity(), R.style.generic_dialog);
        dialog.setContentView(R.layout.dialog_today_task_not_complete);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = Tools.getScreenSize()[0];
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        dialog.show();

        dialog.findViewById(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView tvTime = (TextView) dialog.findViewById(R.id.tvTime);
        TextView tvStatus = (TextView) dialog.findViewById(R.id.tvStatus);
        TextView tvContent = (TextView) dialog.findViewById(R.id.tvContent);

        // The progress and the description are filled only for statuses 0 and 1. Types 1, 4, 8,
        // 10, 11 and 12 set no description, so the layout's own text stays.
        if (task.status == 0 || task.status == 1) {
            // Progress is shown as done over needed, for example "2/5" when timesReal is 2 and
            // timesNeeded is 5.
            tvTime.setText(task.timesReal + "/" + task.timesNeeded);
            if (task.type == 1) {
            } else if (task.type == 2) {
                tvContent.setText("" + task.timesNeeded + "");
            } else if (task.type == 3) {
                tvContent.setText("" + task.timesNeeded + "");
            } else if (task.type == 4) {
            } else if (task.type == 5) {
                tvContent.setText("分享开团，需要" + task.timesNeeded + "");
            } else if (task.type == 6) {
                tvContent.setText("" + task.timesNeeded + "");
            } else if (task.type == 7) {
                tvContent.setText("" + task.timesNeeded + "");
            } else if (task.type == 8) {
            } else if (task.type == 9) {
                tvContent.setText("分享指定文章，需要" + task.timesNeeded + "");
            } else if (task.type == 10) {
            } else if (task.type == 11) {
            } else if (task.type == 12) {
            } else if (task.type == 13) {
                tvContent.setText("分享开团可以邀请好友报名，需要" + task.timesNeeded + "");
            }
        }

        Button btnGo = (Button) dialog.findViewById(R.id.btnGo);
        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                beginTask(task);
            }
        });
    }

    /**
     * Bottom sheet for a finished task: its reward, its end time and a description by type. A
     * follow-on box is shown only when getTaskBox returns one.
     */
    private void showTaskCompletedDialog(RedPacketTask task) {
        final Dialog dialog = new Dialog(getActivity(), R.style.generic_dialog);
        dialog.setContentView(R.layout.dialog_today_task_have_completed);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = Tools.getScreenSize()[0];
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        dialog.show();

        dialog.findViewById(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView tvTaskMoney = (TextView) dialog.findViewById(R.id.tvTaskMoney);
        TextView tvDate = (TextView) dialog.findViewById(R.id.tvDate);
        TextView tvContent = (TextView) dialog.findViewById(R.id.tvContent);

        View rlContinue = dialog.findViewById(R.id.rlContinue);
        TextView tvContinueContent = (TextView) dialog.findViewById(R.id.tvContinueContent);
        TextView tvContinueTaskMoney = (TextView) dialog.findViewById(R.id.tvContinueTaskMoney);
        TextView tvContinueDate = (TextView) dialog.findViewById(R.id.tvContinueDate);

        String rmb = getResources().getString(R.string.rmb);
        // The raw coin string is shown here with the currency prefix, without the one-decimal
        // formatting that bindTask applies.
        tvTaskMoney.setText(rmb + task.coin);
        tvDate.setText(task.timeEnd);
        if (task.type == 1) {
            tvContent.setText("");
        } else if (task.type == 2) {
            tvContent.setText("" + task.timesNeeded + "");
        } else if (task.type == 3) {
            tvContent.setText("" + task.timesNeeded + "");
        } else if (task.type == 4) {
        } else if (task.type == 5) {
            tvContent.setText("分享开团，邀请" + task.timesNeeded + "");
        } else if (task.type == 6) {
            tvContent.setText("" + task.timesNeeded + "");
        } else if (task.type == 7) {
            tvContent.setText("" + task.timesNeeded + "");
        } else if (task.type == 8) {
        } else if (task.type == 9) {
            tvContent.setText("分享指定文章，需要" + task.timesNeeded + "");
        } else if (task.type == 10) {
        } else if (task.type == 11) {
        } else if (task.type == 12) {
        } else if (task.type == 13) {
            tvContent.setText("分享开团可以邀请好友报名，需要" + task.timesNeeded + "");
        }

        // When there is no follow-on box, the whole follow-on block is hidden with GONE, so it
        // takes no space in the sheet.
        if (task.getTaskBox() != null) {
            RedPacketTask.TaskBox taskBox = task.getTaskBox();
            rlContinue.setVisibility(View.VISIBLE);
            tvContinueContent.setText(taskBox.memo);
            tvContinueTaskMoney.setText(rmb + taskBox.coin);
            tvContinueDate.setText(taskBox.timeEnd);
        } else {
            rlContinue.setVisibility(View.GONE);
        }

    }

    /**
     * Posts the task's itemId and opens a sheet that depends on the returned task's status.
     * showLoading is false when it is called after useCard, whose own spinner was already
     * dismissed.
     */
    private void loadTodayTask(String itemId, boolean showLoading) {
        if (showLoading) {
            loadingDialog = LoadingDialogUtil.createLoadingDialog(getActivity(), "");
            loadingDialog.show();
        }

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("itemId", itemId);

        HttpManager.getInstance().doAsynPost("https://client.api.example/v1.9/task/todayList", params, null, new HttpCallback(){
            @Override
            public void onFailure(Exception e) {
                // The shared spinner is dismissed on both paths, and only if it is still showing.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String string) throws Exception {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Gson gson = new Gson();
                // The first parse uses the raw Response type, so only status_code and message are
                // read from this result.
                Response<RedPacketTask> response = gson.fromJson(string,new TypeToken<Response>(){}.getType());
                if(response.status_code == 0){
                    // The second parse gives data its RedPacketTask type once the call has
                    // succeeded.
                    response = gson.fromJson(string,new TypeToken<Response<RedPacketTask>>(){}.getType());
                    RedPacketTask data = response.data;
                    // Statuses 0 and 1 open the progress sheet and 2 the completed sheet; any
                    // other status opens nothing.
                    if (data.status == 0) {
                        showTaskNotCompleteDialog(data);
                    } else if (data.status == 1) {
                        showTaskNotCompleteDialog(data);
                    } else if (data.status == 2) {
                        showTaskCompletedDialog(data);
                    }
                } else {
                    String message = response.message;
                    // A blank server message falls back to a fixed text, so the toast is never
                    // built from null.
                    if (TextUtils.isEmpty(message)) message = "";
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Spends a make-up card on a missed task. On success it reloads the task sheet without a
     * spinner, updates the task and phase in memory, rebinds this one slot and posts CardUsedEvent
     * for other subscribers.
     */
    private void useCard(final RedPacketTask task, final View rlView, final TextView tvMoney, final TextView tvStatus) {
        loadingDialog = LoadingDialogUtil.createLoadingDialog(getActivity(), "");
        loadingDialog.show();

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("itemId", task.itemId);

        HttpManager.getInstance().doAsynPost("https://client.api.example/v1.9/task/useCard", params, null, new HttpCallback(){
            @Override
            public void onFailure(Exception e) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String string) throws Exception {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Gson gson = new Gson();
                // Only status_code and message are read, so the raw Response type is enough here.
                Response<Void> response = gson.fromJson(string,new TypeToken<Response>(){}.getType());
                if (response.status_code == 0) {
                    Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                    // The request is asynchronous, so its sheet appears later. By then the local
                    // changes below are already applied.
                    loadTodayTask(task.itemId, false);
                    // Must be set before bindTask, which branches on cardUsed; without it the slot
                    // would keep offering the card dialog.
                    task.cardUsed = 2;
                    // Decremented in memory only. Other missed slots keep the handler they were
                    // given at their last bind until bindPhase runs again.
                    phase.cardCount--;
                    bindTask(task, rlView, tvMoney, tvStatus);
                    EventBus.getDefault().post(new CardUsedEvent());
                } else {
                    String message = response.message;
                    if (TextUtils.isEmpty(message)) message = "";
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Asks the server to start a task and routes by the returned taskType. A local spinner is used
     * here, so the shared loadingDialog field is left untouched.
     */
    private void beginTask(final RedPacketTask task) {
        final Dialog dialog = LoadingDialogUtil.createLoadingDialog(getActivity(), "");
        dialog.show();

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("itemId", task.itemId);

        HttpManager.getInstance().doAsynPost("https://client.api.example/v1.9/task/beginTask", params, null, new HttpCallback(){
            @Override
            public void onFailure(Exception e) {
                // On a failed request the spinner is dismissed and no message is shown.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onResponse(String string) throws Exception {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Gson gson = new Gson();
                Response<CompleteTaskInfo> response = gson.fromJson(string,new TypeToken<Response<CompleteTaskInfo>>(){}.getType());
                // A non-zero status_code shows the server's message and stops before data is read.
                if (response.status_code != 0) {
                    Toast.makeText(getActivity(), response.message, Toast.LENGTH_SHORT).show();
                    return;
                }
                CompleteTaskInfo data = response.data;
                // The group id is stored under "groupId" and read back below for the group-buying
                // screens.
                ArgumentUtils.setString("groupId", data.groupId);
                // Type 1 and any type with no branch below do nothing after the request succeeds.
                if (data.taskType == 1) {
                } else if (data.taskType == 2) { //拉新
                    // Types 2 and 9 open a share dialog with from set to 1; type 2 uses the
                    // register fields and type 9 uses the article fields plus a cover image.
                    Share share = new Share();
                    share.from = 1;
                    share.title = data.askRegisterTitle;
                    share.content = data.askRegisterContent;
                    share.shareUrl = data.askRegisterUrl;
                    new ShareDialog(getActivity(),share).show();
                } else if (data.taskType == 3) {
                    // Types 3, 5 and 13 each open the group-buying detail screen by its id; only
                    // type 5 also passes the task's item_id.
                    Intent intent = new Intent(getActivity(), GenericActivity.class);
                    intent.putExtra("android.intent.extra.TITLE_NAME", "");
                    Action action = new Action();
                    // The Action names the target fragment by its simple class name and carries
                    // that screen's arguments as entries.
                    action.type = GroupBuyingDetailFragment.class.getSimpleName();
                    action.put("id", ArgumentUtils.getString("groupId"));
                    intent.putExtra("android.intent.extra.ACTION",action);
                    startActivity(intent);
                } else if (data.taskType == 5) { //分享开团，邀请好友
                    Intent intent = new Intent(getActivity(), GenericActivity.class);
                    intent.putExtra("android.intent.extra.TITLE_NAME", "");
                    Action action = new Action();
                    action.type = GroupBuyingDetailFragment.class.getSimpleName();
                    action.put("id", ArgumentUtils.getString("groupId"));
                    action.put("item_id",task.itemId);
                    intent.putExtra("android.intent.extra.ACTION",action);
                    startActivity(intent);
                } else if (data.taskType == 6) { //点评课程
                    // Types 6 and 7 open the comment editor with _type "2" and "1"; type 7 passes
                    // org_id as well as course_id, and both pass item_id.
                    Intent intent = new Intent(getActivity(), GenericActivity.class);
                    Action action = new Action();
                    action.type = EditOrgAndCourseCommentFragment.class.getSimpleName();
                    action.put("_type","2");
                    action.put("course_id",data.course_id);
                    action.put("item_id",task.itemId);
                    intent.putExtra("android.intent.extra.ACTION", action);
                    intent.putExtra("android.intent.extra.TITLE_NAME", "");
                    startActivity(intent);
                } else if (data.taskType == 7) { //点评机构
                    Intent intent = new Intent(getActivity(), GenericActivity.class);
                    Action action = new Action();
                    action.type = EditOrgAndCourseCommentFragment.class.getSimpleName();
                    action.put("_type","1");
                    action.put("org_id",data.org_id);
                    action.put("course_id",data.course_id);
                    action.put("item_id",task.itemId);
                    intent.putExtra("android.intent.extra.ACTION", action);
                    intent.putExtra("android.intent.extra.TITLE_NAME", "");
                    startActivity(intent);
                } else if (data.taskType == 9) { //分享特定文章
                    Share share = new Share();
                    share.from = 1;
                    share.title = data.title;
                    share.content = data.intro;
                    share.shareUrl = data.url;
                    share.imageUrl = data.cover;
                    new ShareDialog(getActivity(), share).show();
                } else if (data.taskType == 13) { //分享开团可以邀请好友报名
                    Intent intent = new Intent(getActivity(), GenericActivity.class);
                    intent.putExtra("android.intent.extra.TITLE_NAME", "");
                    Action action = new Action();
                    action.type = GroupBuyingDetailFragment.class.getSimpleName();
                    action.put("id", ArgumentUtils.getString("groupId"));
                    intent.putExtra("android.intent.extra.ACTION",action);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Closes the shared spinner so it does not outlive the fragment; beginTask's local spinner and
     * the other dialogs are not covered here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
