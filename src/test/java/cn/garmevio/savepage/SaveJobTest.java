package cn.garmevio.savepage;

import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jsonParse.ParseJsonUtils;
import cn.garmevio.puzzle.PuzzleData;
import cn.garmevio.textPage.TextAddPage;

@RunWith(RobolectricTestRunner.class)
public class SaveJobTest {
    @Test
    public void savePageAddsTextAndWritesThePicture() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File pic = new File(dir, "a.jpg");
        ImageIO.write(new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB), "jpg", pic);
        PuzzleData data = new PuzzleData();
        data.styleBean = ParseJsonUtils.parseStyleJson(activity, TemplatePreviewUtils.getPreviewById("100001"));
        // The editor has written the collage; the save page opens on it.
        activity.showSavePage(pic.getPath(), 1.0f, new ArrayList<>(Arrays.asList(data)), 0, 0, 0, null, false);
        settle();
        SavePage save = (SavePage) activity.getCurrentPage();
        click(save, "addTextItem");
        settle();
        TextAddPage text = (TextAddPage) activity.getCurrentPage();
        click(text, "addTextBtn");
        settle();
        click(text, "saveBtn");
        settle();
        assertTrue(String.valueOf(activity.getCurrentPage()), activity.getCurrentPage() instanceof SavePage);
        String saved = (String) activity.getPageParams(4)[0];
        assertTrue(saved, saved.contains("/DCIM/Camera/") && new File(saved).length() > 0);
    }

    private static void click(Object page, String button) throws Exception {
        Field f = page.getClass().getDeclaredField(button);
        f.setAccessible(true);
        ((View) f.get(page)).performClick();
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(200);
        }
    }
}
