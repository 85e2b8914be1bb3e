package com.elnenor.missionhall.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.elnenor.missionhall.HallRun;
import com.elnenor.missionhall.R;

import cn.garmevio.myShare.AssitActivity;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * Taking an invite mission (J4) opens the share dialog; WeChat hands the mission's title and link, with
 * the instance id the server gave, through the app's share listener (MissionHelper) to the app's share
 * screen; Weibo's share screen shares the mission's icon, closes and hands the hall its success; QQ's starts
 * QQ with the title and link, and QQ's answer closes it with the hall's success.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MissionShareTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** The mission's share dialog, once it shows (the app may show a dialog of its own meanwhile). */
    private static Dialog shareDialog() throws InterruptedException {
        Dialog[] shown = new Dialog[1];
        assertTrue(HallRun.await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(R.id.id_tv_share_wx) != null) shown[0] = d;
            return shown[0] != null;
        }));
        return shown[0];
    }

    @Test
    public void sharesGoToTheAppWithTheMissionLinkAndWeiboAndQqAnswer() throws Exception {
        HallRun run = new HallRun(dir.getRoot()).logIn();
        MissionInfoActivity info = run.take(run.hall(), 2);
        shareDialog().findViewById(R.id.id_tv_share_wx).performClick();

        Intent share = shadowOf(info).getNextStartedActivity();
        assertEquals(AssitActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(10000, share.getIntExtra("type", -1));
        assertEquals("\u4e00\u8d77\u6765\u62fc\u56fe", share.getStringExtra("shareTitle"));
        assertEquals("http://mission.api.example/invite.html?missionInstanceId=1", share.getStringExtra("shareLinkUrl"));

        // Weibo shares the picture that the mission screen downloaded from the mission's shareIcon.
        File icon = new File(share.getStringExtra("shareImgUrl"));
        assertTrue(HallRun.await(() -> icon.length() > 0));
        info.findViewById(R.id.btn_domission_missioninfo).performClick();
        shareDialog().findViewById(R.id.id_tv_share_weibo).performClick();
        AssitActivity screen = run.next(info, AssitActivity.class);
        assertEquals(1005, screen.getIntent().getIntExtra("type", -1));
        assertTrue(HallRun.await(screen::isFinishing));
        assertEquals(1001, shadowOf(screen).getResultCode());

        info.findViewById(R.id.btn_domission_missioninfo).performClick();
        shareDialog().findViewById(R.id.id_tv_share_qq).performClick();
        AssitActivity qqScreen = run.next(info, AssitActivity.class);
        assertTrue(HallRun.await(() -> shadowOf(qqScreen).peekNextStartedActivity() != null));
        Intent qq = shadowOf(qqScreen).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", qq.getPackage());
        assertEquals("\u4e00\u8d77\u6765\u62fc\u56fe", qq.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(qq.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://mission.api.example/invite.html?missionInstanceId=1"));
        shadowOf(qqScreen).receiveResult(qq, Activity.RESULT_OK, null);
        assertTrue(HallRun.await(qqScreen::isFinishing));
        assertEquals(1001, shadowOf(qqScreen).getResultCode());
    }
}
