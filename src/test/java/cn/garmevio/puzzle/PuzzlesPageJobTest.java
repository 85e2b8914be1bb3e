package cn.garmevio.puzzle;

import static cn.garmevio.jane.PhoneHost.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import cn.garmevio.clipImagePage.ClipPage;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dblib.GsonUtils;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.jane.JobPhone;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.jsonParse.ParseJsonUtils;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.puzzle.info.PolygonImageInfo;
import cn.garmevio.puzzle.info.TemplateInfo;
import cn.garmevio.puzzleMix.parseObject.Mixhelper;
import cn.garmevio.savepage.SavePage;
import cn.garmevio.textPage.WaterAddEditText;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PuzzlesPageJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The editor opened from the picker on a photo (red over blue); rotate turns it clockwise in the saved collage. */
    @Test
    public void rotateTurnsTheSelectedPhotoInTheSavedCollage() throws Exception {
        JobPhone.picture(tmp.newFolder("pictures"), "a.jpg", 0xff0000, 0x0000ff);
        MainActivity activity = JobPhone.start(tmp.getRoot());
        PuzzlesPage page = JobPhone.edit(activity, JobPhone.bundled("100001"), 1);
        JobPhone.tap(JobPhone.view(page), 0, 0.5f, 0.5f);
        ((View) field(field(page, "basePage"), "scaleRotateBtn")).performClick();
        PhoneHost.runUntil(() -> false, 1);

        Bitmap collage = JobPhone.save(activity, page);
        int left = collage.getPixel(collage.getWidth() * 3 / 10, collage.getHeight() * 3 / 10);
        int right = collage.getPixel(collage.getWidth() * 7 / 10, collage.getHeight() * 3 / 10);
        assertTrue(Integer.toHexString(left), Color.blue(left) > 200 && Color.red(left) < 60);
        assertTrue(Integer.toHexString(right), Color.red(right) > 200 && Color.blue(right) < 60);
    }

    /**
     * Two photos from the SD card open in the bundled two-frame template, each in its frame; the
     * grey effect goes on the top one; an added text takes what is typed; the save button renders
     * the collage through the mix service and the save page follows.
     */
    @Test
    public void photosOpenInTheTemplateAndTheCollageIsSaved() throws Exception {
        final MainActivity activity = JobPhone.start(tmp.getRoot());

        int[] colours = {Color.RED, Color.BLUE};
        RotationImg[] imgs = new RotationImg[colours.length];
        for (int i = 0; i < imgs.length; i++) {
            File f = new File(Environment.getExternalStorageDirectory(), "DCIM/p" + i + ".png");
            f.getParentFile().mkdirs();
            Bitmap b = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
            b.eraseColor(colours[i]);
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            imgs[i] = new RotationImg();
            imgs[i].pic = f.getAbsolutePath();
        }
        StyleBean style = null;
        for (TemplatePreview t : TemplatePreviewUtils.initTemplatePreviews(GsonUtils.loadLocalTemplatePreviews(activity), true, false)) {
            if (t.getId() == 100001) {
                style = ParseJsonUtils.parseStyleJson(activity, t);
            }
        }
        activity.showPuzzlesPageWithImages(imgs, style, false, false);
        PuzzlesPage page = (PuzzlesPage) activity.getCurrentPage();
        LongPage longPage = (LongPage) field(page, "basePage");
        PolygonImageInfo[] infos = null;
        for (int i = 0; i < 50 && (infos == null || infos[0].mainBitmap == null || infos[1].mainBitmap == null); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(100);
            if (!longPage.puzzlesFrame.puzzleView.getPuzzleDatas().isEmpty()) {
                infos = longPage.puzzlesFrame.puzzleView.getPuzzleDatas().get(0).mTemplateInfo.mPolygonImageInfos;
            }
        }
        for (int i = 0; i < colours.length; i++) {
            assertEquals(colours[i], infos[i].mainBitmap.bitmap.getPixel(60, 45));
        }

        while (activity.getCurrentPage() != page) {
            activity.onBackPressed();   // the first-use tips page
        }
        // A tap selects the top photo; the effect button lists the effects; the second one (grey)
        // is applied to it.
        LongPuzzlesView view = longPage.puzzlesFrame.puzzleView;
        Rect frame = infos[0].clipRect;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, frame.centerX(), frame.centerY(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, frame.centerX(), frame.centerY(), 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(infos[0], view.getSelectedImageInfo());
        ((View) field(longPage, "changeEffectBtn")).performClick();
        ViewGroup effects = (ViewGroup) field(longPage, "effectItemsLayout");
        for (int i = 0; i < 50 && effects.getChildCount() < 2; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(100);
        }
        effects.getChildAt(1).performClick();
        for (int i = 0; i < 50 && infos[0].mixBitmap == null; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(100);
        }
        int grey = infos[0].effectBitmap.bitmap.getPixel(60, 45);
        assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));

        // The add menu's text button adds a text box and opens its editor; typing sets its text.
        ((View) field(longPage, "effectBackBtn")).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((View) field(longPage, "addBtn")).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((View) field(longPage, "textBtn")).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        WaterAddEditText editor = (WaterAddEditText) field(page, "waterEditText");
        editor.getEditText().setText("Hello");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Hello", TextTempInfo.textInfos.get(0).text);
        ((View) field(page, "waterEditLayout")).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        page.findViewById(101).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((View) field(activity.peekOverlayPage(), "localSaveLayout")).performClick();
        for (int i = 0; i < 100 && !(activity.getCurrentPage() instanceof SavePage); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(200);
        }
        assertTrue(activity.getCurrentPage() instanceof SavePage);

        File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles();
        assertEquals(1, saved.length);
        Bitmap collage = BitmapFactory.decodeFile(saved[0].getPath());
        assertNotNull(collage);
        int top = collage.getPixel(collage.getWidth() / 2, collage.getHeight() / 4);
        int bottom = collage.getPixel(collage.getWidth() / 2, collage.getHeight() * 3 / 4);
        assertTrue(Color.red(top) < 160 && Color.green(top) > 40);   // red, mostly greyed
        // The mix service's hand-over file, where its process placed it when it started.
        Field json = Mixhelper.class.getDeclaredField("longJsonPath");
        json.setAccessible(true);
        String mix = new String(Files.readAllBytes(new File((String) json.get(null)).toPath()), "UTF-8");
        assertTrue(mix.contains("\"Hello\""));
        assertTrue(Color.blue(bottom) > 200 && Color.red(bottom) < 60);
    }

    /** A photo tapped in the bundled card template's header slot opens the picker; the crop's OK lands it there, back in the editor, and in the saved collage. */
    @Test
    public void croppedPhotoOfTheHeaderSlotIsInTheSavedCollage() throws Exception {
        JobPhone.picture(tmp.newFolder("pictures"), "a.jpg", 0x00ff00, 0x00ff00);
        MainActivity activity = JobPhone.start(tmp.getRoot());
        PuzzlesPage page = JobPhone.edit(activity, JobPhone.bundled("16641"), 1);
        JobPhone.tap(JobPhone.view(page), 0, 0.77f, 0.75f);   // the slot: 0.62..0.92 x 0.64..0.86
        PhoneHost.runUntil(() -> activity.getTopPage() instanceof PhotoPickerPage && !JobPhone.thumbs(activity.getTopPage()).isEmpty(), 10);
        JobPhone.thumbs(activity.getTopPage()).get(0).performClick();
        PhoneHost.runUntil(() -> activity.getTopPage() instanceof ClipPage, 10);
        ((View) field(activity.getTopPage(), "okButton")).performClick();
        PhoneHost.runUntil(() -> !(activity.getTopPage() instanceof ClipPage), 10);
        assertEquals(page, activity.getTopPage());
        int cropped = JobPhone.view(page).getPuzzleDatas().get(0).mTemplateInfo.mPolygonHeaderInfo.headerBitmap.bitmap.getPixel(1, 1);
        assertTrue(Integer.toHexString(cropped), Color.green(cropped) > 200 && Color.red(cropped) < 60);

        Bitmap collage = JobPhone.save(activity, page);
        int saved = collage.getPixel(collage.getWidth() * 77 / 100, collage.getHeight() * 75 / 100);
        assertTrue(Integer.toHexString(saved), Color.green(saved) > 200 && Color.red(saved) < 60);
    }

    /** The bundled watermark template's watermark, in the font colour that a background swatch brings, is in the saved collage. */
    @Test
    @SuppressWarnings("unchecked")
    public void watermarkShowsInTheSavedCollage() throws Exception {
        JobPhone.picture(tmp.newFolder("pictures"), "a.jpg", 0x808080, 0x808080);
        MainActivity activity = JobPhone.start(tmp.getRoot());
        PuzzlesPage page = JobPhone.edit(activity, JobPhone.bundled("15819"), 1);
        ((View) field(field(page, "basePage"), "colorBtn")).performClick();
        PhoneHost.runUntil(() -> false, 2);
        ((List<View>) field(page, "colorButtons")).get(3).performClick();
        PhoneHost.runUntil(() -> false, 3);
        int font = (int) Long.parseLong("ff" + ((String[]) field(page, "fontColors"))[3], 16);

        Bitmap collage = JobPhone.save(activity, page);
        // The watermark's rect is 1000,1850,400,120 of the 1536x2048 template.
        int mark = collage.getPixel(collage.getWidth() * 1200 / 1536, collage.getHeight() * 1910 / 2048);
        assertTrue(Integer.toHexString(mark), Math.abs(Color.red(mark) - Color.red(font)) + Math.abs(Color.green(mark) - Color.green(font))
                + Math.abs(Color.blue(mark) - Color.blue(font)) < 30);
    }

    /** The bundled note template's title slot takes the text typed in its editor, whose ink spreads over the slot in the saved picture. */
    @Test
    public void textTypedInATemplatesTextSlotIsInTheSavedPicture() throws Exception {
        JobPhone.picture(tmp.newFolder("pictures"), "a.jpg", 0x808080, 0x808080);
        MainActivity activity = JobPhone.start(tmp.getRoot());
        PuzzlesPage page = JobPhone.edit(activity, JobPhone.bundled("15983"), 1);
        JobPhone.tap(JobPhone.view(page), 0, 0.5f, 0.075f);
        Object editor = field(page, "textEditText");
        ((EditText) field(editor, "inputEdit")).setText("HELLO WORLD HELLO");
        ((View) field(editor, "saveButton")).performClick();
        PhoneHost.runUntil(() -> false, 1);

        Bitmap saved = JobPhone.save(activity, page);
        int left = saved.getWidth(), right = 0;
        for (int x = 0; x < saved.getWidth(); x++) {
            for (int y = saved.getHeight() / 50; y < saved.getHeight() * 0.13f; y++) {
                int c = saved.getPixel(x, y);
                if (Color.red(c) > 180 && Color.green(c) < 150 && Color.blue(c) < 90) {   // the slot's orange
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
        }
        assertTrue(left + ".." + right, right - left > saved.getWidth() * 0.4f);
    }

    /** The bundled long collage takes a segment from its sub-template (one photo, 3:2) on the add button, and gives the last one up on the remove button's confirm. */
    @Test
    public void aLongCollageTakesASegmentAndGivesItUp() throws Exception {
        JobPhone.picture(tmp.newFolder("pictures"), "a.jpg", 0x808080, 0x808080);
        MainActivity activity = JobPhone.start(tmp.getRoot());
        LongPuzzlesFrame frame = ((LongPage) field(JobPhone.edit(activity, JobPhone.bundled("100002"), 1), "basePage")).puzzlesFrame;
        List<PuzzleData> segments = frame.puzzleView.getPuzzleDatas();
        assertEquals(1, segments.size());
        frame.addButton.performClick();
        assertTrue(PhoneHost.runUntil(() -> segments.size() == 2, 10));
        TemplateInfo added = segments.get(1).mTemplateInfo;
        assertEquals(1, added.mPolygonImageInfos.length);
        assertEquals(added.containerRect.width() / 1.5f, added.containerRect.height(), 1f);

        PhoneHost.runUntil(() -> false, 1);
        frame.removeButton.performClick();
        PhoneHost.runUntil(() -> false, 1);
        for (View v : JobPhone.all((View) activity.getOverlayPage())) {
            if (v instanceof TextView && "确定".contentEquals(((TextView) v).getText())) {
                ((ViewGroup) v.getParent()).getChildAt(0).performClick();   // the button under its label
            }
        }
        assertTrue(PhoneHost.runUntil(() -> segments.size() == 1, 10));
    }
}
