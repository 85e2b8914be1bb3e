package com.elnenor.missionhall.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.elnenor.missionhall.HallRun;
import com.elnenor.missionhall.utils.gz_Iutil.ReadRedCount;

import cn.garmevio.config.Configure;
import cn.garmevio.jane.JobPhone;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.pageMain.MainPageV2;
import cn.garmevio.pageTimeline.TimelinePage;
import cn.garmevio.pageTimeline.UserSettingPage;
import cn.garmevio.widget.ItemView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The mission hall's dots: after a mission's award, the next start asks the hall's server for unread logs
 * of layer 1; home's head button shows a dot, which leads to the timeline's menu button's dot and then to
 * the settings page's mission item's dot. Each tap clears its dot; the last tells the server, which then
 * has none unread at that layer.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MissionDotTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void anAwardShowsTheDotUntilTheHallIsOpened() throws Exception {
        HallRun run = new HallRun(dir.getRoot()).logIn();
        run.take(run.hall(), 1);
        assertTrue(HallRun.served("/services/mission/invokeVideoMission"));

        MainActivity main = JobPhone.restart();
        SharedPreferences dots = RuntimeEnvironment.getApplication().getSharedPreferences("MissionGuideDot", Context.MODE_PRIVATE);
        assertTrue(HallRun.await(() -> dots.getBoolean("third_dot", false)));
        MainPageV2 home = (MainPageV2) main.getCurrentPage();
        assertEquals(View.VISIBLE, ((View) PhoneHost.field(home, "redDot")).getVisibility());
        ((View) PhoneHost.field(home, "headButton")).performClick();
        assertFalse(dots.getBoolean("frist_dot", true));
        TimelinePage timeline = (TimelinePage) main.getCurrentPage();
        assertEquals(View.VISIBLE, ((View) PhoneHost.field(timeline, "moreRedDot")).getVisibility());
        ((View) PhoneHost.field(timeline, "moreButton")).performClick();
        assertFalse(dots.getBoolean("second_dot", true));
        ItemView item = (ItemView) PhoneHost.field((UserSettingPage) main.getCurrentPage(), "missionItem");
        assertEquals(View.VISIBLE, item.newTipDot.getVisibility());
        item.performClick();
        assertEquals(View.GONE, item.newTipDot.getVisibility());
        assertFalse(dots.getBoolean("third_dot", true));
        assertTrue(HallRun.served("/services/appLog/readLogByLayer"));
        assertFalse(new ReadRedCount().isRemindVisible(Configure.getPocoUid2(), "1"));
    }
}
