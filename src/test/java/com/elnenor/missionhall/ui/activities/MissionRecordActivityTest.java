package com.elnenor.missionhall.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.elnenor.missionhall.MissionServer;
import com.elnenor.missionhall.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The records page (J5) lists the server's records under one title row a day, with a footer.
 */
@RunWith(RobolectricTestRunner.class)
public class MissionRecordActivityTest {
    private MissionServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void recordsAreGroupedByDay() throws Exception {
        server = new MissionServer().answer("/services/mission/searchMissionInstanceGroupByDay",
                "{\"success\":true,\"data\":{\"totalCount\":3,\"data\":["
                        + "{\"id\":1,\"missionName\":\"A\",\"status\":\"RUNNING\",\"hasLog\":false,\"gtmCreated\":\"2026-12-01\"},"
                        + "{\"id\":2,\"missionName\":\"B\",\"status\":\"SUCCESS\",\"hasLog\":true,\"cash\":2,\"gtmCreated\":\"2026-12-01\"},"
                        + "{\"id\":3,\"missionName\":\"C\",\"status\":\"FAIL\",\"hasLog\":false,\"gtmCreated\":\"2026-12-02\"}]}}");
        Bundle data = new Bundle();
        data.putString("appName", "jane");
        data.putString("userId", "12");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MissionRecordActivity.class).putExtra("data", data);
        MissionRecordActivity activity = Robolectric.buildActivity(MissionRecordActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.id_rv_recode_list);
        MissionServer.await(() -> list.getAdapter().getItemCount() > 0);

        // 2 day titles + 3 records + the footer
        assertEquals(6, list.getAdapter().getItemCount());
        String body = server.requests.get("/services/mission/searchMissionInstanceGroupByDay");
        assertTrue(body, body.contains("\"size\":20") && body.contains("\"receiverId\":12"));
    }
}
