package cn.garmevio.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dblib.GsonUtils;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.jane.R;
import cn.garmevio.jane.WelcomePage;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.jsonParse.ParseJsonUtils;
import cn.garmevio.pagePhotoPicker.ImageList;
import cn.garmevio.pagePhotoPicker.ImageStore;
import cn.garmevio.puzzle.info.PolygonImageInfo;
import cn.garmevio.puzzle.info.TemplateInfo;
import cn.garmevio.puzzleMix.parseObject.Mixhelper;
import cn.garmevio.puzzleMix.service.IMixService;
import cn.garmevio.puzzleMix.service.MixService;
import cn.garmevio.savepage.SavePage;
import cn.garmevio.textPage.WaterAddEditText;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzlesPageJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Two photos from the SD card open in the bundled two-frame template, each in its frame; the
     * grey effect goes on the top one; an added text takes what is typed; the save button renders
     * the collage through the mix service and the save page follows.
     */
    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void photosOpenInTheTemplateAndTheCollageIsSaved() throws Exception {
        final MainActivity activity = start(tmp);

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

        // The mix service runs in its own process on a phone; here the bind hands over its binder.
        final Application app = activity.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MixService.class),
                new IMixService.Stub() {
                    @Override
                    public void startMix(int type, String path) throws RemoteException {
                        Intent bound;
                        do {
                            bound = shadowOf(app).getNextStartedService();
                        } while (!bound.getComponent().getClassName().equals(MixService.class.getName()));
                        MixService service = Robolectric.buildService(MixService.class, bound).create().get();
                        IMixService.Stub.asInterface(service.onBind(bound)).startMix(type, path);
                    }
                });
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
        // The mix's file, at the SD card path the process first saw (a test earlier in this JVM may
        // have had another).
        Field json = Mixhelper.class.getDeclaredField("longJsonPath");
        json.setAccessible(true);
        String mix = new String(Files.readAllBytes(new File((String) json.get(null)).toPath()), "UTF-8");
        assertTrue(mix.contains("\"Hello\""));
        assertTrue(Color.blue(bottom) > 200 && Color.red(bottom) < 60);
    }

    /**
     * From a fresh install, the bundled note template opens with its text slots; a tap on the
     * title slot opens its editor, and the text typed there is in the saved picture (its ink
     * spreads over the slot, where the two-character default would not).
     */
    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void textTypedInATemplatesTextSlotIsInTheSavedPicture() throws Exception {
        MainActivity activity = start(tmp, 0xff0000, 0x0000ff);
        PuzzlesPage page = openInEditor(activity, "15983", 2);
        LongPuzzlesView view = ((LongPage) field(page, "basePage")).puzzlesFrame.puzzleView;
        assertEquals(2, view.getPuzzleDatas().get(0).mTemplateInfo.mTemplate.textInfos.size());
        tap(view, 0, 0.5f, 0.075f);
        assertEquals(View.VISIBLE, ((View) field(page, "textEditLayout")).getVisibility());
        Object editor = field(page, "textEditText");
        ((EditText) field(editor, "inputEdit")).setText("HELLO WORLD HELLO");
        ((View) field(editor, "saveButton")).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("HELLO WORLD HELLO", view.getPuzzleDatas().get(0).mTemplateInfo.mTemplate.textInfos.get(0).saveStr);

        Bitmap saved = save(activity, page);
        int left = saved.getWidth(), right = 0;
        for (int x = 0; x < saved.getWidth(); x++) {
            for (int y = (int) (saved.getHeight() * 0.02f); y < saved.getHeight() * 0.13f; y++) {
                int c = saved.getPixel(x, y);
                if (Color.red(c) > 180 && Color.green(c) < 150 && Color.blue(c) < 90) {   // the slot's orange
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
        }
        assertTrue(left + ".." + right, right - left > saved.getWidth() * 0.4f);
    }

    /** The bundled watermark template opens with its watermark, which the saved picture carries. */
    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void aTemplatesWatermarkIsInTheSavedPicture() throws Exception {
        MainActivity activity = start(tmp, 0xff0000, 0x0000ff);
        PuzzlesPage page = openInEditor(activity, "15819", 2);
        LongPuzzlesView view = ((LongPage) field(page, "basePage")).puzzlesFrame.puzzleView;
        assertNotNull(view.getPuzzleDatas().get(0).mTemplateInfo.mPolygonWaterInfo);

        Bitmap saved = save(activity, page);
        // The watermark's rect is 1000,1850,400,120 of the 1536x2048 template.
        int mark = saved.getPixel((int) (saved.getWidth() * 1200f / 1536), (int) (saved.getHeight() * 1910f / 2048));
        Bitmap art = BitmapFactory.decodeResource(activity.getResources(), R.drawable.puzzle_water_mark_horizontal);
        int expected = art.getPixel(art.getWidth() / 2, art.getHeight() / 2);
        assertTrue(Integer.toHexString(mark), Math.abs(Color.red(mark) - Color.red(expected)) < 8
                && Math.abs(Color.green(mark) - Color.green(expected)) < 8 && Math.abs(Color.blue(mark) - Color.blue(expected)) < 8);
    }

    /**
     * The bundled long collage takes a segment from its sub-template (one photo, 3:2) on the add
     * button, and the remove button, once confirmed, takes the last segment off again.
     */
    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void aLongCollageTakesASegmentAndGivesItUp() throws Exception {
        MainActivity activity = start(tmp, 0xff0000, 0x0000ff);
        PuzzlesPage page = openInEditor(activity, "100002", 2);
        LongPuzzlesFrame frame = ((LongPage) field(page, "basePage")).puzzlesFrame;
        List<PuzzleData> segments = frame.puzzleView.getPuzzleDatas();
        assertEquals(1, segments.size());
        frame.addButton.performClick();
        assertTrue(PhoneHost.runUntil(() -> segments.size() == 2, 10));
        TemplateInfo added = segments.get(1).mTemplateInfo;
        assertEquals(1, added.mPolygonImageInfos.length);
        assertEquals(added.containerRect.width() / 1.5f, added.containerRect.height(), 1f);

        PhoneHost.runUntil(() -> false, 1);
        frame.removeButton.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (View v : all((View) activity.getOverlayPage())) {
            if (v instanceof TextView && "确定".contentEquals(((TextView) v).getText())) {
                ((ViewGroup) v.getParent()).getChildAt(0).performClick();   // the button under its label
            }
        }
        assertTrue(PhoneHost.runUntil(() -> segments.size() == 1, 10));
    }

    /**
     * A fresh install with the given photos in DCIM/Camera, started past its welcome page.
     */
    public static MainActivity start(TemporaryFolder tmp, int... colours) throws Exception {
        File pictures = tmp.newFolder("pictures");
        for (int i = 0; i < colours.length; i++) {
            BufferedImage img = new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new java.awt.Color(colours[i]));
            g.fillRect(0, 0, 300, 400);
            ImageIO.write(img, "png", new File(pictures, "p" + i + ".png"));
        }
        PhoneHost.beforeApp(tmp.newFolder("phone"), pictures, tmp.newFolder("server"));
        PhoneHost.afterApp(RuntimeEnvironment.getApplication());
        ImageStore.clearCache();   // a process's cache, where an earlier test's run left its pictures
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(PhoneHost.runUntil(() -> !(activity.getCurrentPage() instanceof WelcomePage), 60));
        return activity;
    }

    /**
     * Opens a bundled template as its cover or list entry does (the photo picker with it), picks
     * the first photos there and goes on to the editor; returns it once the photos are in.
     */
    public static PuzzlesPage openInEditor(MainActivity activity, String trackingId, int photos) throws Exception {
        assertTrue(PhoneHost.runUntil(() -> TemplatePreviewUtils.findPreviewByTrackingId(false, trackingId) != null, 60));
        activity.showPhotoPicker(TemplatePreviewUtils.findPreviewByTrackingId(false, trackingId), false, null, null, false);
        ImageList list = null;
        for (View v : all((View) activity.getCurrentPage())) {
            if (v instanceof ImageList) list = (ImageList) v;
        }
        // The list fills on a worker thread; photos not yet tapped are tapped as they show.
        ImageList picker = list;
        List<View> tapped = new ArrayList<>();
        PhoneHost.runUntil(() -> {
            for (View v : all((View) activity.getCurrentPage())) {
                if (picked(picker) < photos && v.getClass().getName().endsWith("ImagePage$ThumbItem")
                        && v.getVisibility() == View.VISIBLE && !tapped.contains(v)) {
                    tapped.add(v);
                    v.performClick();
                }
            }
            return picked(picker) >= photos;
        }, 30);
        assertEquals("photos tapped: " + tapped.size(), photos, picked(list));
        ((View) field(list, "nextLayout")).performClick();
        assertTrue(PhoneHost.runUntil(() -> activity.getCurrentPage() instanceof PuzzlesPage, 10));
        PuzzlesPage page = (PuzzlesPage) activity.getCurrentPage();
        LongPuzzlesView view = ((LongPage) field(page, "basePage")).puzzlesFrame.puzzleView;
        assertTrue(PhoneHost.runUntil(() -> !view.getPuzzleDatas().isEmpty()
                && view.getPuzzleDatas().get(0).mTemplateInfo.mPolygonImageInfos[photos - 1].mainBitmap != null, 30));
        while (activity.getCurrentPage() != page) {
            activity.onBackPressed();   // the first-use tips page
        }
        return page;
    }

    private static int picked(ImageList list) {
        return list.getSelImgs() == null ? 0 : list.getSelImgs().length;
    }

    /** A tap at a point of the template (fractions of its frame). */
    public static void tap(LongPuzzlesView view, int segment, float fx, float fy) {
        TemplateInfo t = view.getPuzzleDatas().get(segment).mTemplateInfo;
        float x = t.containerRect.left + fx * t.containerRect.width();
        float y = t.containerRect.top + t.getOffsetHeight() + fy * t.containerRect.height();
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The save button's local save, through the mix service; returns the picture saved. */
    public static Bitmap save(MainActivity activity, PuzzlesPage page) throws Exception {
        // The mix service runs in its own process on a phone; here the bind hands over its binder.
        final Application app = activity.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MixService.class),
                new IMixService.Stub() {
                    @Override
                    public void startMix(int type, String path) throws RemoteException {
                        Intent bound;
                        do {
                            bound = shadowOf(app).getNextStartedService();
                        } while (!bound.getComponent().getClassName().equals(MixService.class.getName()));
                        MixService service = Robolectric.buildService(MixService.class, bound).create().get();
                        IMixService.Stub.asInterface(service.onBind(bound)).startMix(type, path);
                    }
                });
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        List<String> before = Arrays.asList(camera.list() == null ? new String[0] : camera.list());
        page.findViewById(101).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((View) field(activity.peekOverlayPage(), "localSaveLayout")).performClick();
        assertTrue(PhoneHost.runUntil(() -> activity.getCurrentPage() instanceof SavePage, 60));
        for (File f : camera.listFiles()) {
            if (!before.contains(f.getName())) return BitmapFactory.decodeFile(f.getPath());
        }
        throw new AssertionError("nothing saved");
    }

    static List<View> all(View v) {
        List<View> out = new ArrayList<>();
        out.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(all(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    public static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
