package com.elnenor.missionhall.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnenor.missionhall.MissionServer;
import com.elnenor.missionhall.R;

import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The hall, opened from the app's settings page, lists the missions that the server sends for the
 * app's user, and shows the red dot when the server has unread records.
 */
@RunWith(RobolectricTestRunner.class)
public class HallActivityTest {
    private MissionServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Clicks the item of MainActivity's page that shows this name, as the user taps it. */
    static void clickItem(MainActivity main, String name) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View item = findText(main.getWindow().getDecorView(), name);
        while (!item.hasOnClickListeners()) item = (View) item.getParent();
        assertTrue(item.isShown());
        item.performClick();
    }

    @Test
    public void hallShowsTheServersMissionsAndTheRedDot() throws Exception {
        server = new MissionServer()
                .answer("/services/mission/getAllAvailable", "{\"success\":true,\"data\":[{\"id\":7,\"pic\":\"\","
                        + "\"availableCount\":3,\"totalSnapshot\":10,\"beginTime\":0,\"endTime\":4102444800000,"
                        + "\"awardRule\":[{\"awardType\":3,\"amount\":5}]},{\"id\":8,\"pic\":\"\",\"availableCount\":1,"
                        + "\"totalSnapshot\":2,\"beginTime\":0,\"endTime\":4102444800000}]}")
                .answer("/services/appLog/getUnreadLogByType", "{\"success\":true,\"data\":[{\"id\":1}]}")
                .answer("/services/sms/getUserInfo", "{\"success\":true,\"data\":{\"user_id\":\"12\"}}");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        Configure.setPocoUid("12");
        main.showUserSettingPage();
        clickItem(main, "\u4efb\u52a1\u5927\u5385");

        Intent started = shadowOf(main).getNextStartedActivity();
        final HallActivity activity = Robolectric.buildActivity(HallActivity.class, started).setup().get();
        assertTrue(activity.getWindow().getDecorView().getBackground() instanceof BitmapDrawable);
        final View redDot = activity.findViewById(R.id.remind_red);
        MissionServer.await(() -> activity.adapter.getItemCount() == 2 && redDot.getVisibility() == View.VISIBLE);
        assertEquals(2, activity.adapter.getItemCount());
        assertEquals(View.VISIBLE, redDot.getVisibility());
        String query = server.requests.get("/services/mission/getAllAvailable");
        assertTrue(query, query.contains("appName=jane") && query.contains("sign="));
        assertTrue(server.requests.get("/services/appLog/getUnreadLogByType").contains("\"receiverId\":\"12\""));
    }
}
