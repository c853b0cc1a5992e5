/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): a local notification is shown
 * with NotificationManager and handed to the app's own push receiver (the one the manifest
 * registers for XGPushBaseReceiver.ACTION_PUSH_MESSAGE) as shown, and again as clicked when the
 * user taps it. Nothing is received from a server.
 */
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;

import org.json.JSONObject;

import java.util.List;

public class XGPushManager {
    private static final String CHANNEL_ID = "xg_local";

    /**
     * Unlike the SDK, which can schedule a local message for a set date and time, this posts the
     * notification at once and never reads the message type. It then sends the shown event
     * straight to the app's own receiver.
     */
    public static long addLocalNotification(Context context, XGLocalMessage msg) {
        long msgId = System.currentTimeMillis();
        String customContent = msg.getCustomContent() == null ? null : new JSONObject(msg.getCustomContent()).toString();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "XG", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        Intent clicked = receiverIntent(context, XGPushBaseReceiver.EVENT_CLICKED, msgId, msg, customContent);
        int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(msg.getTitle())
                .setContentText(msg.getContent())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, (int) msgId, clicked, flags));
        manager.notify((int) msgId, builder.build());
        context.sendBroadcast(receiverIntent(context, XGPushBaseReceiver.EVENT_SHOWED, msgId, msg, customContent));
        return msgId;
    }

    public static void cancelAllNotifaction(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public static void cancelNotifaction(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    /**
     * An explicit intent to the app's receiver of ACTION_PUSH_MESSAGE, or one kept to the app's
     * package when none is found.
     */
    private static Intent receiverIntent(Context context, String event, long msgId, XGLocalMessage msg, String customContent) {
        Intent intent = new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE);
        intent.setPackage(context.getPackageName());
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (receivers != null && !receivers.isEmpty()) {
            intent.setClassName(context.getPackageName(), receivers.get(0).activityInfo.name);
        }
        intent.putExtra(XGPushBaseReceiver.EXTRA_EVENT, event);
        intent.putExtra(XGPushBaseReceiver.EXTRA_MSG_ID, msgId);
        intent.putExtra(XGPushBaseReceiver.EXTRA_TITLE, msg.getTitle());
        intent.putExtra(XGPushBaseReceiver.EXTRA_CONTENT, msg.getContent());
        intent.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, customContent);
        return intent;
    }
}
