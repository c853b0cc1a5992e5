/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): the app's push receiver,
 * registered in the manifest for ACTION_PUSH_MESSAGE. XGPushManager sends it a broadcast when a
 * local notification is shown and when it is clicked; onReceive turns it into the callback.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    static final String EXTRA_EVENT = "xg_event";
    static final String EXTRA_MSG_ID = "xg_msg_id";
    static final String EXTRA_TITLE = "xg_title";
    static final String EXTRA_CONTENT = "xg_content";
    static final String EXTRA_CUSTOM_CONTENT = "xg_custom_content";
    static final String EVENT_SHOWED = "showed";
    static final String EVENT_CLICKED = "clicked";

    @Override
    public void onReceive(Context context, Intent intent) {
        String event = intent.getStringExtra(EXTRA_EVENT);
        String customContent = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
        if (EVENT_SHOWED.equals(event)) {
            onNotifactionShowedResult(context, new XGPushShowedResult(intent.getLongExtra(EXTRA_MSG_ID, 0),
                    intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_CONTENT), customContent));
        } else if (EVENT_CLICKED.equals(event)) {
            // Unlike the SDK's clicked result, this one carries no message id, title or content.
            onNotifactionClickedResult(context, new XGPushClickedResult(XGPushClickedResult.NOTIFACTION_CLICKED_TYPE, customContent));
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult registerResult);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt);
}
