package cn.garmevio.pageMain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.garmevio.IntroPage.FirstPage;
import cn.garmevio.appSets.AppSetsPage;
import cn.garmevio.appSets.BottomAdvBar;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.download.MainAdBusyResource;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.jsonBean.AdData;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.pageMaterialList.MaterialListPage;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.savepage.SaveScaleImgView;
import cn.garmevio.ui.ImageButton;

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

    /**
     * A fresh install started with no network (the served home order puts its own covers first):
     * past the introduction, home shows the eight built-in covers with their art, and a tap on each
     * opens the photo picker with that cover's bundled template.
     */
    @Test
    public void homeShowsTheBuiltInCoversAndEachOpensThePickerWithItsTemplate() throws Exception {
        String[] ids = {"17176", "16622", "15983", "15819", "15797", "17355", "16641", "17338"};
        int[] colours = {0xE53935, 0xFB8C00, 0xFDD835, 0x43A047, 0x00ACC1, 0x1E88E5, 0x8E24AA, 0xD81B60};
        PhoneHost.beforeApp(tmp.newFolder("phone"), null, tmp.newFolder("server"));
        PhoneHost.afterApp(RuntimeEnvironment.getApplication());
        PhoneHost.server.stop();   // no connection
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(PhoneHost.runUntil(() -> activity.getCurrentPage() instanceof FirstPage, 60));
        FirstPage intro = (FirstPage) activity.getCurrentPage();
        ViewPager pager = find(intro, ViewPager.class);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        ShadowLooper.idleMainLooper();
        find(intro, ImageButton.class).performClick();
        assertTrue(activity.getCurrentPage() instanceof MainPageV2);
        // The bundled catalogue is read into the database on the start's worker thread.
        assertTrue(PhoneHost.runUntil(() -> TemplatePreviewUtils.findPreviewByTrackingId(false, ids[7]) != null, 60));

        Gallery3DView gallery = find((View) activity.getCurrentPage(), Gallery3DView.class);
        int header = gallery.getHeaderViewsCount();
        assertEquals(ids.length, gallery.getAdapter().getCount() - header - gallery.getFooterViewsCount());
        for (int i = 0; i < ids.length; i++) {
            View item = gallery.getAdapter().getView(i + header, null, gallery);
            Bitmap art = ((BitmapDrawable) ((ImageView) ((ViewGroup) item).getChildAt(1)).getDrawable()).getBitmap();
            int pixel = art.getPixel(art.getWidth() / 2, art.getHeight() / 2);
            assertTrue(ids[i], Math.abs(Color.red(pixel) - Color.red(colours[i])) < 16
                    && Math.abs(Color.green(pixel) - Color.green(colours[i])) < 16
                    && Math.abs(Color.blue(pixel) - Color.blue(colours[i])) < 16);

            gallery.performItemClick(item, i + header, i);
            ShadowLooper.idleMainLooper();
            assertTrue(ids[i], activity.getCurrentPage() instanceof PhotoPickerPage);
            assertEquals(ids[i], ((StyleBean) activity.getPageParams(5)[4]).templatePreview.getFile_tracking_id());
            activity.onBackPressed();
            ShadowLooper.idleMainLooper();
            assertTrue(ids[i], activity.getCurrentPage() instanceof MainPageV2);
            gallery = find((View) activity.getCurrentPage(), Gallery3DView.class);
        }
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
        // the list has loaded (the start's update notice may show too)
        assertTrue(PhoneHost.runUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()), 30));
        BottomAdvBar bar = find((View) activity.getOverlayPage(), BottomAdvBar.class);
        assertTrue(bar != null && bar.isShown() && find(bar, SaveScaleImgView.class).isShown());
    }
}
