package cn.garmevio.appSets;

import static cn.garmevio.jane.JobPhone.all;
import static cn.garmevio.jane.PhoneHost.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.garmevio.jane.JobPhone;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppSetsManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String names(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) s.append(((AppItemInfo1) list.getAdapter().getItem(i)).getName()).append(' ');
        return s.toString().trim();
    }

    /**
     * Home's apps button: with no network (and nothing kept from before) the failure message; with
     * the network back, the served apps by class, and an app's download handed to the browser.
     */
    @Test
    public void homesAppsButtonListsTheServedAppsAndOfflineSaysTheNetworkFailed() throws Exception {
        MainActivity activity = JobPhone.start(tmp.getRoot());
        JobPhone.home(activity);
        View apps = (View) field(activity.getCurrentPage(), "recommendButton");

        PhoneHost.server.stop();
        apps.performClick();
        assertTrue(PhoneHost.runUntil(() -> ShadowToast.showedToast("网络异常"), 30));
        activity.onBackPressed();

        // The network back: the server answers again where the phone's proxy settings point.
        PhoneHost.server.start();
        System.setProperty("http.proxyPort", String.valueOf(PhoneHost.server.httpPort()));
        System.setProperty("https.proxyPort", String.valueOf(PhoneHost.server.tunnelPort()));
        PhoneHost.runUntil(() -> false, 1);
        apps.performClick();
        AppSetsPage page = (AppSetsPage) activity.getOverlayPage();
        ListView list = (ListView) field(page, "listView");
        assertTrue(PhoneHost.runUntil(() -> list.getAdapter().getCount() > 0, 30));
        assertEquals("拼图日记 相机", names(list));
        ((View) field(page, "platformButton")).performClick();
        assertEquals("云相册", names(list));

        list.performItemClick(null, 0, 0);
        for (View v : all(ShadowDialog.getLatestDialog().getWindow().getDecorView())) {
            if (v instanceof TextView && "确定".contentEquals(((TextView) v).getText())) v.performClick();
        }
        assertEquals("https://img-wifi2.appvendor.example/myvendor/mtmpfile/MobileAPI/rmd/app.php?id=3",
                Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** An app row's download button asks first, then hands the app's download to the browser. */
    @Test
    public void anAppsDownloadButtonHandsItsDownloadToTheBrowser() throws Exception {
        MainActivity activity = JobPhone.start(tmp.getRoot());
        JobPhone.home(activity);
        ((View) field(activity.getCurrentPage(), "recommendButton")).performClick();
        ListView list = (ListView) field(activity.getOverlayPage(), "listView");
        assertTrue(PhoneHost.runUntil(() -> list.getChildCount() > 0, 30));
        ((AppItemLayout) list.getChildAt(0)).downloadButton.performClick();
        for (View v : all(ShadowDialog.getLatestDialog().getWindow().getDecorView())) {
            if (v instanceof TextView && "确定".contentEquals(((TextView) v).getText())) v.performClick();
        }
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("https://img-wifi2.appvendor.example/myvendor/mtmpfile/MobileAPI/rmd/app.php?id=1",
                opened == null ? null : opened.getDataString());
    }
}
