package com.elnenor.missionhall.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elnenor.missionhall.MissionServer;
import com.elnenor.missionhall.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The hall lists the missions that the server sends, and shows the red dot when the server has
 * unread records.
 */
@RunWith(RobolectricTestRunner.class)
public class HallActivityTest {
    private MissionServer server;

    @After
    public void stopServer() {
        server.stop();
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
        Bundle data = new Bundle();
        data.putString("appName", "jane");
        data.putString("userId", "12");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HallActivity.class).putExtra("data", data);
        final HallActivity activity = Robolectric.buildActivity(HallActivity.class, intent).setup().get();

        final View redDot = activity.findViewById(R.id.remind_red);
        MissionServer.await(() -> activity.adapter.getItemCount() == 2 && redDot.getVisibility() == View.VISIBLE);
        assertEquals(2, activity.adapter.getItemCount());
        assertEquals(View.VISIBLE, redDot.getVisibility());
        String query = server.requests.get("/services/mission/getAllAvailable");
        assertTrue(query, query.contains("appName=jane") && query.contains("sign="));
    }
}
