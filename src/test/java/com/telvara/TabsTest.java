package com.telvara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.telvara.module.mine.MineFragment;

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
    public void mineTabShowsTheProfileThatARefreshFetches() {
        MainActivity activity = launch();
        activity.findViewById(R.id.tabMine).performClick();
        MineFragment mine = (MineFragment) activity.getSupportFragmentManager().findFragmentByTag("3");
        mine.onRefresh();
        waitForText(activity, "小明");
        waitForText(activity, "268.50");
    }

    @Test
    public void taskTabShowsTheClassTaskUndone() {
        MainActivity activity = launch();
        activity.findViewById(R.id.tabTask).performClick();
        assertTrue(activity.findViewById(R.id.tvClass).isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.ivTaskComplete).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvCity).getVisibility());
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
