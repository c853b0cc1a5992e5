/*
 * Checks the me tab and the screens reached from it by tapping real views under Robolectric, then
 * reading both the screens and the profile stored on the server. Most tests start from openFromMe:
 * it launches or reuses a MainActivity, opens the me tab, taps one entry and returns the
 * GenericActivity that hosts the expected fragment. Changes are made either through the app, as
 * with a nickname edit or a withdrawal, or on the server through setBaseProfile followed by a
 * refresh. The checks then follow the values through wallet, bill, me tab and server. The account
 * launched by default holds 268.50 and counts as verified; 13800000003 does not, and 13800000002
 * is an organisation's account.
 */
package com.telvara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.quavilio.ui.wheelview.WheelView;
import com.telvara.module.GenericActivity;
import com.telvara.module.ScholarshipPlanActivity;
import com.telvara.module.home.HomeFragment;
import com.telvara.module.invite.InvitationFragment;
import com.telvara.module.mine.BillDetailFragment;
import com.telvara.module.mine.CashWalletFragment;
import com.telvara.module.mine.CommonQuestionListFragment;
import com.telvara.module.mine.NickNameEditFragment;
import com.telvara.module.mine.PersonalInformationFragment;
import com.telvara.module.mine.QuestionDetailFragment;
import com.telvara.module.mine.SystemMessageDetailFragment;
import com.telvara.module.mine.SystemMessagesFragment;
import com.telvara.module.mine.WithdrawCashFragment;
import com.telvara.module.mine.WithdrawCashModeFragment;
import com.telvara.util.AuthenticationDialog;
import com.telvara.util.ChoicePhotoDialog;
import com.telvara.util.SelectorDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The me tab and the screens it opens: profile, wallet and withdrawal, system messages, FAQ. */
public class MineTest extends AppTestCase {

    // ------------------------------------------------------------------ me tab

    @Test
    public void meTabShowsTheStoredProfileAndAPullRedrawsFromTheServer() throws Exception {
        // Without a refresh the tab shows the account's name, a balance of 268.50, three
        // invitations and one unread message. It also shows the verified icon in place of the
        // verify banner.
        MainActivity activity = launch();
        activity.findViewById(R.id.tabMine).performClick();
        assertEquals("小明", text(activity, R.id.tvName));
        assertEquals("268.50", text(activity, R.id.tvWallet));
        assertEquals("3", text(activity, R.id.tvInvitationNum));
        assertEquals("1", text(activity, R.id.tvMsgUnreadNum));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivAuthenticationIcon).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ivAuthentication).getVisibility());
        // The server balance is raised to 300 before the pull. The tab then shows 300, not 300.00,
        // which tells the pulled value apart from the stored 268.50.
        server.setBaseProfile("13800000001", "account_balance", 300);
        pull(activity);
        waitFor("the pulled profile", () -> "300".equals(text(activity, R.id.tvWallet)));
        // The refresh must also turn off the spinner that pull switched on.
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefresh)).isRefreshing());
    }

    // ------------------------------------------------------------------ profile

    @Test
    public void profileAvatarFromTheGalleryIsUploadedAndSaved() throws Exception {
        GenericActivity profile = openFromMe(R.id.llPersonalInfo, PersonalInformationFragment.class);
        // Waiting for the real name means the profile has loaded before the avatar is tapped.
        waitForText(profile, "王小明");
        profile.findViewById(R.id.ivHead).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ChoicePhotoDialog);
        dialog.findViewById(R.id.tvGallery).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        byte[] photo = "a small photo".getBytes(StandardCharsets.UTF_8);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The shadow content resolver serves these plain bytes for the media Uri, so the test
        // knows exactly what the app reads and uploads.
        shadowOf(profile.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(photo));
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // Once saved, the avatar field holds an upload address. Fetching it and comparing the text
        // shows the server stored the same bytes the resolver handed the app.
        waitFor("avatar saved on the server", () -> serverProfile("avatar").contains("/files/"));
        String avatar = serverProfile("avatar");
        try (InputStream in = new URL(avatar).openStream()) {
            assertEquals("a small photo", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void profileNicknameIsSavedAndAnEmptyOneRefused() throws Exception {
        MainActivity main = launch();
        GenericActivity profile = openFromMe(main, R.id.llPersonalInfo, PersonalInformationFragment.class);
        profile.findViewById(R.id.tvNickName).performClick();
        GenericActivity edit = open(NickNameEditFragment.class);
        // An empty nickname is refused with a toast and the edit screen stays open.
        edit.findViewById(R.id.tvRight).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        ((EditText) edit.findViewById(R.id.dtName)).setText("小红");
        edit.findViewById(R.id.tvRight).performClick();
        // A valid nickname closes the edit screen and shows on the profile at once. The server
        // copy and the me tab change afterwards, hence the waits.
        assertTrue(edit.isFinishing());
        assertEquals("小红", text(profile, R.id.tvNickName));
        waitFor("name saved on the server", () -> "小红".equals(serverProfile("name")));
        waitForText(main, "小红");
    }

    @Test
    public void profileSexIsPickedOnTheWheel() throws Exception {
        GenericActivity profile = openFromMe(R.id.llPersonalInfo, PersonalInformationFragment.class);
        assertEquals("男", text(profile, R.id.tvSex));
        profile.findViewById(R.id.tvSex).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SelectorDialog);
        // Idling lets the dialog lay out, so the wheel has a height to measure.
        shadowOf(Looper.getMainLooper()).idle();
        WheelView wheel = find(dialog.getWindow().getDecorView(), WheelView.class);
        // Turn the wheel up by one row, from 男 to 女.
        int row = wheel.getHeight() / 5;
        // row takes the wheel as five rows high, and the drag moves 1.2 rows up from the centre.
        // With a height of 250, row is 50 and the drag runs from 125 to 65.
        drag(wheel, wheel.getHeight() / 2f, wheel.getHeight() / 2f - row * 1.2f);
        dialog.findViewById(R.id.tvOK).performClick();
        assertEquals("女", text(profile, R.id.tvSex));
        // The label changes as soon as OK is tapped, while the server's sex field follows and is
        // waited for.
        waitFor("sex saved on the server", () -> "女".equals(serverProfile("sex")));
    }

    // ------------------------------------------------------------------ wallet

    @Test
    public void walletShowsTheBalanceAndListAndAWithdrawalRowOpensItsBill() throws Exception {
        GenericActivity wallet = openFromMe(R.id.llWallet, CashWalletFragment.class);
        // Waiting for a list row's text means the wallet's data has arrived before the header
        // amounts are read.
        waitForText(wallet, "上课打卡");
        assertEquals("268.50元", text(wallet, R.id.tvCash));
        assertEquals("待返现账户40.00元", text(wallet, R.id.tvCashBackAccount));
        // An invitation-reward row opens nothing, while a withdrawal row opens its bill.
        rowWithText(wallet, "邀请奖励").performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        rowWithText(wallet, "提现").performClick();
        GenericActivity bill = open(BillDetailFragment.class);
        waitForText(bill, "已完成");
        // The bill shows the amount as a negative number with two decimals and the payee as the
        // account holder's real name.
        assertEquals("-100.00", text(bill, R.id.tvMoney));
        assertEquals("支付宝 13800000001", text(bill, R.id.tvAccount));
        assertEquals("王小明", text(bill, R.id.tvPayee));
    }

    @Test
    public void walletRuleIconOpensTheRulePage() throws Exception {
        GenericActivity wallet = openFromMe(R.id.llWallet, CashWalletFragment.class);
        waitForText(wallet, "上课打卡");
        wallet.findViewById(R.id.ivRule).performClick();
        ScholarshipPlanActivity rule = nextActivity(ScholarshipPlanActivity.class);
        // The rule page is a separate activity that gets the page address as its url extra.
        assertTrue(rule.getIntent().getStringExtra("url").endsWith("/page/wallet_rule"));
    }

    @Test
    public void withdrawIsOfferedOnlyToAVerifiedPersonalAccount() throws Exception {
        // An account that has not passed the identity check: the identity prompt.
        MainActivity main = launch("13800000003");
        GenericActivity wallet = openFromMe(main, R.id.llWallet, CashWalletFragment.class);
        waitFor("wallet", () -> wallet.findViewById(R.id.btnCash) != null);
        wallet.findViewById(R.id.btnCash).performClick();
        // An unverified account gets the identity dialog, and no screen is started.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AuthenticationDialog);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // An organisation's account: a toast.
        GenericActivity orgWallet = openFromMe(logIn(logout(main), "13800000002", "123456"), R.id.llWallet, CashWalletFragment.class);
        waitFor("wallet", () -> orgWallet.findViewById(R.id.btnCash) != null);
        orgWallet.findViewById(R.id.btnCash).performClick();
        // An organisation's account gets only a toast, and again nothing is started.
        assertEquals("该功能对机构账户不适用", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ withdrawal

    @Test
    public void withdrawalLowersTheBalanceAndIsListedWithItsBill() throws Exception {
        MainActivity main = launch();
        // The profile that the home tab refreshes is the one the withdrawal then updates.
        server.setBaseProfile("13800000001", "remaining_cashback_amount", 30);
        ((HomeFragment) main.getSupportFragmentManager().findFragmentByTag("0")).onRefresh();
        // The home tab is found under tag 0 and refreshed directly, so its reward line shows the
        // server's 30 before the withdrawal.
        waitFor("the refreshed reward", () -> "您还有30元奖励等待领取".equals(text(main, R.id.tvCashBackAccount)));
        GenericActivity wallet = openFromMe(main, R.id.llWallet, CashWalletFragment.class);
        GenericActivity withdraw = openWithdraw(wallet);
        assertEquals("支付宝 13800000001", text(withdraw, R.id.tvAccount));
        EditText etMoney = (EditText) withdraw.findViewById(R.id.etMoney);
        etMoney.setText("100");
        // The preview subtracts what is typed from the balance: 268.50 − 100 = 168.5, shown
        // without a trailing zero.
        assertEquals("现金钱包余额: 168.5元", text(withdraw, R.id.tvLeftMoney));
        withdraw.findViewById(R.id.btnOK).performClick();
        waitFor("withdrawal answered", () -> "提现成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the success toast the new balance, 168.50, is on the server, in the open wallet
        // and on the me tab. The reward line keeps its 30, so the profile the withdrawal writes
        // back keeps the refreshed field.
        assertEquals("168.50", serverProfile("account_balance"));
        assertEquals("168.50元", text(wallet, R.id.tvCash));
        assertEquals("168.50", text(main, R.id.tvWallet));
        assertEquals("您还有30元奖励等待领取", text(main, R.id.tvCashBackAccount));
        // The next preview starts from the new balance.
        etMoney.setText("100");
        // Setting the same text again recomputes from the new balance: 168.50 − 100 = 68.5.
        assertEquals("现金钱包余额: 68.5元", text(withdraw, R.id.tvLeftMoney));
        // A wallet opened now lists the withdrawal, in progress, and its bill.
        GenericActivity again = openFromMe(main, R.id.llWallet, CashWalletFragment.class);
        // A wallet opened after the withdrawal lists it as in progress, and its bill says so with
        // the same −100.00.
        waitForText(again, "提现(进行中)");
        rowWithText(again, "提现(进行中)").performClick();
        GenericActivity bill = open(BillDetailFragment.class);
        waitForText(bill, "进行中");
        assertEquals("-100.00", text(bill, R.id.tvMoney));
    }

    @Test
    public void aWithdrawalUnder100OrOverTheBalanceIsRefused() throws Exception {
        GenericActivity withdraw = openWithdraw(openFromMe(R.id.llWallet, CashWalletFragment.class));
        EditText etMoney = (EditText) withdraw.findViewById(R.id.etMoney);
        // A lone dot is not a number, so the button stays off and the preview shows the whole
        // balance in the server's two-decimal form.
        etMoney.setText(".");
        assertFalse(withdraw.findViewById(R.id.btnOK).isEnabled());
        assertEquals("现金钱包余额: 268.50元", text(withdraw, R.id.tvLeftMoney));
        // 99.99 is below the minimum of 100, so the button stays off.
        etMoney.setText("99.99");
        assertFalse(withdraw.findViewById(R.id.btnOK).isEnabled());
        // The button allows 300 even though it exceeds the balance, and the preview goes negative:
        // 268.50 − 300 = −31.5.
        etMoney.setText("300");
        assertTrue(withdraw.findViewById(R.id.btnOK).isEnabled());
        assertEquals("现金钱包余额: -31.5元", text(withdraw, R.id.tvLeftMoney));
        // The refusal arrives only after the tap, and the server balance stays at 268.50.
        withdraw.findViewById(R.id.btnOK).performClick();
        waitFor("refusal", () -> "账户余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("268.50", serverProfile("account_balance"));
    }

    @Test
    public void withdrawScreenDialsTheNumberItShowsAndItsInviteButtonOpensTheInvitation() throws Exception {
        GenericActivity withdraw = openWithdraw(openFromMe(R.id.llWallet, CashWalletFragment.class));
        // The number shown in the label is the one handed to the dialler after the confirmation.
        assertTrue(text(withdraw, R.id.tvService).contains("4000555010"));
        withdraw.findViewById(R.id.tvService).performClick();
        assertEquals(Uri.parse("tel:4000555010"), dialled());
        // The invite button opens the invitation screen as its own step.
        withdraw.findViewById(R.id.btnInvitation).performClick();
        open(InvitationFragment.class);
    }

    @Test
    public void withdrawModeShowsTheAccountAndDialsTheService() throws Exception {
        GenericActivity mode = openFromMe(R.id.tvWithdrawCashMode, WithdrawCashModeFragment.class);
        // The withdraw-mode screen shows the signed-in account's number, and tapping the mode row
        // asks to call the service.
        assertEquals("账户: 13800000001", text(mode, R.id.tvAccount));
        mode.findViewById(R.id.rlMode).performClick();
        assertEquals(Uri.parse("tel:4000555010"), dialled());
    }

    // ------------------------------------------------------------------ system messages

    @Test
    public void systemMessagesShowTheUnreadDotAndTheDetailMarksItRead() throws Exception {
        MainActivity main = launch();
        GenericActivity list = openFromMe(main, R.id.rlSystemMsg, SystemMessagesFragment.class);
        waitForText(list, "打卡提醒");
        View unread = rowWithText(list, "打卡提醒");
        // isRead is the unread dot: it shows on the unread reminder row and is hidden on the
        // welcome row, which was already read.
        assertEquals(View.VISIBLE, unread.findViewById(R.id.isRead).getVisibility());
        assertEquals(View.GONE, rowWithText(list, "欢迎加入").findViewById(R.id.isRead).getVisibility());
        unread.performClick();
        // The dot goes as soon as the row is tapped, before the detail has loaded.
        assertEquals(View.GONE, unread.findViewById(R.id.isRead).getVisibility());
        GenericActivity detail = open(SystemMessageDetailFragment.class);
        waitForText(detail, "上课别忘了输入签到码打卡。");
        // Opening the detail marks the message read on the server, bringing the count to 0. The me
        // tab then hides its badge instead of showing 0.
        waitFor("marked read on the server", () -> "0".equals(serverProfile("unread_message_count")));
        assertEquals(View.GONE, main.findViewById(R.id.tvMsgUnreadNum).getVisibility());
    }

    @Test
    public void openingAMessageAlreadyReadLeavesTheBadge() throws Exception {
        MainActivity main = launch();
        GenericActivity list = openFromMe(main, R.id.rlSystemMsg, SystemMessagesFragment.class);
        waitForText(list, "欢迎加入");
        rowWithText(list, "欢迎加入").performClick();
        GenericActivity detail = open(SystemMessageDetailFragment.class);
        waitForText(detail, "欢迎使用本应用，祝学习愉快。");
        // Opening a message that was already read changes nothing: the badge still shows 1.
        assertEquals("1", text(main, R.id.tvMsgUnreadNum));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvMsgUnreadNum).getVisibility());
    }

    // ------------------------------------------------------------------ FAQ

    @Test
    public void faqListsEveryPageOfQuestions() throws Exception {
        GenericActivity faq = openFromMe(R.id.tvQuestion, CommonQuestionListFragment.class);
        waitForText(faq, "常见问题 1");
        RecyclerView rv = (RecyclerView) faq.findViewById(R.id.rv);
        // A header row and a first page of 20, then the second page of 5 once the end is reached.
        assertEquals(21, dataRows(rv));
        // Scrolling to the last row asks for the second page, after which dataRows counts 26: the
        // header and 25 questions.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        waitFor("second page", () -> dataRows(rv) == 26);
        // A second scroll to the new last row brings question 25 and the end-of-list text into
        // view.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        waitForText(faq, "常见问题 25");
        waitForText(faq, "没有更多了");
    }

    @Test
    public void faqQuestionOpensItsAnswer() throws Exception {
        GenericActivity faq = openFromMe(R.id.tvQuestion, CommonQuestionListFragment.class);
        waitForText(faq, "常见问题 2");
        // Tapping the question's text opens its answer, whose page shows the question again above
        // the answer text.
        viewWithText(faq.getWindow().getDecorView(), "常见问题 2").performClick();
        GenericActivity answer = open(QuestionDetailFragment.class);
        waitForText(answer, "这是常见问题 2 的解答内容。");
        assertTrue(texts(answer.getWindow().getDecorView()).contains("常见问题 2"));
    }

    // ------------------------------------------------------------------ helpers

    /** Launches the app, opens the me tab and taps the given entry. */
    private GenericActivity openFromMe(int entry, Class<? extends Fragment> screen) {
        // Each call launches a new MainActivity, so this overload serves tests that need no handle
        // on the main screen.
        return openFromMe(launch(), entry, screen);
    }

    /**
     * Reusing the caller's MainActivity keeps the me tab that later checks read.
     */
    private GenericActivity openFromMe(MainActivity main, int entry, Class<? extends Fragment> screen) {
        main.findViewById(R.id.tabMine).performClick();
        main.findViewById(entry).performClick();
        return open(screen);
    }

    private GenericActivity openWithdraw(GenericActivity wallet) {
        // findViewById can return null for btnCash until the wallet has loaded, so the tap waits
        // for it.
        waitFor("wallet", () -> wallet.findViewById(R.id.btnCash) != null);
        wallet.findViewById(R.id.btnCash).performClick();
        return open(WithdrawCashFragment.class);
    }

    /** A pull on the me tab: its SwipeRefreshLayout hands the pull to the tab's OnRefreshListener. */
    private static void pull(MainActivity main) {
        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) main.findViewById(R.id.swipeRefresh);
        // Switching the spinner on by hand gives the tab's refresh something to turn off. The
        // fragment under tag 3 is the me tab, and it takes the pull through its OnRefreshListener.
        swipeRefresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager().findFragmentByTag("3")).onRefresh();
    }

    /** Confirms the "call the service?" dialog and returns the number handed to the dialler. */
    private static Uri dialled() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button starts the call intent, which has been issued by the time the looper
        // is idled. ACTION_DIAL opens the dialler without placing the call.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        return dial.getData();
    }
}
