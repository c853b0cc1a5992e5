/*
 * Drives the identity check through the app's real screens under Robolectric: name, university,
 * major, Alipay account and student ID. Each step is its own GenericActivity, and the helpers tap
 * that step's views and dialogs and hand on the step the tap opens. The main looper is idled
 * wherever a posted callback has to run before the next check. Tests then read the profile stored
 * on the server to see what a submit sent, and the me tab and profile page to see what the app
 * redraws. The accounts are chosen by phone number: the tests treat 13800000003 as not yet
 * verified and 13800000004 as holding a rejected check.
 */
package com.telvara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.telvara.module.GenericActivity;
import com.telvara.module.mine.MineFragment;
import com.telvara.module.mine.authentication.BindZFBFragment;
import com.telvara.module.mine.authentication.MajorAuthFragment;
import com.telvara.module.mine.authentication.NameAuthFragment;
import com.telvara.module.mine.authentication.StudentIDFragment;
import com.telvara.module.mine.authentication.UniversityAuthFragment;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** The five-step identity check: name, university, major, Alipay account, student ID. */
public class IdentityTest extends AppTestCase {

    @Test
    public void chainFromTheMeTabSubmitsTheFiveStepsForReview() throws Exception {
        // This account has not passed the check, so the me tab shows the verify banner that
        // openFromTheMeTab taps.
        MainActivity main = launch("13800000003");
        GenericActivity name = openFromTheMeTab(main);
        typeName(name, "张小红");
        // DatePickerDialog months count from zero, so month 2 is March: picking (2001, 2, 7) shows
        // 2001/3/7 on the step, with no zero padding.
        pickBirthday(name, 2001, 2, 7);
        assertEquals("2001/3/7", text(name, R.id.tvBirthday));
        GenericActivity university = next(name, UniversityAuthFragment.class);
        search(university, "师范");
        pickRow(university, 0);
        assertEquals("示例师范大学", text(university, R.id.tvUniversity));
        GenericActivity major = next(university, MajorAuthFragment.class);
        ((EditText) major.findViewById(R.id.edMajor)).setText("物理");
        GenericActivity zfb = next(major, BindZFBFragment.class);
        GenericActivity studentId = bind(zfb, "hong@example.com");
        pickPhoto(studentId);
        studentId.findViewById(R.id.tvSubmit).performClick();
        // A successful submit finishes the student-ID step. The loop below checks that every
        // earlier step was finished with it, so the whole chain closes and not just the last step.
        waitFor("the chain to close", studentId::isFinishing);
        for (Activity a : new Activity[]{name, university, major, zfb}) {
            assertTrue(a.isFinishing());
        }
        // The server keeps the birthday as 2001-03-07 while the step showed 2001/3/7. Status 1
        // marks the check as submitted, and /files/ is part of the uploaded card photo's address,
        // as with the avatar upload in the me-tab tests.
        String profile = serverProfile();
        assertTrue(profile, profile.contains("\"certification_status\":1"));
        for (String v : new String[]{"张小红", "2001-03-07", "示例师范大学", "物理", "hong@example.com", "/files/"}) {
            assertTrue(v + " in " + profile, profile.contains(v));
        }
        // No refresh is triggered here, so the wait checks that the submit itself makes the me tab
        // drop the banner.
        waitFor("the me tab leaves the verify banner", () -> main.findViewById(R.id.ivAuthentication).getVisibility() == View.GONE);
        main.findViewById(R.id.llPersonalInfo).performClick();
        GenericActivity info = nextActivity(GenericActivity.class);
        // The profile page lists the submitted values in the server's date format and swaps the
        // tappable verify background for the check-status label.
        assertTrue(texts(info.getWindow().getDecorView()).containsAll(Arrays.asList("张小红", "示例师范大学", "物理", "2001-03-07")));
        assertTrue(info.findViewById(R.id.tvCheckStatus).isShown());
        assertFalse(info.findViewById(R.id.ivAuthenticationBg).isShown());
    }

    @Test
    public void anEmptyFieldIsRefusedAtEachStep() {
        // Each refused call taps next before the field it names is filled. With both name and
        // birthday empty, the name toast comes first, so the name step checks name before
        // birthday.
        GenericActivity name = openFromTheMeTab(launch("13800000003"));
        refused(name, "姓名不能为空");
        typeName(name, "张小红");
        refused(name, "请选择出生日期");
        pickBirthday(name, 2001, 2, 7);
        GenericActivity university = next(name, UniversityAuthFragment.class);
        refused(university, "请选择大学");
        search(university, "示例大学");
        pickRow(university, 0);
        GenericActivity major = next(university, MajorAuthFragment.class);
        refused(major, "请输入专业");
        ((EditText) major.findViewById(R.id.edMajor)).setText("物理");
        GenericActivity zfb = next(major, BindZFBFragment.class);
        // The Alipay step confirms with btnOK rather than the title bar's next. With an empty
        // account it shows the toast and no confirmation dialog is showing.
        zfb.findViewById(R.id.btnOK).performClick();
        assertEquals("请输入支付宝账号", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void universitySearchLoadsMorePagesAndCancelDropsThePick() {
        GenericActivity name = openFromTheMeTab(launch("13800000003"));
        typeName(name, "张小红");
        pickBirthday(name, 2001, 2, 7);
        GenericActivity university = next(name, UniversityAuthFragment.class);
        RecyclerView list = (RecyclerView) university.findViewById(R.id.recyclerView);
        // Twenty-one rows are the 20 schools of the first page plus one trailing row. After the
        // second page the count is the 22 schools plus that row, 23.
        search(university, "示例");
        // 22 schools hold the word: a full first page of 20, then the last 2 as the list reaches its end
        assertEquals(21, list.getAdapter().getItemCount());
        // Scrolling to position 20, the trailing row, is what asks for the next page.
        list.scrollToPosition(20);
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 23);
        // Position 22 is the trailing row once all 22 schools are in, and it then carries the
        // no-more text.
        list.scrollToPosition(22);
        waitForText(list, "没有更多了");
        waitForText(list, "示例学院16");
        pickRow(university, 0);
        assertEquals("示例大学", text(university, R.id.tvUniversity));
        // Cancel hides the picked school and shows the list again. The pick is dropped, so next is
        // refused as if nothing had been chosen.
        university.findViewById(R.id.tvCancel).performClick();
        assertEquals(View.GONE, university.findViewById(R.id.tvUniversity).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        refused(university, "请选择大学");
    }

    @Test
    public void aFailedSubmitKeepsTheChainOpenAndTheProfileUnchanged() throws Exception {
        MainActivity main = launch("13800000003");
        GenericActivity name = openFromTheMeTab(main);
        GenericActivity studentId = fillToStudentId(name);
        // No photo picked yet
        studentId.findViewById(R.id.tvSubmit).performClick();
        // Without a photo the submit fails with the same toast that a network failure gives below.
        waitFor("the failure toast", () -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
        pickPhoto(studentId);
        // Clearing the recorded toasts makes the next wait see only a toast from the second
        // submit, not the first one still on record.
        ShadowToast.reset();
        // Pointing api.server at port 1 on the loopback address makes the submit, which now has a
        // photo, fail at the connection instead.
        System.setProperty("api.server", "http://127.0.0.1:1");
        studentId.findViewById(R.id.tvSubmit).performClick();
        waitFor("the failure toast", () -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
        // Restores the test server's address so that later requests in the run reach it again.
        System.setProperty("api.server", "http://127.0.0.1:" + server.port());
        // After both failures the latest dialog is closed, both steps stay open, the banner stays
        // and the stored status is still 0.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(studentId.isFinishing() || name.isFinishing());
        assertTrue(main.findViewById(R.id.ivAuthentication).isShown());
        assertTrue(serverProfile().contains("\"certification_status\":0"));
    }

    @Test
    public void aPhotoPickedWhileTheStepWasRecreatedStillArrives() throws Exception {
        GenericActivity studentId = fillToStudentId(openFromTheMeTab(launch("13800000003")));
        // The gallery request is started but left unanswered, and its request code is kept for the
        // recreated step.
        studentId.findViewById(R.id.llUpload).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvGallery).performClick();
        ShadowActivity.IntentForResult request = shadowOf(studentId).getNextStartedActivityForResult();
        Bundle state = new Bundle();
        // Saving the state and building a new GenericActivity from the same intent and that state
        // plays out the step being destroyed while the gallery is in front.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(studentId, state);
        GenericActivity again = Robolectric.buildActivity(GenericActivity.class, studentId.getIntent()).setup(state).get();
        // The result goes only to the new instance, carrying the old request code. The photo
        // therefore shows only if the restored step accepts a result it did not itself ask for.
        shadowOf(again).callOnActivityResult(request.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        assertTrue(again.findViewById(R.id.rlPictureInfo).isShown());
    }

    @Test
    public void aRejectedProfileFillsEveryStepAndIsResubmittedFromTheProfilePage() throws Exception {
        MainActivity main = launch("13800000004");
        // The me tab is refreshed by calling onRefresh directly on the fragment under tag 3. This
        // loads the account's rejected profile from the server before the profile page is opened.
        main.findViewById(R.id.tabMine).performClick();
        MineFragment mine = (MineFragment) main.getSupportFragmentManager().findFragmentByTag("3");
        mine.onRefresh();
        waitForText(main, "小刚");
        main.findViewById(R.id.llPersonalInfo).performClick();
        GenericActivity info = nextActivity(GenericActivity.class);
        waitForText(info, "认证信息(认证未通过)");
        info.findViewById(R.id.rlModifyCheckInfo).performClick();
        GenericActivity name = open(NameAuthFragment.class);
        assertEquals("李小刚", ((EditText) name.findViewById(R.id.edName)).getText().toString());
        // The stored birthday comes back zero padded, 2003/09/01, unlike the 2001/3/7 that a
        // picked date shows.
        assertEquals("2003/09/01", text(name, R.id.tvBirthday));
        GenericActivity university = next(name, UniversityAuthFragment.class);
        assertEquals("示例师范大学", text(university, R.id.tvUniversity));
        GenericActivity major = next(university, MajorAuthFragment.class);
        assertEquals("数学", ((EditText) major.findViewById(R.id.edMajor)).getText().toString());
        GenericActivity zfb = next(major, BindZFBFragment.class);
        // The Alipay field is prefilled from the stored profile, and bind enters the same value
        // again.
        assertEquals("13800000004", ((EditText) zfb.findViewById(R.id.etAccount)).getText().toString());
        GenericActivity studentId = bind(zfb, "13800000004");
        // The card photo from the rejected submit is already shown, so no new photo is picked and
        // the server keeps its existing image path.
        assertTrue(studentId.findViewById(R.id.rlPictureInfo).isShown());
        studentId.findViewById(R.id.tvSubmit).performClick();
        waitFor("the chain to close", studentId::isFinishing);
        String profile = serverProfile();
        assertTrue(profile, profile.contains("\"certification_status\":1") && profile.contains("/img/student_card_4.png"));
        // The profile page opened before the chain redraws without being reopened: the status
        // label shows, the modify entry goes and the heading changes.
        assertTrue(info.findViewById(R.id.tvCheckStatus).isShown());
        assertFalse(info.findViewById(R.id.rlModifyCheckInfo).isShown());
        assertEquals("认证信息(认证信息不可更改)", text(info, R.id.tvCheckInfo));
    }

    @Test
    public void theVerifyDialogAndTheProfileOpenTheCheck() {
        MainActivity main = launch("13800000003");
        main.findViewById(R.id.tabMine).performClick();
        // For this unverified account the withdraw-mode entry opens a dialog, and its go button
        // starts the name step instead of the withdraw-mode screen.
        main.findViewById(R.id.tvWithdrawCashMode).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvGo).performClick();
        open(NameAuthFragment.class);
        main.findViewById(R.id.llPersonalInfo).performClick();
        GenericActivity info = nextActivity(GenericActivity.class);
        // On the profile page the llAuthentication block is hidden for this account, and the
        // background image is the tap target that opens the name step.
        assertFalse(info.findViewById(R.id.llAuthentication).isShown());
        info.findViewById(R.id.ivAuthenticationBg).performClick();
        open(NameAuthFragment.class);
    }

    // ------------------------------------------------------------------ helpers

    /** Fills the first four steps from the name step on and returns the student-ID step. */
    private static GenericActivity fillToStudentId(GenericActivity name) {
        typeName(name, "张小红");
        pickBirthday(name, 2001, 2, 7);
        GenericActivity university = next(name, UniversityAuthFragment.class);
        search(university, "师范");
        pickRow(university, 0);
        GenericActivity major = next(university, MajorAuthFragment.class);
        ((EditText) major.findViewById(R.id.edMajor)).setText("物理");
        return bind(next(major, BindZFBFragment.class), "hong@example.com");
    }

    /** Taps the me tab's verify banner and returns the name step it opens. */
    private static GenericActivity openFromTheMeTab(MainActivity main) {
        main.findViewById(R.id.tabMine).performClick();
        main.findViewById(R.id.ivAuthentication).performClick();
        return open(NameAuthFragment.class);
    }

    /** Taps "next" in the title bar and returns the step it opens. */
    private static GenericActivity next(GenericActivity activity, Class<? extends Fragment> type) {
        // Checking the label first makes a step whose title bar shows something other than next
        // fail here, rather than later when open finds no new step.
        TextView tvRight = (TextView) activity.findViewById(R.id.tvRight);
        assertEquals("下一步", tvRight.getText().toString());
        tvRight.performClick();
        return open(type);
    }

    /** Taps "next" and checks that the step refuses with the given toast and opens nothing. */
    private static void refused(GenericActivity activity, String toast) {
        activity.findViewById(R.id.tvRight).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity takes the intent off Robolectric's queue, so null here means the
        // tap started no step.
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    private static void typeName(GenericActivity activity, String name) {
        ((EditText) activity.findViewById(R.id.edName)).setText(name);
    }

    /**
     * month is zero based, as DatePickerDialog.updateDate takes it. The looper is idled so that
     * anything the button's click posts has run before the caller reads the label.
     */
    private static void pickBirthday(GenericActivity activity, int year, int month, int day) {
        activity.findViewById(R.id.tvBirthday).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void search(GenericActivity activity, String key) {
        EditText edContent = (EditText) activity.findViewById(R.id.edContent);
        edContent.setText(key);
        // onEditorAction with the search action starts the query the way the keyboard's search key
        // would; no button is tapped.
        edContent.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // The wait ends at the first laid-out row, not at a full page.
        waitFor("schools for " + key, () -> list.getChildCount() > 0);
    }

    private static void pickRow(GenericActivity activity, int row) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Scrolling and then idling lays the row out. findViewHolderForAdapterPosition returns
        // null for a row that has no view yet.
        list.scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    /** Enters the Alipay account, confirms the dialog and returns the student-ID step. */
    private static GenericActivity bind(GenericActivity activity, String account) {
        ((EditText) activity.findViewById(R.id.etAccount)).setText(account);
        activity.findViewById(R.id.btnOK).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the confirmation posts, so the student-ID step has been started before
        // open looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return open(StudentIDFragment.class);
    }

    /** Picks from the gallery in the photo dialog and hands back a small image file as the gallery would. */
    private static void pickPhoto(GenericActivity activity) throws Exception {
        activity.findViewById(R.id.llUpload).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvGallery).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        // receiveResult matches the started intent to its request code and delivers the picked
        // file's Uri to onActivityResult.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        assertTrue(activity.findViewById(R.id.rlPictureInfo).isShown());
    }

    /** A small image file, as the gallery hands one back. */
    private static File photo() throws Exception {
        File file = File.createTempFile("card", ".png");
        // An 8 by 8 RGB PNG written through javax.imageio gives the app a real, decodable image
        // file.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }
}
