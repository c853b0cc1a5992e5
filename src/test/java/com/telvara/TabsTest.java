package com.telvara;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;


import org.junit.Test;

/** The four tabs of MainActivity, each with what the stand-in server holds for it. */
public class TabsTest extends AppTestCase {

    @Test
    public void studyTabListsTheOrganisationsOfTheDefaultCity() {
        MainActivity activity = launch();
        activity.findViewById(R.id.tabStudy).performClick();
        waitForText(activity, "示例机构01");
        TextView tvCity = (TextView) activity.findViewById(R.id.tvCity);
        assertEquals(View.VISIBLE, tvCity.getVisibility());
        assertEquals("武汉", tvCity.getText().toString());
    }

    @Test
    public void aFailedLoadShowsRetryAndRetryLoads() {
        launch();
        System.setProperty("api.server", "http://127.0.0.1:1");
        MainActivity activity = start();
        waitFor("retry button", () -> activity.findViewById(R.id.btnTry) != null);
        System.setProperty("api.server", "http://127.0.0.1:" + server.port());
        activity.findViewById(R.id.btnTry).performClick();
        waitForText(activity, "动态 1");
    }
}
