package com.elnenor.missionhall.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Button;

import com.elnenor.missionhall.MissionServer;
import com.elnenor.missionhall.R;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.myShare.AssitActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * A running share mission (J4): the share dialog hands the mission's title and link, with its
 * instance id, through the app's share listener (MissionHelper) to the app's share screen, which
 * shares to Weibo, closes and gives the hall the result.
 */
@RunWith(RobolectricTestRunner.class)
public class MissionShareTest {
    private MissionServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sharesGoToTheAppWithTheMissionLinkAndTheResultComesBack() throws Exception {
        server = new MissionServer()
                .answer("/services/mission/getMissionDefineDetail", "{\"success\":true,\"data\":{\"missionName\":\"Invite\","
                        + "\"missionType\":\"NEWER\",\"status\":\"RUNNING\",\"beginTime\":0,\"endTime\":4102444800000,"
                        + "\"pic\":\"http://127.0.0.1:1/none.png\",\"awardRule\":[],\"contentList\":\"\",\"appHtmlUrl\":\"http://share.example/m\","
                        + "\"shareTitle\":\"Join me\",\"shareDesc\":\"Collages\",\"missionInstanceId\":55}}")
                .answer("/services/mission/getAgreement", "{\"success\":false}")
                .answer("/services/walletAccountBinds/hasBindMobile", "{\"success\":true,\"data\":true}");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        main.showUserSettingPage();

        Bundle data = new Bundle();
        data.putString("appName", "jane");
        data.putString("userId", "12");
        data.putString("missionInstanceId", "55");
        data.putString("mission_activity_tag", "mission_record_activity");
        Intent intent = new Intent(main, MissionInfoActivity.class).putExtra("data", data);
        MissionInfoActivity activity = Robolectric.buildActivity(MissionInfoActivity.class, intent).setup().get();
        final Button button = (Button) activity.findViewById(R.id.btn_domission_missioninfo);
        MissionServer.await(() -> "\u9080\u8bf7\u5206\u4eab".contentEquals(button.getText()));
        button.performClick();
        MissionServer.await(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.id_tv_share_wx).performClick();

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(AssitActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(10000, share.getIntExtra("type", -1));
        assertEquals("Join me", share.getStringExtra("shareTitle"));
        assertEquals("http://share.example/m?missionInstanceId=55", share.getStringExtra("shareLinkUrl"));

        // The phone's Weibo client, and the share screen's picture, which nothing in the app writes yet.
        PackageInfo client = new PackageInfo();
        client.packageName = "com.sina.weibo";
        shadowOf(main.getPackageManager()).installPackage(client);
        File icon = new File(Environment.getExternalStorageDirectory(), "PocoJane/appdata/missionHall/shareIcon.png");
        icon.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", icon);
        button.performClick();
        MissionServer.await(() -> ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.id_tv_share_weibo).performClick();
        Intent weibo = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(1005, weibo.getIntExtra("type", -1));
        AssitActivity screen = Robolectric.buildActivity(AssitActivity.class, weibo).setup().get();
        MissionServer.await(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertEquals(1001, shadowOf(screen).getResultCode());
    }
}
