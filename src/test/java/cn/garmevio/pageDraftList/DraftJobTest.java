package cn.garmevio.pageDraftList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import cn.garmevio.DraftBox.DraftBoxData;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jsonParse.ParseJsonUtils;
import cn.garmevio.puzzle.PuzzlesPage;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.puzzle.SaveBtnsPage;

@RunWith(RobolectricTestRunner.class)
public class DraftJobTest {
    @Test
    public void draftSavesAndReopens() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        // A card with 1 GB free: drafts are written only above Constant.maxImageCount MB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 18, 1 << 18, 1 << 18);
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File pic = new File(dir, "a.jpg");
        ImageIO.write(new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB), "jpg", pic);
        RotationImg img = new RotationImg();
        img.pic = pic.getPath();
        TemplatePreview preview = TemplatePreviewUtils.getPreviewById("100001");
        activity.showPuzzlesPageWithImages(new RotationImg[]{img}, ParseJsonUtils.parseStyleJson(activity, preview), false, false);
        settle();
        PuzzlesPage editor = (PuzzlesPage) activity.getCurrentPage();

        Field f = PuzzlesPage.class.getDeclaredField("saveBtnsListener");
        f.setAccessible(true);
        ((SaveBtnsPage.Listener) f.get(editor)).onDraftSave();
        settle();
        assertEquals(1, DraftBoxData.saveDatas.size());

        activity.showDraftListPage();
        settle();
        DraftListPage2 list = (DraftListPage2) activity.getTopPage();
        for (View v : all(list)) {
            if (v.getId() == cn.pocoapp.R.id.image && v.isClickable()) {
                v.performClick();
                break;
            }
        }
        settle();
        assertTrue(String.valueOf(activity.getTopPage()), activity.getTopPage() instanceof PuzzlesPage);
        // The editor opens on the draft's own copy of the picture.
        RotationImg[] reopened = (RotationImg[]) activity.getPageParams(6)[0];
        assertEquals(1, reopened.length);
        assertTrue(reopened[0].pic, reopened[0].pic.contains("/DraftBox/") && new File(reopened[0].pic).exists());
    }

    private static List<View> all(View v) {
        List<View> out = new ArrayList<>();
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(200);
        }
    }
}
