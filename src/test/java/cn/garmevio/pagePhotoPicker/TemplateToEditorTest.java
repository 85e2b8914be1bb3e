package cn.garmevio.pagePhotoPicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.provider.MediaStore;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.pageModelList.ModelListPage;
import cn.garmevio.pageModelList.MultipleItemAdapter;
import cn.garmevio.puzzle.PuzzlesPage;
import cn.garmevio.puzzle.RotationImg;

@RunWith(RobolectricTestRunner.class)
public class TemplateToEditorTest {
    private static MainActivity start() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        return activity;
    }

    @Test
    public void templateListToPickerToEditor() throws Exception {
        Robolectric.setupContentProvider(ImageStoreTest.MediaIndex.class, MediaStore.AUTHORITY);
        ImageStoreTest.MediaIndex.rows.clear();
        String a = picture("DCIM/Camera", "a.jpg", 1000000000L, 1);
        String b = picture("DCIM/Camera", "b.jpg", 1600000000L, 2);
        ImageStore.clearCache();
        MainActivity activity = start();
        activity.showModelList(null, 0, 0, null, false, 0);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(String.valueOf(activity.getCurrentPage()), activity.getCurrentPage() instanceof ModelListPage);
        int rows = 0;
        for (View v : all((View) activity.getCurrentPage())) {
            RecyclerView list = v instanceof RecyclerView ? (RecyclerView) v : null;
            for (int i = 0; list != null && i < list.getAdapter().getItemCount(); i++) {
                if (list.getAdapter().getItemViewType(i) == MultipleItemAdapter.ITEM_TYPE.ITEM_TYPE_THUMB.ordinal()) rows++;
            }
        }
        assertEquals("the bundled photo-wall templates", 3, rows);
        for (View v : all((View) activity.getCurrentPage())) {
            if (v.getId() == cn.pocoapp.R.id.image && v.isClickable() && v.getParent() != null) {
                v.performClick();
                break;
            }
        }
        settle();
        assertTrue(String.valueOf(activity.getCurrentPage()), activity.getCurrentPage() instanceof PhotoPickerPage);
        List<View> thumbs = new ArrayList<>();
        for (View v : all((View) activity.getCurrentPage())) {
            if (v.getClass().getName().endsWith("ImagePage$ThumbItem") && v.getVisibility() == View.VISIBLE) thumbs.add(v);
        }
        assertEquals(2, thumbs.size());
        for (View t : thumbs) t.performClick();
        settle();
        for (View v : all((View) activity.getCurrentPage())) {
            if (v instanceof ImageList) {
                Field next = ImageList.class.getDeclaredField("nextLayout");
                next.setAccessible(true);
                ((View) next.get(v)).performClick();
            }
        }
        settle();
        assertTrue(String.valueOf(activity.getCurrentPage()), activity.getCurrentPage() instanceof PuzzlesPage);
        RotationImg[] chosen = (RotationImg[]) activity.getPageParams(6)[0];
        assertEquals(2, chosen.length);
        assertEquals(new HashSet<>(Arrays.asList(a, b)), new HashSet<>(Arrays.asList(chosen[0].pic, chosen[1].pic)));
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(200);
        }
    }

    private static String picture(String album, String name, long modifiedSeconds, int id) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), album);
        dir.mkdirs();
        File f = new File(dir, name);
        ImageIO.write(new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB), "jpg", f);
        // DATA, BUCKET_DISPLAY_NAME, DATE_MODIFIED, ORIENTATION, SIZE, _ID, DATE_TAKEN, DATE_ADDED
        ImageStoreTest.MediaIndex.rows.add(new Object[]{f.getPath(), "Camera", modifiedSeconds, 0, f.length(), id, 0, 0});
        return f.getPath();
    }

    private static List<View> all(View v) {
        List<View> out = new ArrayList<>();
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
