/*
 * Robolectric tests for the study tab: the paged organisation list and its header, pull to
 * refresh, the city picker with hot cities and a letter bar, organisation detail with its cover
 * pager and tabs, course detail with sharing, and the booking form. The helpers openStudy,
 * openOrg, openCourse and openApply chain together, so each deeper screen is reached through the
 * clicks and waits of the one before. Objects added to subscribers may be registered with
 * EventBus, whose default instance lives for the whole JVM. The @After method unregisters any that
 * are, so later tests receive no events meant for finished screens.
 */
package com.telvara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quavilio.util.PrefUtil;
import com.telvara.module.GenericActivity;
import com.telvara.module.ScholarshipPlanActivity;
import com.telvara.module.mine.ChoiceCourseFragment;
import com.telvara.module.study.ApplyActivity;
import com.telvara.module.study.ChoiceCityFragment;
import com.telvara.module.study.CourseDeatilFragment;
import com.telvara.module.study.OrgDetailActivity;
import com.telvara.util.sort.SideBar;
import com.telvara.util.sort.SortModel;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The study tab: organisations of a city, city picker, organisation and course detail, share, booking. */
public class StudyTest extends AppTestCase {

    /**
     * This is the first organisation of the default city. openStudy waits for its row, openOrg
     * taps it, and the city tests check that it is gone after a switch.
     */
    private static final String ORG = "示例机构01 · 数学";

    /** Subscribers this test made; EventBus is one for the whole JVM. */
    private final List<Object> subscribers = new ArrayList<>();

    @After
    public void unregister() {
        // Null entries are skipped because findFragmentByTag can return null. The isRegistered
        // check lets an object that never registered pass without an unregister call.
        for (Object o : subscribers) {
            if (o != null && EventBus.getDefault().isRegistered(o)) {
                EventBus.getDefault().unregister(o);
            }
        }
    }

    // ------------------------------------------------------------------ organisation list

    @Test
    public void theListPagesByTwentyUnderOneCashBackHeaderAndAPullReloadsPageOne() throws Exception {
        MainActivity main = openStudy();
        RecyclerView rv = studyList(main);
        waitForText(main, "300元");
        waitForText(main, "128人");
        // The first page gives 21 data rows, a page of twenty under the header. Scrolling to the
        // last item asks for the next page, which brings the count to 26. That means five more
        // organisations, 25 in all, and still only one row of view type 1.
        assertEquals(21, dataRows(rv));
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        waitFor("page 2", () -> dataRows(rv) > 21);
        assertEquals(1, rowsOfType(rv, 1));
        assertEquals(26, dataRows(rv));
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        waitForText(main, "示例机构25 · 数学");
        // The second scroll reaches the end, where the 25th organisation and the end-of-list
        // footer must both appear.
        waitForText(main, "没有更多了");

        // The list goes back to its top and the main looper is drained first. SwipeRefreshLayout
        // only takes a pull while its content cannot scroll further up.
        rv.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        pull(main.getSupportFragmentManager().findFragmentByTag("1").getView());
        // A reload must replace the rows, not append to them. The count drops back to 21 and the
        // type 1 row is not duplicated.
        waitFor("page 1 again", () -> dataRows(rv) == 21);
        assertEquals(1, rowsOfType(rv, 1));
    }

    @Test
    public void theHeaderDetailButtonOpensTheRulePage() {
        MainActivity main = openStudy();
        main.findViewById(R.id.ivDetail).performClick();
        // The rule page receives its URL as the url extra, and its WebView must load exactly that
        // URL.
        ScholarshipPlanActivity rule = nextActivity(ScholarshipPlanActivity.class);
        String url = rule.getIntent().getStringExtra("url");
        assertTrue(url, url.endsWith("/page/study_rule"));
        assertEquals(url, shadowOf((WebView) rule.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    // ------------------------------------------------------------------ city picker

    @Test
    public void thePickerShowsHotCitiesAndThePinyinListAndAHotCityReloadsTheList() {
        MainActivity main = openStudy();
        GenericActivity picker = openPicker(main);
        waitForText(picker, "当前选择城市：武汉");
        GridView hot = (GridView) picker.findViewById(R.id.org_hotcity);
        // The hot grid holds two cities. The list rows after the header views are SortModel
        // entries in pinyin order, so the expected order is by sound, not by character.
        assertEquals(2, hot.getAdapter().getCount());
        assertEquals("长沙", hot.getAdapter().getItem(1));
        List<String> names = new ArrayList<>();
        ListView lv = (ListView) picker.findViewById(R.id.org_country);
        // The loop starts past the header views, because header positions hold no SortModel.
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
            names.add(((SortModel) lv.getAdapter().getItem(i)).getName());
        }
        assertEquals("[长沙, 合肥, 南昌, 武汉, 郑州]", names.toString());
        waitForText(picker, "C");

        // Choosing a hot city must close the picker, store the city under choose_city, reload the
        // list for that city and update the label. The default city's first organisation must then
        // be gone.
        hot.performItemClick(hot.getChildAt(1), 1, 0);
        assertTrue(picker.isFinishing());
        assertEquals("长沙", PrefUtil.getString("choose_city"));
        waitForText(main, "示例机构26 · 美术");
        assertEquals("长沙", ((TextView) main.findViewById(R.id.tvCity)).getText().toString());
        assertFalse(texts(main.getWindow().getDecorView()).contains(ORG));
    }

    @Test
    public void theLetterBarScrollsTheListTheHeaderRowChoosesNothingAndACityRowIsChosen() {
        MainActivity main = openStudy();
        GenericActivity picker = openPicker(main);
        ListView lv = (ListView) picker.findViewById(R.id.org_country);
        SideBar bar = (SideBar) picker.findViewById(R.id.org_sidrbar);
        // The touch y is a fraction of the bar's height in 27ths. 25.5/27 lands halfway into the
        // 26th slot, which the bar shows as Z, and 2.5/27 lands halfway into the third, shown as
        // C.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getHeight() * 25.5f / 27);
        TextView letter = (TextView) picker.findViewById(R.id.org_dialog);
        assertEquals("Z", letter.getText().toString());
        assertEquals(View.VISIBLE, letter.getVisibility());
        // The looper is idled so any pending scroll from the letter runs before the first visible
        // position is read. Z moves the list down, and C brings it back to the top.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lv.getFirstVisiblePosition() > 0);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getHeight() * 2.5f / 27);
        assertEquals("C", letter.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, lv.getFirstVisiblePosition());
        // Lifting the finger hides the letter overlay again.
        touch(bar, MotionEvent.ACTION_UP, 0);
        assertEquals(View.INVISIBLE, letter.getVisibility());

        // Position 0 is the list's header row. Clicking it must neither finish the picker nor
        // store a city.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        assertFalse(picker.isFinishing());
        assertEquals("", PrefUtil.getString("choose_city"));

        // Position 3 counts the header row at 0, so it lands on a city entry. The picker closes
        // with that city stored, and the study list reloads for it.
        lv.performItemClick(lv.getChildAt(3), 3, 3);
        assertTrue(picker.isFinishing());
        assertEquals("南昌", PrefUtil.getString("choose_city"));
        waitForText(main, "示例机构29 · 书法");
        assertEquals("南昌", ((TextView) main.findViewById(R.id.tvCity)).getText().toString());
    }

    // ------------------------------------------------------------------ organisation detail

    @Test
    public void anOrganisationShowsItsHeaderCoverPagesAndTabs() {
        OrgDetailActivity detail = openOrg(openStudy());
        assertEquals(ORG, ((TextView) detail.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(ORG, ((TextView) detail.findViewById(R.id.tvName)).getText().toString());
        TextView tvPage = (TextView) detail.findViewById(R.id.tvPage);
        // The cover pager holds two pictures, and the page label follows the current item as a
        // 1-based index over the total.
        assertEquals("1/2", tvPage.getText().toString());
        ((ViewPager) detail.findViewById(R.id.pagerPic)).setCurrentItem(1);
        assertEquals("2/2", tvPage.getText().toString());

        ViewPager tabs = (ViewPager) detail.findViewById(R.id.viewpager);
        ((View) detail.findViewById(R.id.tvIntroduceTab).getParent()).performClick();
        assertEquals(1, tabs.getCurrentItem());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.lineIntroduce).getVisibility());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.lineCourse).getVisibility());
        WebView intro = find(tabs, WebView.class);
        // The introduction tab is a WebView pointed at the organisation's own page.
        assertTrue(shadowOf(intro).getLastLoadedUrl().endsWith("/page/org_1001"));
        ((View) detail.findViewById(R.id.tvCourseTab).getParent()).performClick();
        assertEquals(0, tabs.getCurrentItem());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.lineCourse).getVisibility());
    }

    @Test
    public void theCourseTabPagesPastTheFirstTwentyCourses() {
        OrgDetailActivity detail = openOrg(openStudy());
        RecyclerView rv = (RecyclerView) detail.findViewById(R.id.recyclerView);
        // The adapter is set only after the tab builds its list, so the wait checks it for null
        // before counting the first 20 courses.
        waitFor("first page", () -> rv.getAdapter() != null && dataRows(rv) == 20);
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        // Scrolling to the last item fetches the remaining two courses, giving 22.
        waitFor("page 2", () -> dataRows(rv) == 22);
        // Item 21 is the 22nd course, scrolled into view so its text can be found.
        rv.scrollToPosition(21);
        waitForText(rv, "数学课程 22");
    }

    // ------------------------------------------------------------------ course detail and booking

    @Test
    public void aCourseShowsItsPageSharesAndOpensTheBookingForIt() {
        GenericActivity course = openCourse(openOrg(openStudy()));
        assertEquals("课程详情", ((TextView) course.findViewById(R.id.tvTitle)).getText().toString());
        WebView page = find(course.findViewById(R.id.genericWrap), WebView.class);
        String url = shadowOf(page).getLastLoadedUrl();
        // The URL must have some host and exactly the course page as its path, so the id of the
        // organisation's first course reaches the page.
        assertTrue(url, url.matches("http://[^/]+/page/course_5001"));

        View share = course.findViewById(R.id.btnRight);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        // Choosing QQ in the share dialog must send an intent with the course title as subject and
        // the page URL at the end of the text, then show a success toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.llQq).performClick();
        Intent send = sent(course);
        assertEquals("数学课程 1", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/page/course_5001"));
        assertEquals("QQ 分享成功啦", ShadowToast.getTextOfLatestToast());

        ApplyActivity apply = openApply(course);
        assertEquals("数学课程 1", ((TextView) apply.findViewById(R.id.tvCourse)).getText().toString());
        // The booking form opens with the course already filled in, but submit stays disabled
        // until a phone number is typed.
        assertFalse(apply.findViewById(R.id.btnOk).isEnabled());
    }

    @Test
    public void aBookingIsSentAndTheServerKeepsIt() {
        ApplyActivity apply = openApply(openCourse(openOrg(openStudy())));
        book(apply, "13900000000");
        waitFor("booked", apply::isFinishing);
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
        // The server must record exactly one booking carrying the organisation, the course and the
        // phone.
        JsonArray bookings = server.bookings();
        assertEquals(1, bookings.size());
        JsonObject b = bookings.get(0).getAsJsonObject();
        assertEquals("1001", b.get("org_id").getAsString());
        assertEquals("5001", b.get("course_id").getAsString());
        assertEquals("13900000000", b.get("mobile").getAsString());
    }

    @Test
    public void aBadPhoneNumberIsRefusedAndNothingIsBooked() {
        ApplyActivity apply = openApply(openCourse(openOrg(openStudy())));
        // Nine digits, eleven digits starting with 2, and twelve digits are each refused. The
        // toast is reset before each attempt, so each assertion sees only that attempt's message.
        for (String phone : new String[]{"139000000", "23900000000", "139000000001"}) {
            ShadowToast.reset();
            book(apply, phone);
            assertEquals(phone, "请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        }
        // A second of looper time passes, so any request the refused attempts had sent would have
        // run before checking that nothing was booked or finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(apply.isFinishing());
        assertEquals(0, server.bookings().size());
    }

    @Test
    public void theApplyBarOfTheOrganisationBooksACoursePickedFromItsCourses() {
        OrgDetailActivity detail = openOrg(openStudy());
        detail.findViewById(R.id.tvApply).performClick();
        ApplyActivity apply = nextActivity(ApplyActivity.class);
        // The form opened from the organisation's apply bar is tracked like the one from
        // openApply, so any EventBus registration is undone after the test.
        subscribers.add(apply);
        assertEquals("", ((TextView) apply.findViewById(R.id.tvCourse)).getText().toString());
        // The phone first: without a course the button stays off, the picked course turns it on.
        ((EditText) apply.findViewById(R.id.edPhone)).setText("13900000000");
        View ok = apply.findViewById(R.id.btnOk);
        assertFalse(ok.isEnabled());
        // Picking course 3 must close the chooser, fill the form and enable submit. The booking
        // then carries course id 5003 with the organisation's id.
        apply.findViewById(R.id.ivCourse).performClick();
        GenericActivity choice = open(ChoiceCourseFragment.class);
        assertEquals("选择课程", ((TextView) choice.findViewById(R.id.tvTitle)).getText().toString());
        waitForText(choice, "数学课程 3");
        rowWithText(choice, "数学课程 3").performClick();
        assertTrue(choice.isFinishing());
        assertEquals("数学课程 3", ((TextView) apply.findViewById(R.id.tvCourse)).getText().toString());
        assertTrue(ok.isEnabled());

        ok.performClick();
        waitFor("booked", apply::isFinishing);
        JsonObject b = server.bookings().get(0).getAsJsonObject();
        assertEquals("1001", b.get("org_id").getAsString());
        assertEquals("5003", b.get("course_id").getAsString());
    }

    // ------------------------------------------------------------------ helpers

    /** Launches the app and opens the study tab with the default city's first page. */
    private MainActivity openStudy() {
        MainActivity main = launch();
        main.findViewById(R.id.tabStudy).performClick();
        waitForText(main, ORG);
        // The study fragment is tagged 1 and is tracked, so any EventBus registration it made is
        // undone after the test.
        subscribers.add(main.getSupportFragmentManager().findFragmentByTag("1"));
        return main;
    }

    private static RecyclerView studyList(MainActivity main) {
        // The study list is found inside the view of the fragment tagged 1, not in the activity,
        // so the lookup fails if that fragment has no view yet.
        return (RecyclerView) main.getSupportFragmentManager().findFragmentByTag("1").getView().findViewById(R.id.rv);
    }

    private GenericActivity openPicker(MainActivity main) {
        main.findViewById(R.id.tvCity).performClick();
        GenericActivity picker = open(ChoiceCityFragment.class);
        assertEquals("选择城市", ((TextView) picker.findViewById(R.id.tvTitle)).getText().toString());
        // The wait holds until the list exists and holds more than one adapter entry, so the
        // picker's cities have loaded.
        waitFor("the cities", () -> picker.findViewById(R.id.org_country) != null
                && ((ListView) picker.findViewById(R.id.org_country)).getAdapter().getCount() > 1);
        return picker;
    }

    /** Taps the first organisation of the list and waits for its detail and its course tab. */
    private static OrgDetailActivity openOrg(MainActivity main) {
        rowWithText(main, ORG).performClick();
        OrgDetailActivity detail = nextActivity(OrgDetailActivity.class);
        // The tapped row must pass organisation id 1001 under ORG_ID.
        assertEquals("1001", detail.getIntent().getStringExtra(OrgDetailActivity.ORG_ID));
        waitForText(detail, "武汉的数学培训，小班授课。");
        // The course tab builds its list 200 ms after its view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitForText(detail, "数学课程 1");
        return detail;
    }

    private static GenericActivity openCourse(OrgDetailActivity detail) {
        // The first course row opens its detail inside a GenericActivity hosting
        // CourseDeatilFragment.
        rowWithText(detail, "数学课程 1").performClick();
        return open(CourseDeatilFragment.class);
    }

    private ApplyActivity openApply(GenericActivity course) {
        course.findViewById(R.id.tvApply).performClick();
        ApplyActivity apply = nextActivity(ApplyActivity.class);
        // Tracked so its EventBus registration, if any, is undone after the test.
        subscribers.add(apply);
        return apply;
    }

    private static void book(ApplyActivity apply, String phone) {
        ((EditText) apply.findViewById(R.id.edPhone)).setText(phone);
        View ok = apply.findViewById(R.id.btnOk);
        // Every caller reaches the form with a course already set, so submit must become enabled
        // as soon as a phone number is typed, valid or not.
        assertTrue(ok.isEnabled());
        ok.performClick();
    }

    private static void touch(View view, int action, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now. x is the bar's horizontal middle, so only y
        // chooses the letter.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, view.getWidth() / 2f, y, 0));
    }

    /**
     * Pulls the view down with a finger, far enough to refresh. Robolectric's animation runner never calls
     * View.onAnimationEnd, where SwipeRefreshLayout's spinner reports that it has settled and the refresh
     * starts; it is called here as the frame that ends the animation would.
     */
    private static void pull(View view) throws Exception {
        // The drag goes from 10 pixels to nine tenths of the view's height, far enough that the
        // layout must report refreshing.
        drag(view, 10, view.getHeight() * 0.9f);
        assertTrue(((SwipeRefreshLayout) view).isRefreshing());
        // onAnimationEnd is protected on View, so it is reached by reflection and called on each
        // child whose simple class name is CircleImageView, the spinner. Without it the refresh
        // never fires and the list never reloads.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            if (((ViewGroup) view).getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                end.invoke(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static int rowsOfType(RecyclerView rv, int type) {
        // Counts items of the given view type over the whole adapter, including rows not attached
        // to the RecyclerView.
        int n = 0;
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            if (rv.getAdapter().getItemViewType(i) == type) {
                n++;
            }
        }
        return n;
    }
}
