package cn.garmevio.pageMain;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.garmevio.appSets.AppSetsPage;
import cn.garmevio.appSets.BottomAdvBar;
import cn.garmevio.download.MainAdBusyResource;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.jsonBean.AdData;
import cn.garmevio.pageMaterialList.MaterialListPage;
import cn.garmevio.savepage.SaveScaleImgView;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = find(g.getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Starts the app from the launcher on a phone where it has run before, until home shows. */
    private static MainActivity startHome(File phone, File serverState) throws Exception {
        PhoneHost.beforeApp(phone, null, serverState);
        Application app = RuntimeEnvironment.getApplication();
        PhoneHost.afterApp(app);
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        Files.write(new File(app.getDir("config", Context.MODE_PRIVATE), "config.xml").toPath(),
                ("<config><app_info><first_run>0</first_run><app_ver>" + version + "</app_ver></app_info></config>").getBytes("UTF-8"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(PhoneHost.runUntil(() -> activity.getCurrentPage() instanceof MainPageV2, 60));
        return activity;
    }

    @Test
    public void homePageShows() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        activity.showMainPageAt(0);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(String.valueOf(activity.getCurrentPage()), activity.getCurrentPage() instanceof MainPageV2);
    }

    @Test
    public void backInTheMaterialListReturnsToThePageBelow() throws Exception {
        MainActivity activity = startHome(tmp.newFolder("phone"), tmp.newFolder("server"));
        // As home opens a template that is still to be downloaded.
        activity.addMaterialListPage(null, 0, 0, null, null, false);
        assertTrue(activity.getOverlayPage() instanceof MaterialListPage);
        activity.onBackPressed();
        PhoneHost.runUntil(() -> false, 2);
        assertNull(activity.getOverlayPage());
        assertTrue(activity.getCurrentPage() instanceof MainPageV2);
        assertFalse(ShadowToast.showedToast("再按一次返回键退出简拼"));
    }

    @Test
    public void theAppListShowsTheServedAd() throws Exception {
        // The start downloads the served ads; home puts them in the app's ad folder, where the app
        // list's bar reads its own (position rmb).
        MainActivity activity = startHome(tmp.newFolder("phone"), tmp.newFolder("server"));
        byte[] served = Files.readAllBytes(new File(PhoneHost.server.data("www"), "img.example/mtmpfile/ad/rmb.png").toPath());
        assertTrue(PhoneHost.runUntil(() -> {
            AdData ad = MainAdBusyResource.getInstance().getAd("rmb");
            try {
                return ad != null && Arrays.equals(served, Files.readAllBytes(new File(ad.getPic()).toPath()));
            } catch (IOException e) {
                return false;
            }
        }, 30));
        ((View) activity.getCurrentPage()).findViewById(259).performClick(); // the recommend button
        assertTrue(activity.getOverlayPage() instanceof AppSetsPage);
        assertTrue(PhoneHost.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 30)); // the list has loaded
        BottomAdvBar bar = find((View) activity.getOverlayPage(), BottomAdvBar.class);
        assertTrue(bar != null && bar.isShown() && find(bar, SaveScaleImgView.class).isShown());
    }
}
