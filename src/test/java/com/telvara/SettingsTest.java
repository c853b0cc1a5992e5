/*
 * Robolectric tests that drive the me tab, its settings screens, change password and the login
 * screen through real clicks, then check both the views and what the local server recorded. Each
 * test starts from launch() and reaches deeper screens with open, logout or logIn, so every screen
 * exists only in the order the clicks create it. State shared between steps lives in PrefUtil
 * preferences, Fresco's disk cache, the files under FileManager's main directory and the server's
 * records, and the assertions read these after each action. Results that arrive asynchronously are
 * awaited with waitFor or waitForText instead of being asserted at once.
 */
package com.telvara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.cache.disk.FileCache;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavilio.util.PrefKey;
import com.quavilio.util.PrefUtil;
import com.telvara.manager.FileManager;
import com.telvara.module.GenericActivity;
import com.telvara.module.login.ChangePasswordFragment;
import com.telvara.module.mine.AboutFragment;
import com.telvara.module.mine.FeedbackFragment;
import com.telvara.module.mine.SettingFragment;
import com.telvara.util.UpgradeDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/** The me tab's settings (cache, about, feedback, logout), change password, and the login screen. */
public class SettingsTest extends AppTestCase {

    @Test
    public void aSignedOutStartOpensTheLoginScreenAndEachAccountSeesItsOwnProfileWithoutARefresh() {
        // The first signed-in account shows a wallet of 268.50 on the home screen and on the me
        // tab, and its organisation block llOrgInfo stays hidden.
        MainActivity student = launch();
        waitForText(student, "现金钱包 268.50 元");
        student.findViewById(R.id.tabMine).performClick();
        assertEquals("小明", text(student, R.id.tvName));
        assertEquals("268.50", text(student, R.id.tvWallet));
        assertFalse(student.findViewById(R.id.llOrgInfo).isShown());

        // logout hands back the login screen. The assertions pin that the old MainActivity
        // finishes and that the stored mobile is emptied, so nothing keeps the first account
        // signed in.
        LoginCenterActivity login = logout(student);
        assertTrue(student.isFinishing());
        assertEquals("", PrefUtil.getString(PrefKey.PersonalInfo.MOBILE));
        // The second account gets a new MainActivity. Its me tab must show its own name, a zero
        // wallet and the organisation block with no manual refresh, so no view may keep data from
        // the first account.
        MainActivity org = logIn(login, "13800000002", "123456");
        waitForText(org, "现金钱包 0.00 元");
        org.findViewById(R.id.tabMine).performClick();
        assertEquals("示例机构01", text(org, R.id.tvName));
        assertEquals("0.00", text(org, R.id.tvWallet));
        assertTrue(org.findViewById(R.id.llOrgInfo).isShown());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStaysOnTheLoginScreen() {
        // A wrong password must leave the login screen open. No activity is queued to start, no
        // access token is stored, and the toast text is the message from the server's answer.
        LoginCenterActivity login = logout(launch());
        enter(login, "13800000002", "654321");
        waitFor("the refusal", () -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertEquals("", PrefUtil.getString(PrefKey.Account.ACCESS_TOKEN));
    }

    @Test
    public void theCacheSizeKeepsItsFractionAndClearingEmptiesTheFilesAndFrescosCache() throws Exception {
        // The main directory is on external storage, so the shadow reports it mounted before
        // FileManager creates it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FileManager.createMainDirectory();
        File cached = new File(FileManager.getMainDirectoryPath(), "cache.dat");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // The 1536 bytes here plus Fresco's 1024 make 2560 bytes. The label must read 2.50KB,
            // since 2560 / 1024 = 2.5 keeps its fraction to two places instead of being cut to
            // 2KB.
            out.write(new byte[1536]);
        }
        // An image that Fresco kept on disk.
        FileCache images = Fresco.getImagePipelineFactory().getMainFileCache();
        // The writer callback fills the entry with 1024 bytes. getSize confirms Fresco counts them
        // before the settings screen measures its cache.
        images.insert(new SimpleCacheKey("image"), os -> os.write(new byte[1024]));
        assertEquals(1024, images.getSize());

        GenericActivity settings = open(launch(), R.id.tvSetting, SettingFragment.class);
        TextView tvClearCache = (TextView) settings.findViewById(R.id.tvClearCache);
        assertEquals("2.50KB", tvClearCache.getText().toString());

        // One click must reset the label to 0K, delete the file and drop Fresco's entry. The
        // Fresco key is awaited in its own wait after the file check.
        settings.findViewById(R.id.rlClearCache).performClick();
        waitFor("the cleared label", () -> "0K".equals(tvClearCache.getText().toString()));
        assertFalse(cached.exists());
        waitFor("the image gone from Fresco's disk cache", () -> !images.hasKey(new SimpleCacheKey("image")));
    }

    @Test
    public void aboutShowsTheVersionAndTheUpgradeDialogOpensTheDownload() {
        GenericActivity settings = open(launch(), R.id.tvSetting, SettingFragment.class);
        GenericActivity about = open(settings, R.id.tvAbout, AboutFragment.class);
        // The version line comes from the app. The new mark and update tip must become visible
        // once the server's check reports a newer release.
        waitForText(about, "Android v1.0");
        waitFor("the upgrade mark", () -> about.findViewById(R.id.tvNew).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, about.findViewById(R.id.tvUpdateTip).getVisibility());

        about.findViewById(R.id.rlCheckUpdate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpgradeDialog);
        // The dialog shows the version name and notes from the server's answer.
        assertEquals("1.1.0", ((TextView) dialog.findViewById(R.id.tvVersionName)).getText().toString());
        assertEquals("修复已知问题。", ((TextView) dialog.findViewById(R.id.tvContent)).getText().toString());
        // Tapping update must dismiss the dialog and start an ACTION_VIEW intent at the download
        // page. The expected URL is built from the running server's port.
        dialog.findViewById(R.id.tvUpdate).performClick();
        assertFalse(dialog.isShowing());
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:" + server.port() + "/page/download", view.getDataString());
    }

    @Test
    public void feedbackIsPostedAndAnEmptyOneIsRefused() {
        GenericActivity settings = open(launch(), R.id.tvSetting, SettingFragment.class);
        GenericActivity feedback = open(settings, R.id.tvFeedback, FeedbackFragment.class);
        // An empty field is refused with a toast before any request, so the server's feedback list
        // stays empty.
        feedback.findViewById(R.id.btnSubmit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), server.feedback());

        ((EditText) feedback.findViewById(R.id.etContent)).setText("课程列表加载慢");
        // With text entered, the post succeeds, the screen finishes, and the server holds exactly
        // that one entry.
        feedback.findViewById(R.id.btnSubmit).performClick();
        waitFor("the feedback sent", feedback::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("课程列表加载慢"), server.feedback());
    }

    @Test
    public void changePasswordTakesTheSmsCodeAndTheNewPasswordLogsIn() {
        MainActivity main = launch();
        GenericActivity change = open(main, R.id.tvChangePassword, ChangePasswordFragment.class);
        ((EditText) change.findViewById(R.id.etPhone)).setText("13800000001");
        change.findViewById(R.id.btnCode).performClick();
        waitFor("the code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The code the server generated for this phone is read back from the server.
        String code = server.smsCode("13800000001");

        ((EditText) change.findViewById(R.id.etCode)).setText("0000".equals(code) ? "1111" : "0000");
        ((EditText) change.findViewById(R.id.etPassword)).setText("654321");
        change.findViewById(R.id.btnOK).performClick();
        waitFor("the wrong code refused", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());

        ((EditText) change.findViewById(R.id.etCode)).setText(code);
        change.findViewById(R.id.btnOK).performClick();
        waitFor("the password changed", change::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // Logging out and back in with the new password proves the change reached the server. The
        // stored username confirms it is the same account.
        logIn(logout(main), "13800000001", "654321");
        assertEquals("小明", PrefUtil.getString(PrefKey.Account.USERNAME));
    }
}
