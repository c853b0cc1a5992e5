/*
 * Drives the home tab under Robolectric: each test signs in through launch() against a fresh
 * in-JVM server, whose seeded base profiles it may change first with setBaseProfile. It then taps
 * views and checks toasts, started activities, values stored in BKPrefUtil and, through
 * serverProfile, what the server now holds. Answers arrive off the main thread, so checks that
 * depend on a request go through waitFor or waitForText, which idle the main looper. The ticker's
 * timing is driven by idling the looper for set durations.
 */
package com.telvara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.meiqia.meiqiasdk.activity.MQConversationActivity;
import com.quavilio.net.HttpManager;
import com.telvara.module.GenericActivity;
import com.telvara.module.GenericWebFragment;
import com.telvara.module.ScholarshipPlanActivity;
import com.telvara.module.home.HomeFragment;
import com.telvara.module.home.InputVerificationCodeActivity;
import com.telvara.module.mine.authentication.NameAuthFragment;
import com.telvara.util.AuthenticationDialog;
import com.telvara.util.BKPrefUtil;
import com.telvara.widgets.AutoVerticalScrollView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;

/** The home tab: check-in with a class code, the sign's other branches, news ticker, rule page, service, refresh. */
public class HomeTest extends AppTestCase {

    /**
     * Worked numbers: the seeded balance 268.50 (kept in the refusal test) plus the sign's 5.0
     * gives 273.50, and period drops from 8 to 7.
     */
    @Test
    public void checkInWithTheClassCodeCreditsTheWalletAndCloses() throws Exception {
        MainActivity main = launch();
        waitFor("the home tab", () -> main.findViewById(R.id.tvSign) != null);
        assertEquals("打卡\n+5.0元", text(main, R.id.tvSign));
        main.findViewById(R.id.tvSign).performClick();
        InputVerificationCodeActivity code = nextActivity(InputVerificationCodeActivity.class);
        EditText etNum = (EditText) code.findViewById(R.id.etNum);
        // Digits are appended one by one so the test can see each land in its own box; after three
        // digits the fourth box is still empty.
        etNum.append("2");
        etNum.append("4");
        etNum.append("6");
        assertEquals(Arrays.asList("2", "4", "6", ""), Arrays.asList(text(code, R.id.etOne), text(code, R.id.etTwo),
                text(code, R.id.etThree), text(code, R.id.etFour)));
        // No button is pressed, so the fourth digit is what submits the code.
        etNum.append("8");
        waitFor("the check-in", code::isFinishing);
        assertEquals("打卡成功", ShadowToast.getTextOfLatestToast());
        assertEquals("现金钱包 273.50 元", homeText(main, R.id.tvWallet));
        assertEquals("您还有35.00元奖励等待领取", homeText(main, R.id.tvCashBackAccount));
        assertEquals("打卡\n+5.0元", text(main, R.id.tvSign));
        assertEquals("273.50", BKPrefUtil.getString("account_balance"));
        assertEquals("35.00", BKPrefUtil.getString("remaining_cashback_amount"));
        assertEquals(7, BKPrefUtil.getInt("period"));
        // Periods are left, so the class task stays undone.
        assertEquals(View.GONE, main.findViewById(R.id.ivTaskComplete).getVisibility());
        // Checked on the server as well as on screen and in prefs, so an update made only locally
        // would fail here.
        assertTrue(serverProfile().contains("\"account_balance\":\"273.50\""));
    }

    @Test
    public void aWrongCodeShowsTheServersMessageAndKeepsTheScreen() throws Exception {
        MainActivity main = launch();
        waitFor("the home tab", () -> main.findViewById(R.id.tvSign) != null);
        main.findViewById(R.id.tvSign).performClick();
        InputVerificationCodeActivity code = nextActivity(InputVerificationCodeActivity.class);
        ((EditText) code.findViewById(R.id.etNum)).setText("1357");
        waitFor("the refusal", () -> "签到码无效或课程已结束".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the screen stays open, and the balance (268.50) and period (8) keep
        // their seeded values.
        assertFalse(code.isFinishing());
        assertEquals("现金钱包 268.50 元", homeText(main, R.id.tvWallet));
        assertEquals(8, BKPrefUtil.getInt("period"));
        assertTrue(serverProfile().contains("\"account_balance\":\"268.50\""));
    }

    @Test
    public void theLastPeriodsCheckInFinishesTheClassTaskAndTheRewardIsUsedUp() {
        // Period 1 makes this check-in the last one, after which the task mark shows and the sign
        // loses its reward line.
        server.setBaseProfile("13800000001", "period", 1);
        MainActivity main = launch();
        waitFor("the home tab", () -> main.findViewById(R.id.tvSign) != null);
        main.findViewById(R.id.tvSign).performClick();
        InputVerificationCodeActivity code = nextActivity(InputVerificationCodeActivity.class);
        ((EditText) code.findViewById(R.id.etNum)).setText("2468");
        waitFor("the check-in", code::isFinishing);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ivTaskComplete).getVisibility());
        assertEquals("打卡", text(main, R.id.tvSign));
        // Cleared so the null check below sees only what the second tap starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.findViewById(R.id.tvSign).performClick();
        assertEquals("您的上课打卡奖励已全部领取完毕", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void anUncertifiedAccountsSignOffersTheIdentityCheck() {
        // This seeded account is not yet certified, so the sign opens AuthenticationDialog instead
        // of the code screen.
        MainActivity main = launch("13800000003");
        waitFor("the home tab", () -> main.findViewById(R.id.tvSign) != null);
        main.findViewById(R.id.tvSign).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AuthenticationDialog);
        dialog.findViewById(R.id.tvCancel).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A second tap shows the dialog again, and its go button opens the identity form inside
        // GenericActivity.
        main.findViewById(R.id.tvSign).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.tvGo).performClick();
        assertFalse(again.isShowing());
        GenericActivity check = nextActivity(GenericActivity.class);
        assertEquals("认证", text(check, R.id.tvTitle));
        assertTrue(hosted(check) instanceof NameAuthFragment);
    }

    @Test
    public void theSignTellsAnUnpaidAnOrganisationAndAPendingAccountWhyNot() throws Exception {
        // With is_pay_course set to 0 the student does not qualify for the check-in reward.
        server.setBaseProfile("13800000001", "is_pay_course", 0);
        MainActivity student = launch();
        student.findViewById(R.id.tvSign).performClick();
        assertEquals("您还未获得签到奖励资格,先去机构报名学习吧", ShadowToast.getTextOfLatestToast());

        // Each account switch goes through logout and logIn, so the server's signed-in account
        // follows the screen.
        MainActivity org = logIn(logout(student), "13800000002", "123456");
        org.findViewById(R.id.tvSign).performClick();
        assertEquals("该功能对机构账户不适用", ShadowToast.getTextOfLatestToast());

        MainActivity pending = logIn(logout(org), "13800000003", "123456");
        // What the identity check's last step sends: the account is then under review.
        LinkedHashMap<String, String> auth = new LinkedHashMap<>();
        // The six fields of the last step each carry "x" and are posted straight through the app's
        // HTTP client, skipping the form screens.
        for (String key : new String[]{"real_name", "birthday", "school", "major", "zhifubao_account", "certification_picture"}) {
            auth.put(key, "x");
        }
        HttpManager.getInstance().doPost("http://api.app.example/user/update_authentication", auth, null);
        // The refresh fetches the profile in its review state; the wait is on the stored status
        // because the sign is tapped only after it reads 1.
        home(pending).onRefresh();
        waitFor("the review state stored", () -> BKPrefUtil.getInt("certification_status") == 1);
        pending.findViewById(R.id.tvSign).performClick();
        assertEquals("正在审核中,请耐心等待哦", ShadowToast.getTextOfLatestToast());
        // Under review, the sign neither opens the dialog nor starts a screen.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AuthenticationDialog);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theTickerShowsTwoTitlesAPageEveryFourSecondsAndOpensTheTappedOne() {
        MainActivity main = launch();
        waitFor("the ticker", () -> main.findViewById(R.id.avSv) != null);
        AutoVerticalScrollView avSv = (AutoVerticalScrollView) main.findViewById(R.id.avSv);
        // Only the displayed page's titles are listed, since texts() skips children that are not
        // visible.
        assertEquals(Arrays.asList("动态 1", "动态 2"), texts(avSv));
        long shown = SystemClock.uptimeMillis();
        // Idles in 10 ms steps until the first page is gone, failing if that takes 4000 ms or
        // more.
        while (texts(avSv).contains("动态 1")) {
            assertTrue(SystemClock.uptimeMillis() - shown < 4000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals(Arrays.asList("动态 3", "动态 4"), texts(avSv));
        // tvTitleTwo is the page's second line, which shows the fourth item here.
        avSv.getCurrentView().findViewById(R.id.tvTitleTwo).performClick();
        GenericActivity page = nextActivity(GenericActivity.class);
        assertEquals("动态 4", text(page, R.id.tvTitle));
        assertTrue(hosted(page) instanceof GenericWebFragment);
        // The news page URL is built on the server address from the api.server property plus the
        // item's page path.
        assertEquals("http://127.0.0.1:" + server.port() + "/page/news_4",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        // The next page follows four seconds after this one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3800));
        assertEquals(Arrays.asList("动态 3", "动态 4"), texts(avSv));
        // 3800 ms left the page unchanged; 200 ms more reaches 4000 and brings the one-title page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(Arrays.asList("动态 5"), texts(avSv));
        // The empty second line of a one-title page opens nothing.
        avSv.getCurrentView().findViewById(R.id.tvTitleTwo).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // One more interval after the fifth title wraps back to the first page.
        tick();
        assertEquals(Arrays.asList("动态 1", "动态 2"), texts(avSv));
        // The first line opens its own item.
        avSv.getCurrentView().findViewById(R.id.tvTitle).performClick();
        assertEquals("动态 1", text(nextActivity(GenericActivity.class), R.id.tvTitle));
    }

    @Test
    public void detailOpensTheRulePage() {
        MainActivity main = launch();
        waitFor("the home tab", () -> main.findViewById(R.id.btnDetail) != null);
        main.findViewById(R.id.btnDetail).performClick();
        ScholarshipPlanActivity rule = nextActivity(ScholarshipPlanActivity.class);
        // The rule page loads from the test server's /page/rule path.
        assertEquals("http://127.0.0.1:" + server.port() + "/page/rule",
                shadowOf((WebView) rule.findViewById(R.id.webView)).getLastLoadedUrl());
        rule.findViewById(R.id.btnBack).performClick();
        assertTrue(rule.isFinishing());
    }

    @Test
    public void serviceOpensTheCustomerServiceChat() {
        MainActivity main = launch();
        waitFor("the home tab", () -> main.findViewById(R.id.btnService) != null);
        main.findViewById(R.id.btnService).performClick();
        // isShown on the decor view confirms that the chat screen was created and displayed, not
        // just requested.
        assertTrue(nextActivity(MQConversationActivity.class).getWindow().getDecorView().isShown());
    }

    @Test
    public void refreshStoresTheProfileAndTellsTheOtherTabs() {
        MainActivity main = launch();
        waitForText(main, "现金钱包 268.50 元");
        // The balance changes on the server after launch, so only a refresh can pick it up; the
        // integer 300 comes back as "300".
        server.setBaseProfile("13800000001", "account_balance", 300);
        home(main).onRefresh();
        waitForText(main, "现金钱包 300 元");
        assertEquals("300", BKPrefUtil.getString("account_balance"));
        // RefreshProfileEvent reaches the me tab too.
        main.findViewById(R.id.tabMine).performClick();
        assertEquals("300", text(main, R.id.tvWallet));
        // Started again, the home tab reads the stored profile.
        MainActivity again = start();
        waitForText(again, "现金钱包 300 元");
    }

    @Test
    public void aRefreshThatCannotReachTheServerSaysSo() {
        MainActivity main = launch();
        waitForText(main, "现金钱包 268.50 元");
        // Points the app's client at port 1 so the refresh cannot reach the test server; the
        // @After method clears the property.
        System.setProperty("api.server", "http://127.0.0.1:1");
        home(main).onRefresh();
        waitFor("the failure toast", () -> "刷新失败".equals(ShadowToast.getTextOfLatestToast()));
        // The wallet keeps the value it had before the failed refresh.
        assertEquals("现金钱包 268.50 元", homeText(main, R.id.tvWallet));
    }

    // ------------------------------------------------------------------ helpers

    private static HomeFragment home(MainActivity main) {
        // Tag "0" holds the home tab's fragment, as tag "3" holds the me tab in AppTestCase.
        return (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("0");
    }

    private static void tick() {
        // One full ticker interval, the 4000 ms that the ticker test measures.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
    }

    private static String homeText(MainActivity main, int id) {
        // Scoped to the home fragment's view, since the me tab also has a tvWallet.
        return ((TextView) home(main).getView().findViewById(id)).getText().toString();
    }
}
