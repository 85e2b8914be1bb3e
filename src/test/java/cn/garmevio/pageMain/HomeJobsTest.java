package cn.garmevio.pageMain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.jane.JobPhone;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.utils.Utils;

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
        JobPhone.home(activity);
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

    /** The gallery's picture cache keeps a picture put in it. */
    @Test
    public void theGallerysPictureCacheKeepsAPicture() {
        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        GalleryImageAdapter$1 cache = new GalleryImageAdapter$1();
        cache.put(1, picture);
        assertEquals(picture, cache.get(1));
    }

    /** The gallery's adapter shows its picture 65% of the screen tall. */
    @Test
    public void theGallerysAdapterShowsItsPicture() {
        GalleryImageAdapter adapter = new GalleryImageAdapter(RuntimeEnvironment.getApplication(), new int[]{cn.garmevio.jane.R.drawable.aboutbg});
        ImageView shown = (ImageView) adapter.getView(0, null, null);
        assertEquals(1, adapter.getCount());
        assertEquals((int) (Utils.getScreenHeight() * 0.65f), ((BitmapDrawable) shown.getDrawable()).getBitmap().getHeight(), 1);
    }
}
