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

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dblib.GsonUtils;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.jsonParse.ParseJsonUtils;
import cn.garmevio.puzzle.info.PolygonImageInfo;
import cn.garmevio.puzzleMix.service.IMixService;
import cn.garmevio.puzzleMix.service.MixService;
import cn.garmevio.savepage.SavePage;
import cn.garmevio.textPage.WaterAddEditText;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzlesPageJobTest {
    /**
     * Two photos from the SD card open in the bundled two-frame template, each in its frame; the
     * grey effect goes on the top one; an added text takes what is typed; the save button renders
     * the collage through the mix service and the save page follows.
     */
    @Test
    public void photosOpenInTheTemplateAndTheCollageIsSaved() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);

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
        String mix = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
                "PocoJane/appdata/DraftBox/puzzle_temp.json").toPath()), "UTF-8");
        assertTrue(mix.contains("\"Hello\""));
        assertTrue(Color.blue(bottom) > 200 && Color.red(bottom) < 60);
    }

    static Object field(Object o, String name) throws Exception {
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
