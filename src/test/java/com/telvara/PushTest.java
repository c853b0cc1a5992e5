/*
 * Feeds the app the calls a host would make and reads back what it does through Robolectric's
 * shadows. The calls are local XG notifications raised or clicked, ACTION_TIME_TICK broadcasts
 * sent with the clock moved to a chosen minute, and WeChat responses handed to the pay entry
 * screen. tickAt moves the clock by replacing the JVM's default time zone, so the zone is saved
 * before each test and restored after it. Notifications and started activities are read from the
 * shadowed NotificationManager and Application. The main looper is idled after each event so that
 * posted work has run before anything is checked.
 */
package com.telvara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.telvara.module.GenericActivity;
import com.telvara.module.home.LearnRedPacketsFragment;
import com.telvara.util.ArgumentUtils;
import com.telvara.wxapi.WXPayEntryActivity;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The handlers a host calls: XG push's shown and clicked notifications, the time tick's sign-in reminder, WeChat's pay result. */
public class PushTest extends AppTestCase {
    /**
     * The default zone as it was before the test. TimeZone.setDefault is JVM-wide, so without
     * restoring it, later tests would run on the shifted clock.
     */
    private TimeZone zone;

    @Before
    public void keepZone() {
        zone = TimeZone.getDefault();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void aShownPushThatNamesATypeOpensThePushScreenAndClearsTheNotifications() {
        launch();
        // A custom key named "type" is what sends the shown notification to PushActivity, and its
        // value "1" becomes the int extra enter_type.
        raise("新消息", "明天的课改到下午三点", "type", "1");

        PushActivity push = nextActivity(PushActivity.class);
        assertEquals("新消息", ((TextView) push.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("明天的课改到下午三点", ((TextView) push.findViewById(R.id.tvContent)).getText().toString());
        assertEquals(1, push.getIntent().getIntExtra("enter_type", 0));
        // The whole custom content is passed on as JSON text.
        assertEquals("{\"type\":\"1\"}", push.getIntent().getStringExtra("custom_content"));
        // Opening the push screen cancels the shown notification, leaving none.
        assertEquals(0, notifications().size());
    }

    @Test
    public void theTimeTickRaisesTheSignInReminderAtHalfPastNineOnceTheReminderIsOn() {
        launch();
        tickAt(9, 30);
        assertEquals(0, notifications().size()); // never turned on

        // as the learning red-packet screen stores it when the red packet is received
        ArgumentUtils.setBoolean("configure_remind_sign", true);
        // A tick one minute late raises nothing: with the switch on, the reminder fires only in
        // the 9:30 minute.
        tickAt(9, 31);
        assertEquals(0, notifications().size());
        tickAt(9, 30);
        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        assertEquals("伴课", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("每天签到领补贴了，赶快来吧！", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // its custom content names no "type" (only "jumpType"): it stays shown and opens nothing
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void clickingTheSignInReminderOpensTheRedPacketScreenOverTheMainScreen() throws Exception {
        launch();
        // A notification raised by hand with jumpType "1". It has no "type" key, so it stays shown
        // and can be clicked.
        raise("伴课", "", "jumpType", "1");
        click(notifications().get(0));
        assertNull(shadowOf(app()).getNextStartedActivity()); // another jumpType leads nowhere
        // Cleared so that get(0) below is the reminder raised by the tick, not the notification
        // left over from above.
        cancelAll();

        ArgumentUtils.setBoolean("configure_remind_sign", true);
        tickAt(9, 30);
        click(notifications().get(0));
        GenericActivity page = nextActivity(GenericActivity.class);
        assertEquals("领学习红包", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.genericWrap) instanceof LearnRedPacketsFragment);
        // The queue of started activities holds the red-packet screen first and MainActivity after
        // it.
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWeChatPayResultIsBroadcastAsOkCancelOrFailedAndTheScreenCloses() {
        launch();
        // WeChat's codes for success, user cancel and general error, in that order; the broadcasts
        // have to come back as ok, cancel and failed in the same order.
        for (int errCode : new int[]{0, -2, -1}) {
            PayResp resp = new PayResp();
            resp.errCode = errCode;
            respond(resp);
        }
        respond(new SendAuth.Resp()); // not a payment: nothing is broadcast

        List<String> results = new ArrayList<>();
        for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
            // Only the pay action is counted; any other broadcast the app sends is passed over.
            if ("android.intent.action.WXPayAction".equals(sent.getAction())) {
                // Each pay broadcast names the app's package, which limits delivery to the app
                // itself.
                assertEquals("com.telvara", sent.getPackage());
                results.add(sent.getStringExtra("type"));
            }
        }
        assertEquals("[ok, cancel, failed]", results.toString());
    }

    // ------------------------------------------------------------------ helpers

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static NotificationManager manager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static List<Notification> notifications() {
        // Only notifications still shown are returned, since cancelled ones drop out; this is how
        // the push screen's clearing shows up.
        return shadowOf(manager()).getAllNotifications();
    }

    private static void cancelAll() {
        manager().cancelAll();
    }

    /** A local XG notification with one custom key, shown and handed to the app's push receiver. */
    private static void raise(String title, String content, String key, String value) {
        XGLocalMessage msg = new XGLocalMessage();
        msg.setTitle(title);
        msg.setContent(content);
        HashMap<String, Object> custom = new HashMap<>();
        custom.put(key, value);
        msg.setCustomContent(custom);
        XGPushManager.addLocalNotification(app(), msg);
        // Idling the main looper lets the receiver's handling and any activity start it causes run
        // before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Notification notification) throws Exception {
        // Sends the notification's PendingIntent as a tap would, then idles so the receiver or
        // screen it targets has run.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes the JVM's clock read hour:minute local (a few seconds in) and sends the tick as the system does. */
    private static void tickAt(int hour, int minute) {
        // The length of a day in milliseconds: 86,400,000.
        long day = 24 * 3600000L;
        // Takes the wanted local time of day plus 5 seconds, so the minute holds while the tick is
        // handled, and subtracts the current UTC time of day. floorMod wraps the result into the
        // range from 0 to one day. For example, for 9:30 with UTC at 01:00:00, 34,205,000 −
        // 3,600,000 gives 30,605,000 ms.
        long offset = Math.floorMod((hour * 60 + minute) * 60000L + 5000 - System.currentTimeMillis() % day, day);
        // An offset of more than half a day is taken the other way round, keeping the zone within
        // twelve hours of UTC. In the example, 30,605,000 stays as it is, so local time reads
        // 09:30:05; a result of 80,000,000 would become −6,400,000.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "tick"));
        // The same broadcast the system sends every minute. The reminder depends on the clock at
        // that moment, as the 9:30 and 9:31 ticks show.
        app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** WeChat's answer handed to the pay entry screen as its SDK does. */
    private static void respond(com.tencent.mm.opensdk.modelbase.BaseResp resp) {
        // A fresh pay entry screen is built for each response and taken through create, start and
        // resume by setup before onResp is called, as the SDK would call it.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        entry.onResp(resp);
        // Every response closes the screen, whether it is a payment or not.
        assertTrue(entry.isFinishing());
    }
}
