package com.elnenor.missionhall.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.elnenor.missionhall.HallRun;

import cn.garmevio.jane.PhoneHost;
import cn.garmevio.myShare.HomeLoginPage;
import cn.garmevio.myShare.MissionHelper;
import cn.garmevio.myShare.RegisterLoginPage;
import cn.garmevio.pageModelList.ModelListPage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The hall asks the app to log in and to bind a phone through HallCallBack (J11): the app's login and
 * bind pages open over MainActivity, and when they report success MissionHelper reopens the mission,
 * which then goes on to take it and hands its jump to the app. A jump runs once after the hall was
 * opened from the settings page and again from home.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HostLoginTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void loginAndBindGoThroughTheAppsPagesAndResumeTheMission() throws Exception {
        HallRun run = new HallRun(dir.getRoot());
        MissionInfoActivity loggedOut = run.take(run.openHall(), 0);
        assertTrue(run.main.getTopPage() instanceof HomeLoginPage);
        assertTrue(loggedOut.isFinishing());

        // A WeChat account has no phone yet.
        run.signInWithWeixin();
        MissionInfoActivity noPhone = run.next(run.main, MissionInfoActivity.class);
        assertTrue(HallRun.await(() -> run.main.getTopPage() instanceof RegisterLoginPage));
        assertTrue(noPhone.isFinishing());

        run.bindPhone();
        assertTrue(HallRun.await(() -> shadowOf(run.main).peekNextStartedActivity() != null));
        run.next(run.main, MissionInfoActivity.class);
        // The EXPAND mission's jump is the app's own link: the app opens its template list.
        assertTrue(HallRun.await(() -> run.main.getCurrentPage() instanceof ModelListPage));
    }

    /** The hall opened from settings, then (settings closed) from home: the EXPAND mission's jump runs once. */
    @Test
    public void aJumpAfterTheHallWasOpenedFromSettingsAndFromHomeRunsOnce() throws Exception {
        HallRun run = new HallRun(dir.getRoot()).logIn();
        run.home();
        run.openHall().onBackPressed();
        run.main.onBackPressed();
        // Home's entry (an ad whose link holds missionHall=hall) opens the hall through home's MissionHelper.
        ((MissionHelper) PhoneHost.field(run.main.getCurrentPage(), "missionHelper")).openMissionHall(run.main);
        MissionInfoActivity info = run.take(HallRun.listed(run.next(run.main, HallActivity.class)), 0);
        assertTrue(HallRun.await(() -> info.isFinishing() && run.main.getCurrentPage() instanceof ModelListPage));
        // A second run of the jump lays a second template list over the first.
        assertEquals(1, ((ViewGroup) run.main.getCurrentPage()).getChildCount());
    }
}
