package com.elnenor.missionhall.ui.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.elnenor.missionhall.MissionServer;
import com.elnenor.missionhall.R;
import com.elnenor.missionhall.callback.common.HallCallBack;
import com.elnenor.missionhall.model.missioninfo.normalbean.MissionHallShareValue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A running share mission (J4): the share dialog hands the mission's title and link, with its
 * instance id, to the host's share listener.
 */
@RunWith(RobolectricTestRunner.class)
public class MissionShareTest {
    private MissionServer server;

    @After
    public void tearDown() {
        HallCallBack.getInstance().setOnShareMissionHallListener(null);
        server.stop();
    }

    @Test
    public void weChatShareGoesToTheHostWithTheMissionLink() throws Exception {
        server = new MissionServer()
                .answer("/services/mission/getMissionDefineDetail", "{\"success\":true,\"data\":{\"missionName\":\"Invite\","
                        + "\"missionType\":\"NEWER\",\"status\":\"RUNNING\",\"beginTime\":0,\"endTime\":4102444800000,"
                        + "\"pic\":\"http://127.0.0.1:1/none.png\",\"awardRule\":[],\"contentList\":\"\",\"appHtmlUrl\":\"http://share.example/m\","
                        + "\"shareTitle\":\"Join me\",\"shareDesc\":\"Collages\",\"missionInstanceId\":55}}")
                .answer("/services/mission/getAgreement", "{\"success\":false}")
                .answer("/services/walletAccountBinds/hasBindMobile", "{\"success\":true,\"data\":true}");
        final MissionHallShareValue[] shared = new MissionHallShareValue[1];
        HallCallBack.getInstance().setOnShareMissionHallListener((context, value) -> shared[0] = value);

        Bundle data = new Bundle();
        data.putString("appName", "jane");
        data.putString("userId", "12");
        data.putString("missionInstanceId", "55");
        data.putString("mission_activity_tag", "mission_record_activity");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MissionInfoActivity.class).putExtra("data", data);
        MissionInfoActivity activity = Robolectric.buildActivity(MissionInfoActivity.class, intent).setup().get();
        final Button button = (Button) activity.findViewById(R.id.btn_domission_missioninfo);
        MissionServer.await(() -> "\u9080\u8bf7\u5206\u4eab".contentEquals(button.getText()));
        button.performClick();
        MissionServer.await(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.id_tv_share_wx).performClick();

        assertEquals(MissionHallShareValue.SocialNetwork.WECHAT, shared[0].getSocialNetwork());
        assertEquals("Join me", shared[0].getShareTitle());
        assertEquals("http://share.example/m?missionInstanceId=55", shared[0].getShareLinkUrl());
    }
}
