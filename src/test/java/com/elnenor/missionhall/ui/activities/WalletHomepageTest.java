package com.elnenor.missionhall.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.elnenor.missionhall.MissionServer;
import com.elnenor.missionhall.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The wallet home (J6) shows the server's banners; a banner opens its page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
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
        Bundle data = new Bundle();
        data.putString("appName", "jane");
        data.putString("userId", "12");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WalletActivity.class).putExtra("data", data);
        final WalletActivity activity = Robolectric.buildActivity(WalletActivity.class, intent).setup().get();
        MissionServer.await(() -> server.requests.containsKey("/services/banner/getBanner"));
        MissionServer.await(() -> false == activity.isFinishing() && bannerLoaded(activity));

        activity.findViewById(R.id.advertise_two).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdvertiseActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://ads.example/2", started.getBundleExtra("data").getString("AdvertiseBanner"));
        assertTrue(server.requests.get("/services/banner/getBanner").contains("\"appName\":\"jane\""));
    }

    private static boolean bannerLoaded(WalletActivity activity) {
        activity.findViewById(R.id.advertise_two).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started != null && started.getBundleExtra("data").getString("AdvertiseBanner") != null;
    }
}
