package cn.garmevio.userCenterPage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import cn.garmevio.config.Configure;
import cn.garmevio.jane.AccountSteps;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.login2.LoginBiz;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CreditJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** As the system delivers an installed package to the manifest receiver. */
    private static void install(Application app, String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        app.sendBroadcast(new Intent("android.intent.action.PACKAGE_ADDED", Uri.parse("package:" + pkg)).setClass(app, AppInstallReceiver.class));
    }

    @Test
    public void installingSisterAppsAwardsEachAppOnce() throws Exception {
        PhoneHost.beforeApp(tmp.newFolder("phone"), null, tmp.newFolder("server"));
        Application app = RuntimeEnvironment.getApplication();
        PhoneHost.afterApp(app);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AccountSteps.signUp(activity, AccountSteps.newPhone(), "first-pw1", "Lin");
        Configure.setPocoIntegral("0");

        install(app, "my.beautyCamera");
        PhoneHost.runUntil(() -> "20".equals(Configure.getPocoIntegral()), 20);
        assertEquals("20", Configure.getPocoIntegral());

        // The second install asks for both apps again: only the new one is awarded.
        install(app, "my.PCamera");
        PhoneHost.runUntil(() -> "40".equals(Configure.getPocoIntegral()), 20);
        PhoneHost.runUntil(() -> false, 2);
        assertEquals("40", Configure.getPocoIntegral());
        assertEquals("40", LoginBiz.getUserInfoDefault(Configure.getPocoUid2(), Configure.getPocoAccessToken()).mCredit);
    }
}
