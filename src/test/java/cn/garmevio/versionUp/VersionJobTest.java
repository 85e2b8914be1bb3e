package cn.garmevio.versionUp;

import static cn.garmevio.jane.PhoneHost.field;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.garmevio.jane.JobPhone;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.pageMain.MainPageV2;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.widget.AlertDialog;

/** The version check against the server's start-version.json: home's update dialog, and settings' check with its APK download. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VersionJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The message of the alert shown last; "" when none shows. */
    private static String alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? ((AlertDialog) d).messageText.getText().toString() : "";
    }

    /** Taps the shown alert's button of this text. */
    private static void tap(String text) {
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Whether the app has asked the phone to view this link (with this type, or none). */
    private static boolean viewed(Uri link, String type) {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(i.getAction()) && link.equals(i.getData()) && String.valueOf(type).equals(String.valueOf(i.getType()))) return true;
        }
        return false;
    }

    @Test
    public void homeOffersTheServedVersionAndSettingsCheckDownloadsAndInstallsItsApk() throws Exception {
        MainActivity main = JobPhone.start(tmp.getRoot());
        MainPageV2 home = JobPhone.home(main);
        JSONObject served = new JSONObject(PhoneHost.server.readData("start-version.json"));
        String news = served.getJSONArray("details").getString(0);

        // Home asks for the version: the served one is newer, so its dialog shows its number and news.
        assertTrue(PhoneHost.runUntil(() -> ShadowDialog.getLatestDialog() instanceof VersionUpDialog, 30));
        VersionUpDialog dialog = (VersionUpDialog) ShadowDialog.getLatestDialog();
        assertEquals("V" + served.getString("version"), ((TextView) field(dialog, "versionCodeView")).getText().toString());
        ListView list = (ListView) field(dialog, "functionList");
        assertEquals(served.getJSONArray("details").length(), list.getAdapter().getCount());
        assertEquals(news, list.getAdapter().getItem(0));
        // 了解详情 opens the served details page; back from it brings the dialog back.
        ((View) field(dialog, "informationButton")).performClick();
        assertTrue(main.getTopPage() instanceof VersionUpIntroducePage);
        assertEquals(served.getString("details_url"), shadowOf((WebView) field(main.getTopPage(), "webView")).getLastLoadedUrl());
        assertFalse(dialog.isShowing());
        main.onBackPressed();
        assertTrue(dialog.isShowing());
        // 立即更新 (a moment later: the dialog lets no second tap through within 800 ms) hands the served
        // APK's link to the browser.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((View) field(dialog, "updateButton")).performClick();
        assertTrue(viewed(Uri.parse(served.getString("apk")), null));

        // Settings (home's logo, 设置), 检查更新: the update service finds the served version and its news;
        // 确定 downloads the APK, and 确定 again hands it to the installer.
        ((View) field(home, "logoButton")).performClick();
        Object about = main.getTopPage();
        ((View) field(about, "settingButton")).performClick();
        ((View) field(field(field(about, "settingPage"), "mainView"), "checkUpdateItem")).performClick();
        assertTrue(PhoneHost.runUntil(() -> alert().startsWith("发现新版本"), 30));
        assertTrue(alert(), alert().contains(news));
        tap("确定");
        assertTrue(PhoneHost.runUntil(() -> alert().startsWith("更新已下载完毕"), 30));
        File apk = new File(FileUtils.getSdcardPath() + "PocoJane/appdata/update/" + served.getString("update_ver") + "/jane.apk");
        assertArrayEquals(Files.readAllBytes(new File(PhoneHost.server.data("www"), served.getString("apk").replace("https://", "")).toPath()),
                Files.readAllBytes(apk.toPath()));
        // The installer is handed a content link (a file link may not leave the app) that reads the APK.
        tap("确定");
        Uri link = Uri.parse("content://cn.garmevio.jane.fileprovider/update/" + served.getString("update_ver") + "/jane.apk");
        boolean[] seen = {false};
        assertTrue(PhoneHost.runUntil(() -> seen[0] |= viewed(link, "application/vnd.android.package-archive"), 10));
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(link)) {
            assertArrayEquals(Files.readAllBytes(apk.toPath()), in.readAllBytes());
        }
    }

    /**
     * The server's links on https and its APK check's version dotted: home's dialog still offers both
     * buttons and 立即更新 hands the https link to the browser; settings' check ends in its failure notice.
     */
    @Test
    public void httpsLinksAreOfferedAndADottedCheckVersionFailsTheCheck() throws Exception {
        Path home = JobPhone.serverHome(tmp.newFolder("home"));
        JSONObject version = new JSONObject(new String(Files.readAllBytes(home.resolve("start-version.json")), StandardCharsets.UTF_8));
        version.put("details_url", version.getString("details_url").replace("http://", "https://"))
                .put("apk", version.getString("apk").replace("http://", "https://")).put("update_ver", "2018.03.01")
                .put("version", "1.2.0");   // a version this JVM's earlier starts haven't shown
        Files.write(home.resolve("start-version.json"), version.toString().getBytes(StandardCharsets.UTF_8));
        String before = System.getProperty("server.home");
        System.setProperty("server.home", home.toString());
        VersionUpManager.status = 1;   // a new process: home asks for the version again
        MainActivity main;
        try {
            main = JobPhone.start(tmp.getRoot());
        } finally {
            if (before == null) System.clearProperty("server.home");
            else System.setProperty("server.home", before);
        }
        MainPageV2 homePage = JobPhone.home(main);

        assertTrue(PhoneHost.runUntil(() -> ShadowDialog.getLatestDialog() instanceof VersionUpDialog, 30));
        VersionUpDialog dialog = (VersionUpDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, ((View) field(dialog, "informationButton")).getVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((View) field(dialog, "updateButton")).performClick();
        assertTrue(viewed(Uri.parse(version.getString("apk")), null));

        ((View) field(homePage, "logoButton")).performClick();
        Object about = main.getTopPage();
        ((View) field(about, "settingButton")).performClick();
        ((View) field(field(field(about, "settingPage"), "mainView"), "checkUpdateItem")).performClick();
        assertTrue(alert(), PhoneHost.runUntil(() -> alert().equals("检查更新失败"), 30));
        VersionUpManager.status = 1;   // the process ends: the next start asks again
    }
}
