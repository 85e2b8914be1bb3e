package com.elnenor.missionhall.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import com.elnenor.missionhall.MissionServer;
import com.elnenor.missionhall.R;

import cn.garmevio.EventBusEvent.MissionHallLoginEvent;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.jane.WelcomePage;
import cn.garmevio.myShare.MissionHelper;
import cn.garmevio.pageMain.MainPageV2;
import cn.garmevio.pageModelList.ModelListPage;
import cn.garmevio.myShare.HomeLoginPage;
import cn.garmevio.myShare.RegisterLoginPage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The hall asks the app to log in and to bind a phone through HallCallBack (J11): the app's login
 * and bind pages open over MainActivity, and when they report success MissionHelper reopens the
 * mission, which then goes on to take it and hands its jump to the app.
 */
@RunWith(RobolectricTestRunner.class)
public class HostLoginTest {
    private MissionServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** Starts what was started last, as the system does; screens that finished are destroyed first. */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        for (ActivityController<?> screen : screens) {
            if (screen.get().isFinishing() && !screen.get().isDestroyed()) screen.pause().stop().destroy();
        }
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    @Test
    public void loginAndBindGoThroughTheAppsPagesAndResumeTheMission() throws Exception {
        server = new MissionServer()
                .answer("/services/mission/getAllAvailable", "{\"success\":true,\"data\":[{\"id\":7,\"pic\":\"\","
                        + "\"availableCount\":3,\"totalSnapshot\":10,\"beginTime\":0,\"endTime\":4102444800000}]}")
                .answer("/services/mission/getMissionDefineDetail", "{\"success\":true,\"data\":{\"missionName\":\"Make a collage\","
                        + "\"missionType\":\"EXPAND\",\"status\":\"null\",\"beginTime\":0,\"endTime\":4102444800000,"
                        + "\"pic\":\"http://127.0.0.1:1/none.png\",\"awardRule\":[],\"contentList\":\"<p>Do it</p>\",\"template\":\"9\",\"index\":\"3\",\"missionInstanceId\":-1}}")
                .answer("/services/mission/getAgreement", "{\"success\":false}")
                .answer("/services/walletAccountBinds/hasBindMobile", "{\"success\":true,\"data\":false}")
                .answer("/services/mission/createMissionInstance", "{\"success\":true,\"data\":{\"status\":\"\",\"missionInstanceId\":55}}");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        main.showUserSettingPage();
        HallActivityTest.clickItem(main, "\u4efb\u52a1\u5927\u5385");

        final HallActivity hall = next(main, HallActivity.class);
        MissionServer.await(() -> hall.adapter.getItemCount() == 1);
        RecyclerView list = (RecyclerView) hall.findViewById(R.id.recycler_activity_hall);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        final MissionInfoActivity info = next(hall, MissionInfoActivity.class);
        MissionServer.await(() -> info.findViewById(R.id.btn_domission_missioninfo).isEnabled());

        info.findViewById(R.id.btn_domission_missioninfo).performClick();
        assertTrue(main.getTopPage() instanceof HomeLoginPage);
        Configure.setPocoUid("12");
        EventBus.getDefault().post(MissionHallLoginEvent.SUCCSS);
        final MissionInfoActivity afterLogin = next(main, MissionInfoActivity.class);
        MissionServer.await(() -> main.getTopPage() instanceof RegisterLoginPage);
        assertTrue(main.getTopPage() instanceof RegisterLoginPage);
        assertTrue(afterLogin.isFinishing());

        server.answer("/services/walletAccountBinds/hasBindMobile", "{\"success\":true,\"data\":true}");
        EventBus.getDefault().post(MissionHallLoginEvent.SUCCSS);
        next(main, MissionInfoActivity.class);
        MissionServer.await(() -> server.requests.containsKey("/services/mission/createMissionInstance"));
        String body = server.requests.get("/services/mission/createMissionInstance");
        assertTrue(body, body.contains("\"missionId\":7") && body.contains("\"receiverId\":12"));
        // The EXPAND mission's jump is the app's own link: the app opens its template list.
        MissionServer.await(() -> main.getCurrentPage() instanceof ModelListPage);
        assertTrue(String.valueOf(main.getCurrentPage()), main.getCurrentPage() instanceof ModelListPage);
    }

    /** The hall opened from settings, then (settings closed) from home: the mission's jump runs once. */
    @Test
    public void aJumpAfterTheHallWasOpenedFromSettingsAndFromHomeRunsOnce() throws Exception {
        server = new MissionServer()
                .answer("/services/mission/getMissionDefineDetail", "{\"success\":true,\"data\":{\"missionName\":\"Make a collage\","
                        + "\"missionType\":\"EXPAND\",\"status\":\"RUNNING\",\"beginTime\":0,\"endTime\":4102444800000,"
                        + "\"pic\":\"http://127.0.0.1:1/none.png\",\"awardRule\":[],\"contentList\":\"\",\"template\":\"9\",\"index\":\"3\",\"missionInstanceId\":55}}")
                .answer("/services/mission/getAgreement", "{\"success\":false}")
                .answer("/services/walletAccountBinds/hasBindMobile", "{\"success\":true,\"data\":true}");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(PhoneHost.runUntil(() -> !(main.getCurrentPage() instanceof WelcomePage), 60));
        main.showMainPageAt(0);
        main.showUserSettingPage();
        HallActivityTest.clickItem(main, "\u4efb\u52a1\u5927\u5385");
        main.onBackPressed();
        assertTrue(main.getCurrentPage() instanceof MainPageV2);
        java.lang.reflect.Field helper = MainPageV2.class.getDeclaredField("missionHelper");
        helper.setAccessible(true);
        ((MissionHelper) helper.get(main.getCurrentPage())).openMissionHall(main);

        // The hall's mission screen, as the hall starts it, takes the mission and hands its jump on.
        Bundle data = new Bundle();
        data.putString("appName", "jane");
        data.putString("userId", "12");
        data.putString("missionInstanceId", "55");
        data.putString("mission_activity_tag", "mission_hall_activity");
        final MissionInfoActivity info = Robolectric.buildActivity(MissionInfoActivity.class,
                new Intent(main, MissionInfoActivity.class).putExtra("data", data)).setup().get();
        MissionServer.await(() -> info.findViewById(R.id.btn_domission_missioninfo).isEnabled());
        ShadowToast.reset();
        info.findViewById(R.id.btn_domission_missioninfo).performClick();
        MissionServer.await(info::isFinishing);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Template 9 is not in this app: the jump opens the template list and says so, once.
        assertTrue(String.valueOf(main.getCurrentPage()), main.getCurrentPage() instanceof ModelListPage);
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
