package com.elnenor.missionhall.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elnenor.missionhall.HallRun;
import com.elnenor.missionhall.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The wallet home (J6), opened from the app's settings page, shows the server's two banners; a banner
 * opens its page.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WalletHomepageTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void bannerOpensItsPage() throws Exception {
        HallRun run = new HallRun(dir.getRoot()).logIn();
        WalletActivity wallet = run.openWallet();
        Intent[] started = new Intent[1];
        HallRun.await(() -> {
            wallet.findViewById(R.id.advertise_two).performClick();
            started[0] = shadowOf(wallet).getNextStartedActivity();
            return started[0] != null && started[0].getBundleExtra("data").getString("AdvertiseBanner") != null;
        });
        assertEquals(AdvertiseActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("http://mission.api.example/agreement.html", started[0].getBundleExtra("data").getString("AdvertiseBanner"));
        assertEquals("\u4efb\u52a1\u5927\u5385\u534f\u8bae", started[0].getBundleExtra("data").getString("BannerDesc"));
    }
}
