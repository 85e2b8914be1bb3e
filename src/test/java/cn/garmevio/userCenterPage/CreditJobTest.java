package cn.garmevio.userCenterPage;

import static cn.garmevio.jane.PhoneHost.field;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import cn.garmevio.config.Configure;
import cn.garmevio.jane.AccountSteps;
import cn.garmevio.jane.JobPhone;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.pageTimeline.TimelinePage;

/** Credits the server gives for what the app reports (a phone registration, a sister app installed), on the timeline and the credits page. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CreditJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aRegistrationAndAnInstalledSisterAppEarnCreditsShownOnTheTimelineAndTheCreditsPage() throws Exception {
        MainActivity activity = JobPhone.start(tmp.getRoot());
        AccountSteps.signUp(activity, AccountSteps.newPhone(), "first-pw1", "Lin");
        // The camera app installed: the system tells the app's receiver.
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo camera = new PackageInfo();
        camera.packageName = "my.beautyCamera";
        shadowOf(app.getPackageManager()).installPackage(camera);
        app.sendBroadcast(new Intent("android.intent.action.PACKAGE_ADDED", Uri.parse("package:my.beautyCamera")).setClass(app, AppInstallReceiver.class));
        assertTrue(PhoneHost.runUntil(() -> "40".equals(Configure.getPocoIntegral()), 20));   // the app's count of the awards

        // 手机注册 +20 and 下载美颜相机 +20, as the server keeps them.
        TimelinePage timeline = AccountSteps.timeline(activity);
        TextView credit = (TextView) field(timeline, "creditText");
        assertTrue(credit.getText().toString(), PhoneHost.runUntil(() -> "40".equals(credit.getText().toString()), 20));
        AccountSteps.tap(timeline, "creditLayout");
        String shown = shadowOf((WebView) field(activity.getTopPage(), "webView")).getLastLoadedUrl();
        try (InputStream in = new URL(shown).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("我的积分：40") && page.contains("手机注册 +20 ✓") && page.contains("下载美颜相机 +20 ✓"));
        }
    }
}
