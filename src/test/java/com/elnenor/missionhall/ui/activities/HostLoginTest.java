package com.elnenor.missionhall.ui.activities;

import static org.junit.Assert.assertTrue;

import com.elnenor.missionhall.HallRun;

import cn.garmevio.EventBusEvent.MissionHallLoginEvent;
import cn.garmevio.myShare.HomeLoginPage;
import cn.garmevio.myShare.RegisterLoginPage;
import cn.garmevio.pageModelList.ModelListPage;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The hall asks the app to log in and to bind a phone through HallCallBack (J11): the app's login and
 * bind pages open over MainActivity, and when they report success MissionHelper reopens the mission,
 * which then goes on to take it and hands its jump to the app.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HostLoginTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void loginAndBindGoThroughTheAppsPagesAndResumeTheMission() throws Exception {
        HallRun run = new HallRun(dir.getRoot(), null);
        MissionInfoActivity loggedOut = run.take(run.openHall(), 0);
        assertTrue(run.main.getTopPage() instanceof HomeLoginPage);
        assertTrue(loggedOut.isFinishing());

        run.logIn(false);
        EventBus.getDefault().post(MissionHallLoginEvent.SUCCSS);
        MissionInfoActivity noPhone = run.next(run.main, MissionInfoActivity.class);
        assertTrue(HallRun.await(() -> run.main.getTopPage() instanceof RegisterLoginPage));
        assertTrue(noPhone.isFinishing());

        run.setPhone(true);
        EventBus.getDefault().post(MissionHallLoginEvent.SUCCSS);
        run.next(run.main, MissionInfoActivity.class);
        // The EXPAND mission's jump is the app's own link: the app opens its template list.
        assertTrue(HallRun.await(() -> run.main.getCurrentPage() instanceof ModelListPage));
    }
}
