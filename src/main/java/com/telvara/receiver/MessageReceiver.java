/*
 * Handles callbacks from the push library's base receiver; only two of them act. When a
 * notification is shown and its custom content qualifies, it starts PushActivity with the
 * notification's text and clears notifications. When a notification is tapped and its custom
 * content is JSON whose jumpType is the string "-100", it opens the red-packet screen above
 * MainActivity and posts a RedPacketJumpEvent. The other callbacks have empty bodies.
 */
package com.telvara.receiver;

import android.content.Context;
import android.content.Intent;

import com.quavilio.util.AppUtils;
import com.telvara.MainActivity;
import com.telvara.PushActivity;
import com.telvara.manager.event.RedPacketJumpEvent;
import com.telvara.manager.entity.Action;
import com.telvara.module.GenericActivity;
import com.telvara.module.home.LearnRedPacketsFragment;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {

    // 通知展示
    @Override
    public void onNotifactionShowedResult(Context context,
                                          XGPushShowedResult notifiShowedRlt) {
        // Returns early on a null context or result, or on empty custom content; nothing is
        // launched or cancelled then.
        if (context == null || notifiShowedRlt == null) {
            return;
        }
        String content = notifiShowedRlt.getCustomContent();
        if (content == null || content.length() == 0) {
            return;
        }
        // Any custom content containing the substring "type" opens PushActivity as soon as it is
        // shown, without a tap.
        if (content.contains("type")) {
            Intent intent = new Intent(context, PushActivity.class);
            // The receiver's context is not an Activity, so the launch must start a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("enter_type", 1);
            intent.putExtra("custom_content", content);
            intent.putExtra("_title", notifiShowedRlt.getTitle());
            intent.putExtra("_content", notifiShowedRlt.getContent());
            context.startActivity(intent);

            // 手动执行清除通知操作
            XGPushManager.cancelAllNotifaction(context);
            // Runs after all notifications are cleared; the cast narrows the long message id to
            // int.
            XGPushManager.cancelNotifaction(context, (int) notifiShowedRlt.getMsgId());
        }
    }

    @Override
    public void onNotifactionClickedResult(Context context,
                                           XGPushClickedResult message) {
        // Only the clicked action type is handled; any other action type does nothing.
        if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
            String customContent = message.getCustomContent();
            if (customContent == null || customContent.length() == 0) {
                return;
            }
            try {
                // Malformed JSON throws JSONException, which is caught and printed below, so the
                // tap then does nothing.
                JSONObject jsonObject = new JSONObject(customContent);
                // isNull is checked first because getString throws when the key is missing. The
                // value is compared as a string, matching the "-100" that TimeListenerReceiver
                // puts in its local notification.
                if (!jsonObject.isNull("jumpType") && "-100".equals(jsonObject.getString("jumpType"))) {
                    // If AppUtils.isAppAlive returns false for this package, the tap opens nothing
                    // here.
                    if (AppUtils.isAppAlive(context, "com.telvara")) {
                        Intent mainIntent = new Intent(context, MainActivity.class);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Intent intent = new Intent(context, GenericActivity.class);
                        intent.putExtra("android.intent.extra.TITLE_NAME", "领学习红包");
                        Action action = new Action();
                        action.type = LearnRedPacketsFragment.class.getSimpleName();
                        intent.putExtra("android.intent.extra.ACTION", action);

                        // startActivities stacks the intents in array order, so GenericActivity
                        // ends up on top with MainActivity beneath it for back navigation; only
                        // the first intent needs the new-task flag.
                        context.startActivities(new Intent[]{mainIntent, intent});
                        // Sent only on this jump path, after the activities have been requested.
                        EventBus.getDefault().post(new RedPacketJumpEvent());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (message.getActionType() == 2) {
        }
    }

    //反注册
    @Override
    public void onUnregisterResult(Context context, int errorCode) {

    }

    // 消息透传
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
    }


    // 注册
    @Override
    public void onRegisterResult(Context context, int errorCode,
                                 XGPushRegisterResult registerRlt) {
    }


    //设置标签回调
    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {

    }

    //删除标签回调
    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {

    }

}
