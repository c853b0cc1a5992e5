/*
 * Tests for MainActivity's tabs and for the retry path of BaseLoadFragment. The api.server system
 * property chooses where requests go: pointing it at port 1 on the loopback makes loads fail, and
 * restoring the server's port lets a retry succeed. Unshowable returns a result its view builder
 * refuses. This checks that a render failure also ends on the retry button and that a new load
 * happens only when retry is clicked.
 */
package com.telvara;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvara.module.BaseLoadFragment;

import org.junit.Test;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

/** The four tabs of MainActivity, each with what the stand-in server holds for it. */
public class TabsTest extends AppTestCase {

    @Test
    public void studyTabListsTheOrganisationsOfTheDefaultCity() {
        MainActivity activity = launch();
        activity.findViewById(R.id.tabStudy).performClick();
        waitForText(activity, "示例机构01");
        TextView tvCity = (TextView) activity.findViewById(R.id.tvCity);
        assertEquals(View.VISIBLE, tvCity.getVisibility());
        // The default city is shown in the study tab's header.
        assertEquals("武汉", tvCity.getText().toString());
    }

    @Test
    public void aFailedLoadShowsRetryAndRetryLoads() {
        launch();
        // The address is switched after launch, so only the activity from start meets the failing
        // server.
        System.setProperty("api.server", "http://127.0.0.1:1");
        MainActivity activity = start();
        waitFor("retry button", () -> activity.findViewById(R.id.btnTry) != null);
        // The server's address is restored before the click, so the retry is the load that
        // succeeds.
        System.setProperty("api.server", "http://127.0.0.1:" + server.port());
        activity.findViewById(R.id.btnTry).performClick();
        waitForText(activity, "动态 1");
    }

    @Test
    public void aResultThatCannotBeShownOffersRetryInsteadOfLoadingAgain() {
        MainActivity activity = launch();
        Unshowable screen = new Unshowable();
        // commitNow attaches the fragment at once, so its load starts before the wait.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        waitFor("retry button", () -> screen.getView() != null && screen.getView().findViewById(R.id.btnTry) != null);
        // One load only: a failed render must not start another load on its own.
        assertEquals(1, screen.loads.get());
        screen.getView().findViewById(R.id.btnTry).performClick();
        // Each click on retry loads once more and again ends on the retry button, since rendering
        // fails every time.
        waitFor("the second load's retry button", () -> screen.loads.get() == 2 && screen.getView().findViewById(R.id.btnTry) != null);
        assertEquals(2, screen.loads.get());
    }

    /** A screen whose loaded result fails to render. */
    public static class Unshowable extends BaseLoadFragment {
        /**
         * Counts background loads. It is atomic because it is written by the load and read by the
         * test's waits.
         */
        final AtomicInteger loads = new AtomicInteger();

        @Override
        protected Serializable doBackgroundLoad(Serializable arguments) {
            loads.incrementAndGet();
            return "result";
        }

        @Override
        protected View onCreateViewCompletely(Serializable result, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            throw new IllegalStateException("cannot render " + result);
        }

        @Override
        protected void onResultIsNull(LinearLayout warp) {
        }
    }
}
