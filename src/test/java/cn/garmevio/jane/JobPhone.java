package cn.garmevio.jane;

import static cn.garmevio.jane.PhoneHost.field;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.garmevio.IntroPage.FirstPage;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.download.MainAdBusyResource;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.pageMain.MainPageV2;
import cn.garmevio.pagePhotoPicker.ImageList;
import cn.garmevio.pagePhotoPicker.ImageStore;
import cn.garmevio.puzzle.LongPage;
import cn.garmevio.puzzle.LongPuzzlesView;
import cn.garmevio.puzzle.PuzzlesPage;
import cn.garmevio.puzzle.info.TemplateInfo;
import cn.garmevio.savepage.SavePage;
import cn.garmevio.ui.ImageButton;

/**
 * A job test's run on the phone of PhoneHost: the app started from its launcher with the pictures
 * given in its camera, the photo picker opened for a template as the template lists open it, the
 * editor that follows, and its save.
 */
public final class JobPhone {
    private static ActivityController<MainActivity> running;

    private JobPhone() {
    }

    /** A 300x400 JPEG in dir, its top half one colour and its bottom half another (RGB). */
    public static File picture(File dir, String name, int top, int bottom) throws IOException {
        BufferedImage image = new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(new java.awt.Color(top));
        g.fillRect(0, 0, 300, 200);
        g.setColor(new java.awt.Color(bottom));
        g.fillRect(0, 200, 300, 200);
        dir.mkdirs();
        File f = new File(dir, name);
        ImageIO.write(image, "jpg", f);
        return f;
    }

    /** A copy of the replacement server's home in dir, so that a test can change what it serves. */
    public static Path serverHome(File dir) throws IOException {
        Path home = dir.toPath();
        Path given = new File("stubs/localserver").toPath();
        try (Stream<Path> files = Files.walk(given)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                if (Files.isDirectory(f)) Files.createDirectories(home.resolve(given.relativize(f).toString()));
                else Files.copy(f, home.resolve(given.relativize(f).toString()));
            }
        }
        return home;
    }

    /** The app's first start on a fresh phone in dir, whose camera holds the pictures of dir/pictures. */
    public static MainActivity start(File dir) throws Exception {
        ImageStore.clearCache();   // a new process: the picker's lists of an earlier run in this JVM go
        Field ads = MainAdBusyResource.class.getDeclaredField("m_self");   // and so do the home ads it read
        ads.setAccessible(true);
        ads.set(null, null);
        PhoneHost.beforeApp(new File(dir, "phone"), new File(dir, "pictures"), new File(dir, "server"));
        PhoneHost.afterApp(RuntimeEnvironment.getApplication());
        return pastWelcome(launch());
    }

    /** The app sent to the background and its process ended, then started again from its launcher. */
    public static MainActivity restart() throws Exception {
        return pastWelcome(relaunch());
    }

    /** As restart, but the app as its launch leaves it: the welcome page (and a boot-screen ad on it) showing. */
    public static MainActivity relaunch() throws Exception {
        running.pause().stop().destroy();
        return launch();
    }

    /** From the first start's intro to home, as the user goes: swiped to its last picture, whose button is tapped. */
    public static MainPageV2 home(MainActivity main) throws Exception {
        PhoneHost.runUntil(() -> main.getCurrentPage() instanceof FirstPage, 60);
        View intro = (View) main.getCurrentPage();
        ViewPager pager = (ViewPager) all(intro).stream().filter(v -> v instanceof ViewPager).findFirst().get();
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        PhoneHost.runUntil(() -> false, 1);
        all(intro).stream().filter(v -> v instanceof ImageButton).findFirst().get().performClick();
        return (MainPageV2) main.getCurrentPage();
    }

    private static MainActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        running = Robolectric.buildActivity(MainActivity.class, launch).setup();
        return running.get();
    }

    private static MainActivity pastWelcome(MainActivity main) throws InterruptedException {
        PhoneHost.runUntil(() -> !(main.getCurrentPage() instanceof WelcomePage), 60);
        return main;
    }

    /** Opens the picker for the template as a template list does, ticks the newest count pictures and goes on. */
    public static void pick(MainActivity activity, TemplatePreview template, boolean business, String key, String video,
                            int count) throws Exception {
        activity.showPhotoPicker(template, business, key, video, video != null);
        PhoneHost.runUntil(() -> thumbs(activity.getTopPage()).size() >= count, 20);
        List<View> thumbs = thumbs(activity.getTopPage());
        for (int i = 0; i < count; i++) thumbs.get(i).performClick();
        PhoneHost.runUntil(() -> false, 1);
        for (View v : all((View) activity.getCurrentPage())) {
            if (v instanceof ImageList) ((View) field(v, "nextLayout")).performClick();
        }
        PhoneHost.runUntil(() -> false, 2);
    }

    /** A template of the bundled catalogue, once the start has read the catalogue in. */
    public static TemplatePreview bundled(String id) throws InterruptedException {
        PhoneHost.runUntil(() -> TemplatePreviewUtils.findPreviewByTrackingId(false, id) != null, 60);
        return TemplatePreviewUtils.findPreviewByTrackingId(false, id);
    }

    /** The editor opened from the picker on the template and its first count pictures, once they show; its first-use tips closed. */
    public static PuzzlesPage edit(MainActivity activity, TemplatePreview template, int count) throws Exception {
        pick(activity, template, false, null, null, count);
        PhoneHost.runUntil(() -> activity.getCurrentPage() instanceof PuzzlesPage, 30);
        PuzzlesPage page = (PuzzlesPage) activity.getCurrentPage();
        LongPuzzlesView view = view(page);
        PhoneHost.runUntil(() -> !view.getPuzzleDatas().isEmpty()
                && view.getPuzzleDatas().get(0).mTemplateInfo.mPolygonImageInfos[count - 1].mainBitmap != null, 30);
        while (activity.getTopPage() != page) activity.onBackPressed();
        return page;
    }

    public static LongPuzzlesView view(PuzzlesPage page) throws Exception {
        return ((LongPage) field(page, "basePage")).puzzlesFrame.puzzleView;
    }

    /** A tap at a point of the collage's segment, in fractions of the segment's frame. */
    public static void tap(LongPuzzlesView view, int segment, float fx, float fy) throws InterruptedException {
        TemplateInfo t = view.getPuzzleDatas().get(segment).mTemplateInfo;
        float x = t.containerRect.left + fx * t.containerRect.width();
        float y = t.containerRect.top + t.getOffsetHeight() + fy * t.containerRect.height();
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        PhoneHost.runUntil(() -> false, 1);
    }

    /** The editor's save button and its menu's local save: the picture saved. */
    public static Bitmap save(MainActivity activity, PuzzlesPage page) throws Exception {
        page.findViewById(101).performClick();
        PhoneHost.runUntil(() -> false, 1);
        ((View) field(activity.peekOverlayPage(), "localSaveLayout")).performClick();
        PhoneHost.runUntil(() -> activity.getCurrentPage() instanceof SavePage, 60);
        return BitmapFactory.decodeFile((String) activity.getPageParams(3)[0]);
    }

    /** The picture thumbnails a photo picker shows. */
    public static List<View> thumbs(Object picker) {
        List<View> thumbs = new ArrayList<>();
        for (View v : all((View) picker)) {
            if (v.getClass().getName().endsWith("ImagePage$ThumbItem") && v.getVisibility() == View.VISIBLE) thumbs.add(v);
        }
        return thumbs;
    }

    public static List<View> all(View v) {
        List<View> out = new ArrayList<>();
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
