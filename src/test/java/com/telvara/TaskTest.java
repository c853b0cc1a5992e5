/*
 * Tests for the task tab and the invitation screens reached from it. Each screen is hosted in a
 * GenericActivity and identified by the fragment it hosts and its title. The helpers
 * openInvitationPage and openMyInvitations launch the app, tap through the task tab and wait for
 * the page's views before returning, so each test starts on a loaded screen. The checks cover the
 * share intent, the ranking page's two child lists, the invitee list with its remind action and
 * paging, and the empty state. Failed requests are caused by pointing the api.server property at
 * port 1 on the loopback.
 */
package com.telvara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.telvara.module.GenericActivity;
import com.telvara.module.invite.AllRankingFragment;
import com.telvara.module.invite.InvitationFragment;
import com.telvara.module.invite.MyInvitationListFragment;
import com.telvara.module.invite.RankingListFragment;
import com.telvara.util.ShareDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The task tab and the invitation screens it opens: invite by share, rankings, my invitations. */
public class TaskTest extends AppTestCase {

    @Test
    public void bothInviteTasksOpenTheInvitationPage() {
        MainActivity main = launch();
        main.findViewById(R.id.tabTask).performClick();
        // Both invite tasks must open the same invitation fragment, with the same title and share
        // view.
        for (int id : new int[]{R.id.tvInvitationResgin, R.id.tvInvitationApply}) {
            main.findViewById(id).performClick();
            GenericActivity page = nextActivity(GenericActivity.class);
            assertTrue(hosted(page) instanceof InvitationFragment);
            assertEquals("邀请", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
            waitFor("the invitation page", () -> page.findViewById(R.id.tvShare) != null);
        }
    }

    @Test
    public void shareOpensTheShareDialogWithTheInvitationLink() {
        GenericActivity page = openInvitationPage();
        page.findViewById(R.id.tvShare).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareDialog);
        // Choosing QQ Zone must send the greeting as subject and the invite link for the signed-in
        // mobile as text, then toast and close the dialog.
        dialog.findViewById(R.id.llQqZone).performClick();
        Intent send = sent(page);
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Hi同学，"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/page/invite?mobile=13800000001"));
        assertEquals("QZONE 分享成功啦", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rankOpensTheRankingPageWithItsTwoTabs() {
        GenericActivity page = openInvitationPage();
        page.findViewById(R.id.tvRank).performClick();
        GenericActivity rank = nextActivity(GenericActivity.class);
        assertEquals("排行榜", ((TextView) rank.findViewById(R.id.tvTitle)).getText().toString());
        AllRankingFragment all = (AllRankingFragment) hosted(rank);
        // rows returns -1 until the wallet tab's list is built, so the wait keeps polling instead
        // of failing early.
        waitFor("the wallet ranking", () -> rows(all, "wallet") == 12);
        assertTrue(rank.findViewById(R.id.walletLayout).isShown());

        rank.findViewById(R.id.rlInvitation).performClick();
        // Switching tabs loads the invitation list and shows its layout in place of the wallet
        // layout.
        waitFor("the invitation ranking", () -> rows(all, "invitation") == 12);
        assertTrue(rank.findViewById(R.id.invitationLayout).isShown());
        assertFalse(rank.findViewById(R.id.walletLayout).isShown());

        rank.findViewById(R.id.rlWallet).performClick();
        assertTrue(rank.findViewById(R.id.walletLayout).isShown());
        // Switching back reuses the wallet list. The child manager still holds exactly two
        // fragments, so no tab was added twice.
        assertEquals(2, all.getChildFragmentManager().getFragments().size());
    }

    @Test
    public void myInvitationsListsTheInviteesAndRemindsOne() {
        GenericActivity list = openMyInvitations();
        waitForText(list, "139****0013");
        List<String> shown = texts(list.findViewById(R.id.rv));
        // texts reads the rows in order. The first invitee shows a masked phone, a status and a
        // reward of +10, and the second starts right after with its phone and status.
        assertEquals("139****0011", shown.get(0));
        assertEquals("已认证", shown.get(1));
        assertEquals("+10", shown.get(2));
        assertEquals("139****0012", shown.get(3));
        assertEquals("已注册", shown.get(4));

        RecyclerView rv = (RecyclerView) list.findViewById(R.id.rv);
        // The authenticated first invitee has no remind button, but the registered second one
        // does. The server counts one reminder under the inviter's mobile and invitee id 2.
        assertFalse(rv.getChildAt(0).findViewById(R.id.tvRemindAuthentication).isShown());
        rv.getChildAt(1).findViewById(R.id.tvRemindAuthentication).performClick();
        waitFor("the server's answer", () -> "已提醒好友尽快认证".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, server.reminded("13800000001", "2"));
    }

    @Test
    public void aRemindThatCannotReachTheServerClosesItsDialogQuietly() {
        GenericActivity list = openMyInvitations();
        waitForText(list, "139****0012");
        // The address is switched only after the list has loaded, so just the remind request
        // fails. Its dialog must close without a toast, and no reminder is recorded.
        System.setProperty("api.server", "http://127.0.0.1:1");
        ((RecyclerView) list.findViewById(R.id.rv)).getChildAt(1).findViewById(R.id.tvRemindAuthentication).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        waitFor("the dialog to close", () -> !dialog.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.reminded("13800000001", "2"));
    }

    @Test
    public void myInvitationsLoadTheNextPageOfTwenty() {
        for (int k = 14; k < 36; k++) {
            // 139000000 plus k gives eleven digits ending in k. These 22 invitees join the three
            // already held, 25 in all.
            server.addInvitation("13800000001", "139000000" + k, "1");
        }
        GenericActivity list = openMyInvitations();
        waitFor("the list", () -> list.findViewById(R.id.rv) != null);
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.rv);
        // The first page gives 21 items: 20 invitees and one more row.
        waitFor("the first page", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 21);
        rv.scrollToPosition(20);
        // The second page adds the last 5 invitees for 26, and the last one, ending 0035, must
        // appear with the end-of-list footer.
        waitFor("the second page", () -> rv.getAdapter().getItemCount() == 26);
        rv.scrollToPosition(25);
        waitForText(rv, "139****0035");
        waitForText(rv, "没有更多了");
    }

    @Test
    public void anAccountWithoutInviteesSeesTheEmptyStateThatLeadsToInviting() {
        // This account has no invitees, so the list is replaced by an empty state whose button
        // leads to the invitation page.
        MainActivity main = launch("13800000002");
        GenericActivity list = openMyInvitations(main);
        waitFor("the empty state", () -> list.findViewById(R.id.rv) == null && list.findViewById(R.id.tvInvitation) != null);
        list.findViewById(R.id.tvInvitation).performClick();
        GenericActivity page = nextActivity(GenericActivity.class);
        assertTrue(hosted(page) instanceof InvitationFragment);
    }

    // ------------------------------------------------------------------ helpers

    private GenericActivity openInvitationPage() {
        MainActivity main = launch();
        main.findViewById(R.id.tabTask).performClick();
        main.findViewById(R.id.tvInvitationResgin).performClick();
        GenericActivity page = nextActivity(GenericActivity.class);
        waitFor("the invitation page", () -> page.findViewById(R.id.tvShare) != null);
        return page;
    }

    private GenericActivity openMyInvitations() {
        return openMyInvitations(launch());
    }

    private static GenericActivity openMyInvitations(MainActivity main) {
        main.findViewById(R.id.tabTask).performClick();
        main.findViewById(R.id.tvInvitationResgin).performClick();
        GenericActivity page = nextActivity(GenericActivity.class);
        waitFor("the invitation page", () -> page.findViewById(R.id.tvInvitation) != null);
        page.findViewById(R.id.tvInvitation).performClick();
        GenericActivity list = nextActivity(GenericActivity.class);
        assertTrue(hosted(list) instanceof MyInvitationListFragment);
        assertEquals("我的邀请", ((TextView) list.findViewById(R.id.tvTitle)).getText().toString());
        return list;
    }

    private static int rows(AllRankingFragment all, String tab) {
        Fragment child = all.getChildFragmentManager().findFragmentByTag(tab);
        // Returns -1 while the tab is not yet a RankingListFragment with a view, so callers can
        // poll instead of failing.
        if (!(child instanceof RankingListFragment) || child.getView() == null) {
            return -1;
        }
        RecyclerView rv = (RecyclerView) child.getView().findViewById(R.id.rv);
        // Returns -1 while the list view is absent; otherwise it returns the adapter's count minus
        // one.
        return rv == null ? -1 : rv.getAdapter().getItemCount() - 1;
    }
}
