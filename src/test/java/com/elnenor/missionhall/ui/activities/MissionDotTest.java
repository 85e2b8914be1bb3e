package com.elnenor.missionhall.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;

import com.elnenor.missionhall.MissionServer;

import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.pageMain.MainPageV2;
import cn.garmevio.pageTimeline.TimelinePage;
import cn.garmevio.widget.ItemView;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The mission hall's dots (J11): at start the app asks the hall's server for unread records of
 * layer 1; home's head button, the timeline's menu button and the settings page's mission item show
 * a dot, each leading to the next; tapping each clears its dot, and the last tells the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MissionDotTest {
    private MissionServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void unreadRecordsShowTheDotUntilTheHallIsOpened() throws Exception {
        server = new MissionServer()
                .answer("/services/appLog/getUnreadLogByType", "{\"success\":true,\"data\":[{\"id\":1}]}")
                .answer("/services/appLog/readLogByLayer", "{\"success\":true}")
                .answer("/services/mission/getAllAvailable", "{\"success\":true,\"data\":[]}");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Configure.setPocoUid("12");
        Configure.setPocoAccessToken("token");
        Configure.setPocoRefreshToken("refresh");
        Configure.setPocoExpireTime(String.valueOf(System.currentTimeMillis() / 1000 + 3600));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final SharedPreferences dots = RuntimeEnvironment.getApplication().getSharedPreferences("MissionGuideDot", Context.MODE_PRIVATE);
        MissionServer.await(() -> dots.getBoolean("third_dot", false));
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        String asked = server.requests.get("/services/appLog/getUnreadLogByType");
        assertTrue(asked, asked.contains("\"receiverId\":\"12\"") && asked.contains("\"layer\":\"1\""));

        main.showMainPageAt(0);
        MainPageV2 home = (MainPageV2) main.getCurrentPage();
        assertEquals(View.VISIBLE, ((View) field(home, "redDot")).getVisibility());
        ((View) field(home, "headButton")).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(!dots.getBoolean("frist_dot", true));
        TimelinePage timeline = (TimelinePage) main.getCurrentPage();
        assertEquals(View.VISIBLE, ((View) field(timeline, "moreRedDot")).getVisibility());
        ((View) field(timeline, "moreButton")).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(!dots.getBoolean("second_dot", true));
        View name = HallActivityTest.findText(main.getWindow().getDecorView(), "\u4efb\u52a1\u5927\u5385");
        ItemView item = (ItemView) name.getParent();
        assertEquals(View.VISIBLE, item.newTipDot.getVisibility());
        item.performClick();
        MissionServer.await(() -> server.requests.containsKey("/services/appLog/readLogByLayer"));
        assertEquals(View.GONE, item.newTipDot.getVisibility());
        assertTrue(!dots.getBoolean("third_dot", true));
        assertTrue(server.requests.get("/services/appLog/readLogByLayer").contains("\"layer\":\"1\""));
        main.showMainPageAt(0);
        assertEquals(View.GONE, ((View) field(main.getCurrentPage(), "redDot")).getVisibility());
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
