package com.elnenor.missionhall.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.elnenor.missionhall.MissionServer;
import com.elnenor.missionhall.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;

import java.util.concurrent.TimeUnit;

/**
 * The wallet home (J6), opened from the app's settings page, shows the server's banners; a banner opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletHomepageTest {
    private MissionServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bannerOpensItsPage() throws Exception {
        server = new MissionServer()
                .answer("/services/banner/getBanner", "{\"success\":true,\"data\":["
                        + "{\"bannerPic\":\"http://127.0.0.1:1/a.png\",\"bannerLink\":\"http://ads.example/1\",\"bannerDesc\":\"First\"},"
                        + "{\"bannerPic\":\"http://127.0.0.1:1/b.png\",\"bannerLink\":\"http://ads.example/2\",\"bannerDesc\":\"Second\"}]}")
                .answer("/services/mission/getAgreement", "{\"success\":true,\"data\":[{\"paramKey\":\"url\",\"missionParamValue\":\"http://help.example\"}]}");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        Configure.setPocoUid("12");
        main.showUserSettingPage();
        HallActivityTest.clickItem(main, "\u94b1\u5305");
        Intent intent = shadowOf(main).getNextStartedActivity();
        final WalletActivity activity = Robolectric.buildActivity(WalletActivity.class, intent).setup().get();
        final Intent[] started = new Intent[1];
        MissionServer.await(() -> {
            activity.findViewById(R.id.advertise_two).performClick();
            started[0] = shadowOf(activity).getNextStartedActivity();
            return started[0] != null && started[0].getBundleExtra("data").getString("AdvertiseBanner") != null;
        });
        assertEquals(AdvertiseActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("http://ads.example/2", started[0].getBundleExtra("data").getString("AdvertiseBanner"));
        assertTrue(server.requests.get("/services/banner/getBanner").contains("\"appName\":\"jane\""));
    }
}
