package com.telvara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.quavilio.net.HttpManager;
import com.telvara.module.GenericActivity;
import com.telvara.module.mine.SettingFragment;
import com.telvara.standin.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the app under Robolectric against the stand-in server, started in this JVM on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty("api.server", "http://127.0.0.1:" + server.port());
    }

    @After
    public void stopServer() {
        System.clearProperty("api.server");
        server.stop();
    }

    /** Starts the launcher activity as the launcher does. */
    protected static MainActivity start() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.telvara");
        return (MainActivity) Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Starts the app signed out, as on a fresh install, and signs in as the seeded student on the login screen it opens. */
    protected static MainActivity launch() {
        return launch("13800000001");
    }

    protected static MainActivity launch(String mobile) {
        assertTrue(start().isFinishing());
        return logIn(nextActivity(LoginCenterActivity.class), mobile, "123456");
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for: " + what);
    }

    /** Waits until the view tree shows the given text. */
    protected static void waitForText(final View root, final String text) {
        waitFor("text '" + text + "' in " + texts(root), () -> texts(root).stream().anyMatch(t -> t.contains(text)));
    }

    protected static void waitForText(final Activity activity, final String text) {
        waitForText(activity.getWindow().getDecorView(), text);
    }

    /** The texts of the visible TextViews under root, in layout order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The activity that the app started last, created and shown. */
    protected static <T extends Activity> T nextActivity(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs out from the settings of the me tab; returns the login screen that opens. */
    protected static LoginCenterActivity logout(MainActivity main) {
        open(main, R.id.tvSetting, SettingFragment.class).findViewById(R.id.btnLogout).performClick();
        return nextActivity(LoginCenterActivity.class);
    }

    /** Signs in on the login screen, which switches the stand-in's account; returns the main screen that opens. */
    protected static MainActivity logIn(LoginCenterActivity login, String mobile, String password) {
        enter(login, mobile, password);
        waitFor("the login", login::isFinishing);
        return nextActivity(MainActivity.class);
    }

    protected static void enter(LoginCenterActivity login, String mobile, String password) {
        ((EditText) login.findViewById(R.id.etMobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    /** Taps an entry (of the me tab when from is MainActivity) and returns the GenericActivity it opens, hosting the given screen. */
    protected static GenericActivity open(BaseActivity from, int entry, Class<? extends Fragment> screen) {
        View root = from.getWindow().getDecorView();
        if (from instanceof MainActivity) {
            from.findViewById(R.id.tabMine).performClick();
            root = from.getSupportFragmentManager().findFragmentByTag("3").getView();
        }
        root.findViewById(entry).performClick();
        return open(screen);
    }

    /** The GenericActivity that the app started last, with the given fragment in genericWrap. */
    protected static GenericActivity open(Class<? extends Fragment> screen) {
        GenericActivity activity = nextActivity(GenericActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.genericWrap);
        assertEquals(screen, fragment.getClass());
        return activity;
    }

    /** The fragment that the GenericActivity hosts in genericWrap. */
    protected static Fragment hosted(GenericActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.genericWrap);
    }

    /** The share that the Umeng stand-in handed on to Android's chooser. */
    protected static Intent sent(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    /** The text of the TextView with this id in the activity. */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The first TextView under root (depth first) whose text is exactly the given one, or null. */
    protected static TextView viewWithText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row that shows the given text. */
    protected static View rowWithText(Activity activity, String text) {
        View view = viewWithText(activity.getWindow().getDecorView(), text);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The first view of the given type under root (depth first, root included), or null. */
    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Rows of the list other than the loading footer. */
    protected static int dataRows(RecyclerView rv) {
        int count = rv.getAdapter().getItemCount();
        return count > 0 && rv.getAdapter().getItemViewType(count - 1) < 0 ? count - 1 : count;
    }

    /** Drags a finger down (or up) over the view from fromY to toY and lets it settle. */
    protected static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The signed-in account's profile as the stand-in answers it now, asked through the app's HTTP client. */
    protected static String serverProfile() throws Exception {
        return HttpManager.getInstance().doPost("http://api.app.example/user/profile", new LinkedHashMap<String, String>(), null);
    }

    /** A field of the signed-in account's base profile as the stand-in holds it now. */
    protected static String serverProfile(String key) throws Exception {
        return JsonParser.parseString(serverProfile()).getAsJsonObject().getAsJsonObject("data")
                .getAsJsonObject("base_profile").get(key).getAsString();
    }
}
