package cn.garmevio.pageMain;

import static cn.garmevio.jane.JobPhone.all;
import static cn.garmevio.jane.PhoneHost.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;

import cn.garmevio.appSets.AppSetsPage;
import cn.garmevio.appSets.BottomAdvBar;
import cn.garmevio.download.MainAdBusyResource;
import cn.garmevio.jane.JobPhone;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.jsonBean.AdData;
import cn.garmevio.jsonBean.MainAdBundle;
import cn.garmevio.resource.HomeRes;

/** Home's served ads that open web pages (the campaign ad: CampaignJobTest). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeAdJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The web page the app last handed to the phone's browser; null if none. */
    private static String browsed(MainActivity activity) {
        String url = null;
        for (Intent i; (i = Shadows.shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) url = i.getDataString();
        }
        return url;
    }

    /**
     * Home's served web ad opens its page in the phone's browser; the app list (home's apps
     * button) shows the served bottom ad, which opens its link there too.
     */
    @Test
    public void theHomeWebAdAndTheAppListsBottomAdOpenTheirPagesInTheBrowser() throws Exception {
        MainActivity activity = JobPhone.start(tmp.getRoot());
        MainPageV2 home = JobPhone.home(activity);
        String web = "http://events.example/m.php?r=index/event";
        int[] ad = {-1};
        assertTrue(PhoneHost.runUntil(() -> {
            try {
                List<HomeRes> items = (List<HomeRes>) field(home, "homeResList");
                for (int i = 0; i < items.size(); i++) if (items.get(i).isAd() && web.equals(items.get(i).getOpenUrl())) ad[0] = i;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return ad[0] >= 0;
        }, 60));
        // the home gallery's positions are one ahead of its list
        ((Gallery3DView) field(home, "gallery")).performItemClick(null, ad[0] + 1, 0);
        assertTrue(browsed(activity).startsWith(web + "&"));   // with the app's own fields

        // The start downloads the served ads into the app's ad folder, where the app list's bar reads its own (position rmb).
        byte[] served = Files.readAllBytes(new File(PhoneHost.server.data("www"), "img.example/mtmpfile/ad/rmb.png").toPath());
        assertTrue(PhoneHost.runUntil(() -> {
            AdData rmb = MainAdBusyResource.getInstance().getAd("rmb");
            try {
                return rmb != null && Arrays.equals(served, Files.readAllBytes(new File(rmb.getPic()).toPath()));
            } catch (IOException e) {
                return false;
            }
        }, 30));
        PhoneHost.runUntil(() -> false, 1);
        ((View) field(home, "recommendButton")).performClick();
        assertTrue(activity.getOverlayPage() instanceof AppSetsPage);
        BottomAdvBar bar = all((View) activity.getOverlayPage()).stream().filter(v -> v instanceof BottomAdvBar).map(v -> (BottomAdvBar) v).findFirst().get();
        assertTrue(bar.isShown() && ((View) field(bar, "imageView")).isShown());
        bar.performClick();
        assertEquals(web, browsed(activity));
    }

    /** A served ad picture whose address has a query of several fields is saved so that a later start reads it back. */
    @Test
    public void anAdPictureWithAQueryOfSeveralFieldsIsSavedReadably() throws Exception {
        Path home = JobPhone.serverHome(tmp.newFolder("home"));
        Path ads = home.resolve("start-ads.json");
        Files.write(ads, new String(Files.readAllBytes(ads), StandardCharsets.UTF_8).replace("ad/rmb.png\"", "ad/rmb.png?a=1&b=2\"").getBytes(StandardCharsets.UTF_8));
        String before = System.getProperty("server.home");
        System.setProperty("server.home", home.toString());
        try {
            JobPhone.start(tmp.getRoot());
        } finally {
            if (before == null) System.clearProperty("server.home");
            else System.setProperty("server.home", before);
        }
        // The start saves the ads with their pictures in Adv_tmp, which becomes Adv, read by a later start.
        File appdata = new File(tmp.getRoot(), "phone/sdcard/PocoJane/appdata");
        assertTrue(PhoneHost.runUntil(() -> new File(appdata, "Adv_tmp/mainad.xml").isFile(), 30));
        PhoneHost.runUntil(() -> false, 1);
        MainAdBundle saved = MainAdBusyResource.getInstance().parseBundle(new FileInputStream(new File(appdata, "Adv_tmp/mainad.xml")), true);
        assertEquals(new File(appdata, "Adv/rmb.img"), new File(saved.adMap.get("rmb").pic));
    }
}
