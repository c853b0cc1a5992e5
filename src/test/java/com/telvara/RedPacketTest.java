/*
 * Opens the learning red packet the way a clicked reminder does, by calling MessageReceiver
 * directly, and then acts on the resulting screen as a student or as the organisation. The helpers
 * build on one another. openRedPacket waits for the money view, and received also accepts the
 * packet and waits for the day views. beginTodaysTask and goToTodaysTask tap a day and its task
 * button, then wait until the task's screen is started. Where a test needs another day or status,
 * the shared server is changed first, and reopening the screen with start checks what the server
 * kept.
 */
package com.telvara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tencent.android.tpush.XGPushClickedResult;
import com.telvara.manager.entity.Action;
import com.telvara.module.GenericActivity;
import com.telvara.module.GenericWebFragment;
import com.telvara.module.home.GroupBuyingDetailFragment;
import com.telvara.module.home.LearnRedPacketsFragment;
import com.telvara.module.mine.CashWalletFragment;
import com.telvara.module.study.EditOrgAndCourseCommentFragment;
import com.telvara.receiver.MessageReceiver;
import com.telvara.util.ArgumentUtils;
import com.telvara.util.FaceToFaceDialog;
import com.telvara.util.ShareDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;


/** The learning red packet that a clicked sign-in reminder opens: receiving it, its days, cards, boxes and tasks. */
public class RedPacketTest extends AppTestCase {

    @Test
    public void theClickedReminderOpensTheRedPacketWhichIsReceivedOnceAndThenShowsItsDays() {
        // A student who has just launched the app has 1.5 in money and 2 make-up cards, and is
        // first shown a dialog offering the packet with that total.
        GenericActivity page = openRedPacket(launch());
        assertEquals("1.5", text(page, R.id.tvMoney));
        assertEquals("2", text(page, R.id.tvCardNum));
        Dialog receive = ShadowDialog.getLatestDialog();
        assertEquals("已累计领取 1.5 元", ((TextView) receive.findViewById(R.id.tvContent)).getText().toString());

        // Accepting the offer loads the current phase's days and stores the reminder flag as on.
        receive.findViewById(R.id.btnOK).performClick();
        waitFor("the days of the phase", () -> page.findViewById(R.id.tvOneStatus) != null);
        assertEquals("1", text(page, R.id.tvOneStatus));
        assertEquals("5", text(page, R.id.tvFiveStatus));
        assertTrue(ArgumentUtils.getBoolean("configure_remind_sign", false));

        // Received on the server: opened again, the screen shows its days without asking.
        Dialog before = ShadowDialog.getLatestDialog();
        GenericActivity again = openRedPacket(start());
        waitFor("the days", () -> again.findViewById(R.id.tvFifteenStatus) != null);
        // The same dialog is still the latest one, so no offer was shown on reopening.
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void decliningTheRedPacketClosesTheScreenAndItIsOfferedAgain() {
        GenericActivity page = openRedPacket(launch());
        // Declining through the cancel icon closes the screen at once.
        ShadowDialog.getLatestDialog().findViewById(R.id.ivCancel).performClick();
        assertTrue(page.isFinishing());

        // Nothing was received, so the reopened screen offers the packet again.
        openRedPacket(start());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).isShown());
    }

    @Test
    public void anOrganisationAccountIsRefusedAndTheScreenClosesWithTheReason() {
        MainActivity main = launch("13800000002");
        GenericActivity page = openRedPacket(main);
        // The organisation account is told in a plain AlertDialog that the packet is for students
        // only.
        AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("学习红包仅对学生账户开放", shadowOf(refusal).getMessage().toString());
        // The screen stays open while the refusal is shown and closes only after its button is
        // pressed. That click reaches its listener through the main looper, hence the idle before
        // the check.
        assertFalse(page.isFinishing());
        refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void theReminderSwitchTurnsTheSignInReminderOffAndOn() {
        GenericActivity page = openRedPacket(launch());
        TextView remind = (TextView) page.findViewById(R.id.tvRemind);
        // drawableRight reads which resource the right-hand drawable was made from; the switch
        // starts with the open image.
        assertEquals(R.drawable.remind_sign_open, drawableRight(remind));
        // Each click flips the stored configure_remind_sign flag and the image together. The
        // default given to getBoolean is the opposite of the expected value, so a missing key
        // would fail the check.
        remind.performClick();
        assertFalse(ArgumentUtils.getBoolean("configure_remind_sign", true));
        assertEquals(R.drawable.remind_sign_close, drawableRight(remind));
        remind.performClick();
        assertTrue(ArgumentUtils.getBoolean("configure_remind_sign", false));
        assertEquals(R.drawable.remind_sign_open, drawableRight(remind));
    }

    @Test
    public void withdrawOpensTheWalletRulesOpenTheRulePageAndCardsShowTheirCount() {
        GenericActivity page = openRedPacket(launch());
        // The offer is dismissed without an answer, leaving the screen open and the packet not
        // received.
        ShadowDialog.getLatestDialog().dismiss();

        page.findViewById(R.id.btnWithdrawCash).performClick();
        GenericActivity wallet = nextActivity(GenericActivity.class);
        // Withdraw and rule each start a new GenericActivity, told apart by the fragment it hosts.
        assertTrue(hosted(wallet) instanceof CashWalletFragment);

        page.findViewById(R.id.btnRule).performClick();
        GenericActivity rule = nextActivity(GenericActivity.class);
        assertTrue(hosted(rule) instanceof GenericWebFragment);
        // The rule page is a web fragment whose Action argument, stored under the key
        // "SERIALIZABLE", carries a url ending in the rule path.
        assertTrue(((Action) hosted(rule).getArguments().getSerializable("SERIALIZABLE")).getString("url").endsWith("/page/red_packet_rule"));

        page.findViewById(R.id.btnCard).performClick();
        // The card dialog's title is the card count, the same 2 that tvCardNum shows.
        assertEquals("2", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void todaysGroupTaskShowsItsProgressAndBeginningItOpensItsGroupBuying() {
        GenericActivity page = received(launch());
        // Day three's dialog loads from the server, so its btnGo is awaited before anything is
        // read.
        page.findViewById(R.id.rlThree).performClick();
        waitFor("today's task", () -> ShadowDialog.getLatestDialog().findViewById(R.id.btnGo) != null);
        Dialog today = ShadowDialog.getLatestDialog();
        // Progress reads done over needed: none of one group task so far.
        assertEquals("0/1", ((TextView) today.findViewById(R.id.tvTime)).getText().toString());

        today.findViewById(R.id.btnGo).performClick();
        waitFor("the group buying", () -> {
            // peekNextStartedActivity leaves the intent queued, so nextActivity can take it once
            // the request has come back.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(GenericActivity.class.getName());
        });
        GenericActivity group = nextActivity(GenericActivity.class);
        assertTrue(hosted(group) instanceof GroupBuyingDetailFragment);
        // The group's details load in the background, so the organisation line is awaited before
        // the title and the joined count are read.
        waitForText(group, "示例机构02 · 美术");
        assertEquals("美术课程 1", text(group, R.id.tvTitle));
        assertEquals("已有2人预约参团，赶快邀请好友参团吧", text(group, R.id.tvJoined));
        // Face-to-face and invitation each open a dialog of their own type.
        group.findViewById(R.id.btnFaceToFace).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof FaceToFaceDialog);
        group.findViewById(R.id.btnInvitation).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
    }

    @Test
    public void aTaskThatTheServerRefusesToBeginShowsTheReason() {
        GenericActivity page = received(launch());
        page.findViewById(R.id.rlThree).performClick();
        waitFor("today's task", () -> ShadowDialog.getLatestDialog().findViewById(R.id.btnGo) != null);
        // The certification status is changed only after the task dialog has loaded, so only the
        // begin request sees it; that request is refused with the reason shown as a toast.
        server.setCertificationStatus("13800000001", 3);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGo).performClick();
        waitFor("the refusal", () -> "完成学生认证后才能参加学习红包".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aCardMakesUpAMissedDayAndIsCountedOff() {
        GenericActivity page = received(launch());
        // rlTwo is a missed day, and tapping it offers a make-up card, naming the 2 cards held.
        page.findViewById(R.id.rlTwo).performClick();
        Dialog use = ShadowDialog.getLatestDialog();
        assertEquals("2张补领卡，使用补领卡一样需要完成任务哟", ((TextView) use.findViewById(R.id.tvContent)).getText().toString());
        use.findViewById(R.id.btnUse).performClick();
        // Using a card counts one off, from 2 to 1, and then opens the made-up day's task, whose
        // progress starts at none of three.
        waitFor("the card counted off", () -> "1".equals(text(page, R.id.tvCardNum)));
        waitFor("the made-up day's task", () -> ShadowDialog.getLatestDialog().findViewById(R.id.btnGo) != null);
        assertEquals("0/3", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTime)).getText().toString());

        // The count is kept on the server, so the reopened screen still shows 1.
        GenericActivity again = openRedPacket(start());
        assertEquals("1", text(again, R.id.tvCardNum));
    }

    @Test
    public void aTreasureBoxShowsWhatItHolds() {
        GenericActivity page = received(launch());
        TextView box = (TextView) page.findViewById(R.id.tvFiveBox);
        // The five-day box shows its amount on its face, and tapping it explains when it opens.
        assertEquals("3.5", box.getText().toString());
        box.performClick();
        assertEquals("连续完成5天任务可开宝箱3.5", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvContent)).getText().toString());
    }

    @Test
    public void anOrganisationCommentTaskIsWrittenWithAPictureAndCompletesTheDay() throws Exception {
        // Day 6 is set as the student's current day before launch, so rlSix holds today's task, an
        // organisation comment.
        server.setRedPacketDay("13800000001", 6);
        GenericActivity comment = beginTodaysTask(received(launch()), R.id.rlSix);
        assertTrue(hosted(comment) instanceof EditOrgAndCourseCommentFragment);
        waitForText(comment, "示例机构01 · 数学");

        write(comment, "老师讲得很清楚，环境也很好，推荐大家来");
        // After the comment is saved, the share dialog is shown.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);

        // The day is done on the server: its money is added to the red packet.
        GenericActivity again = openRedPacket(start());
        // Completing the day raises the total from 1.5 at first receipt to 3.5.
        assertEquals("3.5", text(again, R.id.tvMoney));
    }

    @Test
    public void aWrittenCommentIsShownReadOnlyUntilTheStudentChoosesToRewriteIt() throws Exception {
        server.setRedPacketDay("13800000001", 6);
        GenericActivity first = beginTodaysTask(received(launch()), R.id.rlSix);
        waitForText(first, "示例机构01 · 数学");
        // One picture is added here and another inside write, so the saved comment holds two.
        pickPicture(first);
        write(first, "老师讲得很清楚，环境也很好，推荐大家来");

        // Moving the student to day 12 makes rlTwelve today; its task opens the comment already
        // written.
        server.setRedPacketDay("13800000001", 12);
        GenericActivity page = openRedPacket(start());
        waitFor("the days", () -> page.findViewById(R.id.tvTwelveStatus) != null);
        GenericActivity comment = beginTodaysTask(page, R.id.rlTwelve);
        waitForText(comment, "老师讲得很清楚，环境也很好，推荐大家来");
        // The saved comment is shown read-only: the text is disabled, the ratings are as saved (4
        // for environment, as write rated it) and the save button is hidden.
        assertFalse(comment.findViewById(R.id.etContent).isEnabled());
        assertEquals(4.0f, ((RatingBar) comment.findViewById(R.id.rbEnvironment)).getRating(), 0);
        assertFalse(comment.findViewById(R.id.btnSaveShare).isShown());

        // Rewriting needs a confirmation. After btnKnow the form is editable again and its text is
        // emptied.
        comment.findViewById(R.id.btnReEdit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnKnow).performClick();
        assertTrue(comment.findViewById(R.id.etContent).isEnabled());
        assertEquals("", text(comment, R.id.etContent));
        // Both saved pictures make way for the add cell.
        assertEquals(1, ((android.widget.GridView) comment.findViewById(R.id.gv)).getAdapter().getCount());
        assertTrue(comment.findViewById(R.id.btnSaveShare).isShown());
    }

    @Test
    public void aCommentScreenWhoseLoadFailedCanBeLeft() {
        server.setRedPacketDay("13800000001", 6);
        // goToTodaysTask leaves the started intent queued, so the screen can be built here after
        // the server address has changed.
        goToTodaysTask(received(launch()), R.id.rlSix);
        // The api.server property is pointed at port 1 on the loopback address before the comment
        // screen is created, so its load cannot succeed.
        System.setProperty("api.server", "http://127.0.0.1:1");
        // The queued intent is built into an activity by hand, so the screen is created after the
        // property change.
        ActivityController<GenericActivity> comment = Robolectric.buildActivity(GenericActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        waitFor("the retry button", () -> comment.get().findViewById(R.id.btnTry) != null);
        // Pausing, stopping and destroying the screen after the failed load has to go through
        // without an error.
        comment.pause().stop().destroy();
    }

    @Test
    public void aCommentNeedsEveryRatingFifteenCharactersAndAPicture() {
        server.setRedPacketDay("13800000001", 4);
        GenericActivity comment = beginTodaysTask(received(launch()), R.id.rlFour);
        // Day 4's task is a course comment, awaited through the course title.
        waitForText(comment, "数学课程 1");
        View save = comment.findViewById(R.id.btnSaveShare);
        EditText content = (EditText) comment.findViewById(R.id.etContent);

        // A zero rating for service counts as unrated, so the first refusal concerns the ratings
        // before the text or pictures are checked.
        rate(comment, 4, 0, 3);
        save.performClick();
        assertEquals("只有做完评价才能提交哦！", ShadowToast.getTextOfLatestToast());
        rate(comment, 4, 5, 3);
        // Three characters, fewer than the fifteen needed.
        content.setText("还不错");
        save.performClick();
        assertEquals("评价最少15个字哦！", ShadowToast.getTextOfLatestToast());
        // Nineteen characters with punctuation, which meets the fifteen and leaves the missing
        // picture as the last refusal.
        content.setText("课程安排合理，学习效果明显，气氛也很好");
        save.performClick();
        assertEquals("最少上传一张图片哦！", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ helpers

    /** A click on the sign-in reminder, handed to the app's push receiver as XG push does; returns the screen it opens, loaded. */
    private static GenericActivity openRedPacket(MainActivity main) {
        // The click arrives as a clicked-type result whose custom content has jumpType "-100". The
        // receiver then starts the red-packet screen, which is taken from the queue and checked by
        // its title and fragment.
        new MessageReceiver().onNotifactionClickedResult(RuntimeEnvironment.getApplication(),
                new XGPushClickedResult(XGPushClickedResult.NOTIFACTION_CLICKED_TYPE, "{\"jumpType\":\"-100\"}"));
        GenericActivity page = nextActivity(GenericActivity.class);
        assertEquals("领学习红包", text(page, R.id.tvTitle));
        assertTrue(hosted(page) instanceof LearnRedPacketsFragment);
        // The money view appears only once the screen has loaded, so it is polled for rather than
        // read at once.
        waitFor("the red packet", () -> page.findViewById(R.id.tvMoney) != null);
        return page;
    }

    /** Opens the red packet and receives it; returns the screen showing the current phase's days. */
    private static GenericActivity received(MainActivity main) {
        GenericActivity page = openRedPacket(main);
        // Accepts the offer, which makes the current phase's days appear.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        waitFor("the days of the phase", () -> page.findViewById(R.id.tvOneStatus) != null);
        return page;
    }

    /** Taps today's day, then the button of its task; returns the screen the task opens. */
    private static GenericActivity beginTodaysTask(GenericActivity page, int day) {
        goToTodaysTask(page, day);
        // Takes the start that goToTodaysTask waited for and drives it to a live screen.
        return nextActivity(GenericActivity.class);
    }

    /** Taps today's day, then the button of its task, and waits until the task's screen is started. */
    private static void goToTodaysTask(GenericActivity page, int day) {
        page.findViewById(day).performClick();
        // Tapping a day opens a dialog that fills in from the server, and only then does it have
        // btnGo.
        waitFor("today's task", () -> ShadowDialog.getLatestDialog().findViewById(R.id.btnGo) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGo).performClick();
        waitFor("the task's screen", () -> {
            // The intent is peeked at, not taken, so the caller decides how the task's screen is
            // built.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(GenericActivity.class.getName());
        });
    }

    /** Rates 4, 5 and 3, writes the text, adds a picture and saves; waits for the saved comment. */
    private static void write(GenericActivity comment, String content) {
        rate(comment, 4, 5, 3);
        ((EditText) comment.findViewById(R.id.etContent)).setText(content);
        pickPicture(comment);
        comment.findViewById(R.id.btnSaveShare).performClick();
        // Saving is confirmed by a toast, and the wait ends only on its exact text.
        waitFor("the comment saved", () -> "保存成功赶快分享给好友，让他们吐槽一下吧".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void rate(Activity page, int environment, int service, int effect) {
        ((RatingBar) page.findViewById(R.id.rbEnvironment)).setRating(environment);
        ((RatingBar) page.findViewById(R.id.rbService)).setRating(service);
        ((RatingBar) page.findViewById(R.id.rbEffect)).setRating(effect);
    }

    /** Taps the add cell, picks from the gallery and hands back a small image as the gallery would. */
    private static void pickPicture(GenericActivity page) {
        android.widget.GridView grid = (android.widget.GridView) page.findViewById(R.id.gv);
        // The add cell is taken as the last cell, so its index is the count minus one; with no
        // pictures yet, that index is 0.
        int before = grid.getAdapter().getCount();
        // getView builds that cell afresh, and clicking it opens the dialog that offers the
        // gallery.
        grid.getAdapter().getView(before - 1, null, grid).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvGallery).performClick();
        // Choosing the gallery starts an ACTION_PICK for a result.
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri uri = Uri.parse("content://media/external/images/media/9");
        // The content resolver serves three bytes for this uri, so the app can open the picked
        // image.
        shadowOf(page.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        // The result comes back as the gallery would send it: RESULT_OK with the uri as data.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // One more cell shows that the picture was added.
        assertEquals(before + 1, grid.getAdapter().getCount());
    }

    private static int drawableRight(TextView view) {
        // Index 2 of getCompoundDrawables is the right-hand drawable, since the order is left,
        // top, right, bottom.
        return shadowOf(view.getCompoundDrawables()[2]).getCreatedFromResId();
    }
}
