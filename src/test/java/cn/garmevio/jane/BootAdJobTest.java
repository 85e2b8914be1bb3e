package cn.garmevio.jane;

import static cn.garmevio.jane.PhoneHost.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import cn.garmevio.pageMain.MainPageV2;
import cn.garmevio.utils.FileUtils;

/** The boot-screen ad of a later start, as the server's start-ads.json (boot_screen) serves it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BootAdJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The ad on the welcome page of the start, once it shows. */
    private static AdvertisementView ad(MainActivity main) throws Exception {
        Object welcome = main.getCurrentPage();
        PhoneHost.runUntil(() -> {
            try {
                return field(welcome, "adView") != null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, 30);
        return (AdvertisementView) field(welcome, "adView");
    }

    private static int tracked() {
        try {
            return PhoneHost.server.load("counts.json").optInt("tj:boot1");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Whether the app has asked the phone to view this link (the browser), with the app's own parameters added. */
    private static boolean opened(String link) {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(i.getAction()) && String.valueOf(i.getDataString()).startsWith(link + "&")) return true;
        }
        return false;
    }

    @Test
    public void laterStartsShowTheServedAdWhichCountsDownIsSkippedOrOpensItsLink() throws Exception {
        // The server's home copied, so that what it serves can change between starts.
        Path home = JobPhone.serverHome(tmp.newFolder("home"));
        System.setProperty("server.home", home.toString());
        try {
            JobPhone.home(JobPhone.start(tmp.getRoot()));
        } finally {
            System.clearProperty("server.home");
        }
        // The first start fetched the ad list and its picture for the starts after it.
        assertTrue(PhoneHost.runUntil(new File(FileUtils.getSdcardPath() + "PocoJane/appdata/Advertisement/JaneAd.xml")::isFile, 30));
        JSONObject served = new JSONObject(PhoneHost.server.readData("start-ads.json")).getJSONArray("boot_screen").getJSONObject(0);
        String picture = new File(PhoneHost.server.data("www"), served.getJSONArray("pics").getString(0).replace("http://", "")).getPath();
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picture, size);

        // The next start: the welcome page shows the served picture and the countdown runs; skip goes home.
        MainActivity main = JobPhone.relaunch();
        AdvertisementView ad = ad(main);
        Bitmap shown = ((BitmapDrawable) ((ImageView) field(ad, "mAdImageView")).getDrawable()).getBitmap();
        BitmapFactory.Options scaled = new BitmapFactory.Options();
        scaled.inSampleSize = size.outWidth / shown.getWidth();   // decoded to the screen's size
        assertTrue(shown.sameAs(BitmapFactory.decodeFile(picture, scaled)));
        Object countdown = field(ad, "mProgressBar");
        assertTrue(PhoneHost.runUntil(() -> {
            try {
                return (float) field(countdown, "sweepAngle") > 0;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, 10));
        assertTrue(main.getCurrentPage() instanceof WelcomePage);
        ((View) field(ad, "mSkipLayout")).performClick();
        assertTrue(main.getCurrentPage() instanceof MainPageV2);
        assertTrue(PhoneHost.runUntil(() -> tracked() == 1, 20));

        // The next: a tap on the picture goes home and opens the ad's link in the browser.
        MainActivity again = JobPhone.relaunch();
        ((View) field(ad(again), "mAdImageView")).performClick();
        assertTrue(again.getCurrentPage() instanceof MainPageV2);
        String link = served.getString("click_url");
        boolean[] seen = {false};
        assertTrue(PhoneHost.runUntil(() -> seen[0] |= opened(link), 10));

        // The next, left alone: the countdown runs out and home follows; each showing was counted.
        assertTrue(JobPhone.restart().getCurrentPage() instanceof MainPageV2);
        assertTrue(PhoneHost.runUntil(() -> tracked() == 3, 20));

        // Served next for 3020 ms, not a whole number of the countdown's 50 ms ticks: once fetched, a start left alone still goes home.
        Path ads = home.resolve("start-ads.json");
        Files.write(ads, new String(Files.readAllBytes(ads), StandardCharsets.UTF_8).replace("\"show_time\": 3000", "\"show_time\": 3020").getBytes(StandardCharsets.UTF_8));
        JobPhone.restart();
        assertTrue(PhoneHost.runUntil(() -> String.valueOf(FileUtils.readFile(FileUtils.getSdcardPath() + "PocoJane/appdata/Advertisement/JaneAd.xml")).contains(">3020<"), 30));
        assertTrue(JobPhone.restart().getCurrentPage() instanceof MainPageV2);
        assertTrue(PhoneHost.runUntil(() -> tracked() == 5, 20));
    }
}
