package com.elnenor.missionhall.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.elnenor.missionhall.HallRun;
import com.elnenor.missionhall.utils.gz_Iutil.ReadRedCount;

import cn.garmevio.widget.ItemView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The mission hall's dot (J11): after a mission's award, the next start asks the hall's server for
 * unread logs of layer 1 and the settings page's mission item shows the dot; tapping it clears the dot
 * and tells the server, which then has none unread at that layer.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MissionDotTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void anAwardShowsTheDotUntilTheHallIsOpened() throws Exception {
        HallRun run = new HallRun(dir.getRoot(), null).logIn(true);
        run.take(run.openHall(), 1);
        assertTrue(run.served("/services/mission/invokeVideoMission"));

        run.restart();
        SharedPreferences dots = RuntimeEnvironment.getApplication().getSharedPreferences("MissionGuideDot", Context.MODE_PRIVATE);
        assertTrue(HallRun.await(() -> dots.getBoolean("third_dot", false)));
        run.main.showUserSettingPage();
        ItemView item = (ItemView) HallRun.findText(run.main.getWindow().getDecorView(), "\u4efb\u52a1\u5927\u5385").getParent();
        assertEquals(View.VISIBLE, item.newTipDot.getVisibility());
        item.performClick();
        assertEquals(View.GONE, item.newTipDot.getVisibility());
        assertFalse(dots.getBoolean("third_dot", true));
        assertTrue(run.served("/services/appLog/readLogByLayer"));
        assertFalse(new ReadRedCount().isRemindVisible(HallRun.USER, "1"));
    }
}
