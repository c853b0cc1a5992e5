/*
 * Posts a local notification once a day at 9:30 while the remind setting is on, by checking each
 * system time tick. The notification's custom content carries jumpType "-100", which the click
 * handler in MessageReceiver uses to open the red-packet screen.
 */
package com.telvara.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvara.util.ArgumentUtils;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushManager;

import java.util.Calendar;
import java.util.HashMap;

public class TimeListenerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both checks must pass: the key must exist, and getBoolean must return true for it.
        if (ArgumentUtils.hasKey("configure_remind_sign") && ArgumentUtils.getBoolean("configure_remind_sign", true)) {
            if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                Calendar calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                // Calendar.getInstance uses the device's default time zone, so this matches local
                // 9:30. TIME_TICK arrives once per minute, so the match happens once per day.
                if (hour == 9 && minute == 30) {
                    XGLocalMessage xmsg = new XGLocalMessage();
                    xmsg.setType(1);
                    xmsg.setTitle("伴课");
                    xmsg.setContent("每天签到领补贴了，赶快来吧！");
                    HashMap<String, Object> customContent = new HashMap<String, Object>();
                    customContent.put("jumpType", "-100");
                    customContent.put("key2", "v2");
                    xmsg.setCustomContent(customContent);
                    XGPushManager.addLocalNotification(context, xmsg);
                }
            }
        }
    }
}
