package cn.garmevio.lottery;

import static cn.garmevio.jane.PhoneHost.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import java.io.File;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import cn.garmevio.IntroPage.FirstPage;
import cn.garmevio.browser.BrowserPage;
import cn.garmevio.browser.VideoWebView;
import cn.garmevio.jane.JobPhone;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.pageMain.MainPageV2;
import cn.garmevio.utils.FileUtils;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JaneLotteryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The served lottery ad: home shows its icon, no taller than its recommend button beside it, and a tap opens the ad's page. */
    @Test
    public void homeShowsTheServedLotteryIconWhichOpensItsPage() throws Exception {
        MainActivity main = JobPhone.start(tmp.getRoot());
        // The start fetched the ad and its picture while the intro shows; the user then goes home.
        assertTrue(PhoneHost.runUntil(() -> new File(FileUtils.getStoragePath() + "/PocoJane/appdata/Lottery/lottery.img").isFile()
                && main.getCurrentPage() instanceof FirstPage, 60));
        MainPageV2 home = JobPhone.home(main);
        PhoneHost.runUntil(() -> false, 1);

        ImageView icon = (ImageView) field(home, "lotteryImage");
        assertTrue(icon.isShown());
        View recommend = (View) field(home, "recommendButton");
        assertTrue(icon.getHeight() + "/" + recommend.getHeight(), icon.getHeight() > 0 && icon.getHeight() <= recommend.getHeight());
        icon.performClick();
        BrowserPage page = (BrowserPage) main.getTopPage();
        String url = new JSONObject(PhoneHost.server.readData("start-ads.json")).getJSONObject("positions").getJSONObject("lottery").getString("url");
        assertEquals(url, shadowOf(((VideoWebView) field(page, "webView")).m_webView).getLastLoadedUrl());
    }
}
