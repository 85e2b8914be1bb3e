package cn.garmevio.jane;

import static cn.garmevio.jane.PhoneHost.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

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
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import cn.garmevio.config.Configure;
import cn.garmevio.myShare.PromotionAppView;
import cn.garmevio.myShare.RegisterLoginPage;
import cn.garmevio.savepage.SaveAdvBar;

/** What the start's served ads and unlock switches show, against the replacement server (PhoneHost). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServedAdsJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The start's unlock catalogue: the plaza (served "yes") shows on home, the other apps' icons
     * (served "no") are gone from the register page. A collage saved: the save page's bar shows the
     * served share ad, counted once shown; tapped, it opens the ad's link in the phone's browser.
     */
    @Test
    public void theSwitchesShowAndHideWhatTheyGateAndTheSavePageShowsTheShareAd() throws Exception {
        JobPhone.picture(new File(tmp.getRoot(), "pictures"), "a.jpg", 0x808080, 0x808080);
        MainActivity activity = JobPhone.start(tmp.getRoot());
        JobPhone.home(activity);
        assertTrue("the unlock catalogue", PhoneHost.runUntil(() -> !Configure.isAppIconSwitchOn(), 30));
        assertEquals(View.VISIBLE, ((View) field(activity.getCurrentPage(), "plazaButton")).getVisibility());
        ((View) field(activity.getCurrentPage(), "headButton")).performClick();
        ((View) field(activity.getTopPage(), "registerText")).performClick();
        PhoneHost.runUntil(() -> false, 1);
        RegisterLoginPage register = (RegisterLoginPage) activity.getTopPage();
        assertEquals(View.GONE, JobPhone.all(register).stream().filter(v -> v instanceof PromotionAppView).findFirst().get().getVisibility());
        activity.onBackPressed();

        JobPhone.save(activity, JobPhone.edit(activity, JobPhone.bundled("100001"), 1));
        JSONObject ad = new JSONObject(PhoneHost.server.readData("start-ads.json")).getJSONObject("positions").getJSONObject("share");
        SaveAdvBar bar = (SaveAdvBar) field(activity.getCurrentPage(), "adBar");
        Bitmap shown = (Bitmap) field(field(bar, "imageView"), "image");
        Bitmap served = BitmapFactory.decodeFile(new File(PhoneHost.server.data("www"), "img.example/mtmpfile/ad/share.png").getPath());
        assertEquals(served.getPixel(served.getWidth() / 2, served.getHeight() / 2), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        assertTrue(PhoneHost.runUntil(() -> count("tj:share") > 0, 10));
        while (Shadows.shadowOf(activity).getNextStartedActivity() != null) {
            // the activities started so far
        }
        bar.performClick();
        String opened = Shadows.shadowOf(activity).getNextStartedActivity().getDataString();
        assertTrue(opened, opened.startsWith(ad.getString("url")));
    }

    /** The share ad's link on https: tapped, the save page's bar opens it in the phone's browser too. */
    @Test
    public void theSavePagesShareAdOpensAnHttpsLink() throws Exception {
        Path home = JobPhone.serverHome(tmp.newFolder("home"));
        JSONObject ads = new JSONObject(new String(Files.readAllBytes(home.resolve("start-ads.json")), StandardCharsets.UTF_8));
        JSONObject ad = ads.getJSONObject("positions").getJSONObject("share");
        ad.put("url", ad.getString("url").replace("http://", "https://"));
        Files.write(home.resolve("start-ads.json"), ads.toString().getBytes(StandardCharsets.UTF_8));
        JobPhone.picture(new File(tmp.getRoot(), "pictures"), "a.jpg", 0x808080, 0x808080);
        String before = System.getProperty("server.home");
        System.setProperty("server.home", home.toString());
        MainActivity activity;
        try {
            activity = JobPhone.start(tmp.getRoot());
        } finally {
            if (before == null) System.clearProperty("server.home");
            else System.setProperty("server.home", before);
        }
        JobPhone.home(activity);

        JobPhone.save(activity, JobPhone.edit(activity, JobPhone.bundled("100001"), 1));
        SaveAdvBar bar = (SaveAdvBar) field(activity.getCurrentPage(), "adBar");
        assertTrue(PhoneHost.runUntil(() -> count("tj:share") > 0, 10));
        while (Shadows.shadowOf(activity).getNextStartedActivity() != null) {
            // the activities started so far
        }
        bar.performClick();
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertTrue(String.valueOf(opened), opened != null && opened.getDataString().startsWith(ad.getString("url")));
    }

    private static int count(String key) {
        try {
            return PhoneHost.server.load("counts.json").optInt(key);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
