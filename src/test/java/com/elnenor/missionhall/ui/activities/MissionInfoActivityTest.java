package com.elnenor.missionhall.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.elnenor.missionhall.MissionServer;
import com.elnenor.missionhall.R;
import com.elnenor.missionhall.model.interact_gz.MissionJumpTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A mission opened from the hall shows the server's details (J2); taking it part receives the
 * mission and hands an EXPAND mission's jump to the host (J3).
 */
@RunWith(RobolectricTestRunner.class)
public class MissionInfoActivityTest {
    private MissionServer server;
    public MissionJumpTask jump;

    @Subscribe
    public void onJump(MissionJumpTask task) {
        jump = task;
    }

    @Before
    public void setUp() throws Exception {
        server = new MissionServer()
                .answer("/services/mission/getMissionDefineDetail", "{\"success\":true,\"data\":{\"missionName\":\"Make a collage\","
                        + "\"missionType\":\"EXPAND\",\"status\":\"null\",\"beginTime\":0,\"endTime\":4102444800000,"
                        + "\"pic\":\"http://127.0.0.1:1/none.png\",\"awardRule\":[{\"awardType\":3,\"amount\":5}],"
                        + "\"availableCount\":3,\"totalSnapshot\":10,\"contentList\":\"<p>Do it</p>\","
                        + "\"template\":\"9\",\"index\":\"3\",\"missionInstanceId\":-1}}")
                .answer("/services/mission/getAgreement", "{\"success\":true,\"data\":[{\"paramKey\":\"text\","
                        + "\"missionParamValue\":\"Read \u300aTerms\u300b\"},{\"paramKey\":\"url\",\"missionParamValue\":\"http://127.0.0.1:1/t\"}]}")
                .answer("/services/walletAccountBinds/hasBindMobile", "{\"success\":true,\"data\":true}")
                .answer("/services/mission/createMissionInstance", "{\"success\":true,\"data\":{\"status\":\"\",\"missionInstanceId\":55}}");
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    private MissionInfoActivity openFromHall() throws InterruptedException {
        Bundle data = new Bundle();
        data.putString("appName", "jane");
        data.putString("userId", "12");
        data.putString("missionId", "7");
        data.putString("mission_activity_tag", "mission_hall_activity");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MissionInfoActivity.class).putExtra("data", data);
        final MissionInfoActivity activity = Robolectric.buildActivity(MissionInfoActivity.class, intent).setup().get();
        final TextView name = (TextView) activity.findViewById(R.id.tv_MissionName);
        MissionServer.await(() -> "Make a collage".contentEquals(name.getText()));
        return activity;
    }

    @Test
    public void showsTheMissionTheServerDescribes() throws Exception {
        MissionInfoActivity activity = openFromHall();
        assertEquals("Make a collage", ((TextView) activity.findViewById(R.id.tv_MissionName)).getText().toString());
        assertEquals("5\u5143", ((TextView) activity.findViewById(R.id.tv_cash_amount)).getText().toString());
        Button button = (Button) activity.findViewById(R.id.btn_domission_missioninfo);
        assertEquals("\u9886\u53d6\u4efb\u52a1", button.getText().toString());
        assertTrue(button.isEnabled());
        String body = server.requests.get("/services/mission/getMissionDefineDetail");
        assertTrue(body, body.contains("\"missionId\":7") && body.contains("\"receiverId\":12") && body.contains("\"sign\""));
    }

    @Test
    public void joiningAnExpandMissionHandsItsJumpToTheHost() throws Exception {
        final MissionInfoActivity activity = openFromHall();
        activity.findViewById(R.id.btn_domission_missioninfo).performClick();
        MissionServer.await(() -> jump != null);
        assertEquals("jane://action_model/?index=3&templateId=9", jump.jumpLink);
        assertTrue(server.requests.get("/services/mission/createMissionInstance").contains("\"missionId\":7"));
        assertTrue(activity.isFinishing());
    }
}
