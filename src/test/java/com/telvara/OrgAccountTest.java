/*
 * Drives the app under Robolectric as the organisation account from its me tab. One test fills the
 * enrolment form, picks a course on a separate screen and sets the date and time through the
 * platform picker dialogs. It then submits with an unregistered phone, then with a registered one,
 * and reads the enrolment list. The other test starts a class, leaves and reopens its screen, ends
 * the class and then has a student try its code. Server calls finish in the background, so each
 * check that follows one polls with waitFor or waitForText rather than reading at once.
 */
package com.telvara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telvara.module.GenericActivity;
import com.telvara.module.home.InputVerificationCodeActivity;
import com.telvara.module.mine.ChoiceCourseFragment;
import com.telvara.module.mine.CreateEnrollFragment;
import com.telvara.module.mine.EnrollActivity;
import com.telvara.module.mine.EnrollListFragment;
import com.telvara.module.mine.GotoClassFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The organisation account's entries of the me tab: enrolments and going to class. */
public class OrgAccountTest extends AppTestCase {

    @Test
    public void anEnrolmentWithACourseDateAndTimeIsCreatedAndListedAndAnUnregisteredPhoneIsRefused() {
        MainActivity main = orgSignedIn();
        mine(main).findViewById(R.id.tvEnrollInfo).performClick();
        EnrollActivity enroll = nextActivity(EnrollActivity.class);
        // The form is one of the fragments EnrollActivity holds, found by type through page; its
        // view is kept and read again after the course screen has closed.
        View form = page(enroll, CreateEnrollFragment.class);
        ((EditText) form.findViewById(R.id.etName)).setText("小红");
        ((EditText) form.findViewById(R.id.etPhone)).setText("13900000000");

        GenericActivity choice = open(enroll, R.id.ivCourse, ChoiceCourseFragment.class);
        // The course list loads in the background, and findViewHolderForAdapterPosition returns
        // null for a row not yet laid out. Waiting for the second course's title makes sure the
        // rows are bound first.
        waitForText(choice, "数学课程 2");
        RecyclerView rv = (RecyclerView) choice.findViewById(R.id.rv);
        // Position 1 is the second row, the course whose title was just awaited.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Choosing a row closes the course screen and writes its title into tvCourse on the form,
        // which is still open.
        assertTrue(choice.isFinishing());
        assertEquals("数学课程 2", ((TextView) form.findViewById(R.id.tvCourse)).getText().toString());
        ((EditText) form.findViewById(R.id.etMoney)).setText("2000");

        form.findViewById(R.id.llYear).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 2 is March: the date becomes "03/07" in
        // tvMonth here and "2026-03-07" in the list later.
        date.updateDate(2026, 2, 7);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An AlertDialog button click reaches its listener through a message on the main looper,
        // so the looper is run before the label is read; the same holds for the time dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("03/07", ((TextView) form.findViewById(R.id.tvMonth)).getText().toString());
        form.findViewById(R.id.tvHour).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Hour 9 and minute 5 are shown zero-padded, as "09:05".
        time.updateTime(9, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("09:05", ((TextView) form.findViewById(R.id.tvHour)).getText().toString());

        form.findViewById(R.id.btnSubmit).performClick();
        // The first phone is not registered on the server, so the submission is refused with a
        // toast; only the retry with a registered phone succeeds.
        waitFor("the refusal", () -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) form.findViewById(R.id.etPhone)).setText("13800000003");
        form.findViewById(R.id.btnSubmit).performClick();
        waitFor("the enrolment", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));

        // Opened again, the list tab holds the new enrolment above the seeded one.
        enroll.finish();
        // The me tab's entry is clicked again to get a fresh EnrollActivity, so the list is loaded
        // anew rather than read from the first screen.
        mine(main).findViewById(R.id.tvEnrollInfo).performClick();
        EnrollActivity again = nextActivity(EnrollActivity.class);
        again.findViewById(R.id.tvList).performClick();
        // The list page loads in the background and then draws a new view.
        waitFor("the new enrolment", () -> texts(page(again, EnrollListFragment.class)).contains("姓名: 小红"));
        assertEquals("[姓名: 小红, 审核中, 手机号: 13800000003, 课程: 数学课程 2, 金额: 2000, 时间: 2026-03-07 09:05, "
                + "姓名: 王小明, 已审核, 手机号: 13800000001, 课程: 数学课程 1, 金额: 1500, 时间: 2026-11-18 10:00]",
                texts(page(again, EnrollListFragment.class)).toString());
    }

    @Test
    public void aClassEndedAfterLeavingItsScreenShowsItsEndTimeAndItsCodeNoLongerChecksIn() {
        MainActivity main = orgSignedIn();
        GenericActivity started = open(main, R.id.tvClass, GotoClassFragment.class);
        started.findViewById(R.id.btnStart).performClick();
        // Starting the class shows a four-digit code. waitForCode returns it so the same code can
        // be checked after the class ends and then tried by the student.
        String code = waitForCode(started);
        // The screen is finished before the class is ended, so ending has to work from a newly
        // opened screen while the class stays started.
        started.finish();

        GenericActivity goTo = open(main, R.id.tvClass, GotoClassFragment.class);
        goTo.findViewById(R.id.btnEnd).performClick();
        waitFor("the end time", () -> text(goTo, R.id.tvEndTime).startsWith("结课时间："));
        // After ending, the code is still shown next to the end time; only its use for check-in
        // changes.
        assertEquals("签到码：" + code, text(goTo, R.id.tvCheckInCode));

        // checkIn logs the organisation out, so this has to be the last step of the test.
        checkIn(main, code, "签到码无效或课程已结束");
    }

    // ------------------------------------------------------------------ helpers

    /** From the app's start, signed in as the organisation, on the me tab. */
    private MainActivity orgSignedIn() {
        MainActivity main = launch("13800000002");
        main.findViewById(R.id.tabMine).performClick();
        return main;
    }

    private static View mine(MainActivity main) {
        // The me tab's fragment is the one added under tag "3". orgSignedIn has shown it by
        // clicking tabMine, and its view holds entries such as tvEnrollInfo.
        return main.getSupportFragmentManager().findFragmentByTag("3").getView();
    }

    /** The view of the EnrollActivity page of this type. */
    private static View page(EnrollActivity activity, Class<? extends Fragment> type) {
        // Returns the view of the first fragment of the given type, or null if that fragment has
        // no view yet. An AssertionError fails the test when no fragment of that type is held.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String waitForCode(GenericActivity goTo) {
        // Polling stops only once the view shows the prefix "签到码：" followed by exactly four
        // digits.
        waitFor("the check-in code", () -> text(goTo, R.id.tvCheckInCode).matches("签到码：\\d{4}"));
        // The prefix is four characters long, so substring(4) leaves only the digits; for example,
        // "签到码：1234" gives "1234".
        return text(goTo, R.id.tvCheckInCode).substring(4);
    }

    /** Logs the organisation out and the student in, and checks in with the code on the home tab; the answer is the given toast. */
    private void checkIn(MainActivity org, String code, String toast) {
        MainActivity student = logIn(logout(org), "13800000001", "123456");
        // The student's home tab is awaited through a text it shows once it has loaded, so tvSign
        // is clicked on a filled screen.
        waitForText(student, "+5.0元");
        student.findViewById(R.id.tvSign).performClick();
        InputVerificationCodeActivity input = nextActivity(InputVerificationCodeActivity.class);
        ((EditText) input.findViewById(R.id.etNum)).setText(code);
        waitFor(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }
}
