package cn.garmevio.business.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Picture;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import cn.garmevio.business.home.BusinessPage;
import cn.garmevio.business.intro.RecomPage;
import cn.garmevio.jane.JobPhone;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.pageMain.MainPageV2;
import cn.garmevio.pgles.PGLImageView;
import cn.garmevio.pagePhotoPicker.ImageList;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.resource.HomeRes;
import com.example.administrator.horizontallistview.AdapterView;

/** The video campaign, from the app's start, against the replacement server (PhoneHost). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BusinessVideoJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Home's ad of campaign video1002 (downloaded at the first start) opens its landing page; its
     * template, tapped in the carousel, is downloaded under a loading page in the bundled font, the
     * four photos it asks for are picked, and the save makes an mp4 of 640x640 frames, one for
     * each frame of the page's script that has a cover picture but the last, on which the page ends
     * the file.
     */
    @Test
    public void theHomeAdsVideoTemplateMakesAnMp4OfItsFrames() throws Exception {
        for (int i = 0; i < 4; i++) JobPhone.picture(new File(tmp.getRoot(), "pictures"), "p" + i + ".jpg", 0x20 * i, 0xffffff);
        MainActivity activity = JobPhone.start(tmp.getRoot());
        // the first start's intro, to home
        MainPageV2 home = JobPhone.home(activity);
        assertTrue("the home ad AdvJane://?id=video1002", PhoneHost.runUntil(() -> ad(home) >= 0, 30));
        // the home gallery's positions are one ahead of its list
        ((AdapterView<?>) PhoneHost.field(home, "gallery")).performItemClick(null, ad(home) + 1, 0);
        RecomPage landing = (RecomPage) activity.getCurrentPage();
        // the landing's picture fades in when it is drawn
        assertTrue(PhoneHost.runUntil(() -> drawn(activity) && landing.getChildAt(1).getVisibility() == View.VISIBLE, 30));
        landing.getChildAt(1).performClick();
        assertTrue(PhoneHost.runUntil(() -> activity.getCurrentPage() instanceof BusinessPage, 10));

        View gallery = ((ViewGroup) ((BusinessPage) activity.getCurrentPage()).getChildAt(0)).getChildAt(0);
        assertTrue(PhoneHost.runUntil(() -> gallery.getWidth() > 0 && drawn(activity), 10));
        Thread.sleep(1100); // the carousel ignores taps in its first second (wall clock)
        long t = SystemClock.uptimeMillis();
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, gallery.getWidth() / 2f, gallery.getHeight() / 2f, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, gallery.getWidth() / 2f, gallery.getHeight() / 2f, 0));
        assertTrue(String.valueOf(activity.getTopPage()), activity.getTopPage() instanceof BusinessVideoLoadingPage);
        Typeface font = ((TextView) PhoneHost.field(activity.getTopPage(), "percentText")).getTypeface();
        assertTrue(String.valueOf(font), font != null && !font.equals(Typeface.DEFAULT));
        // the template's download, then the picker
        assertTrue(PhoneHost.runUntil(() -> activity.getCurrentPage() instanceof PhotoPickerPage
                && JobPhone.thumbs(activity.getCurrentPage()).size() >= 4, 30));
        List<View> thumbs = JobPhone.thumbs(activity.getCurrentPage());
        for (int i = 0; i < 4; i++) thumbs.get(i).performClick();
        PhoneHost.runUntil(() -> false, 1);
        for (View v : JobPhone.all((View) activity.getCurrentPage())) {
            if (v instanceof ImageList) ((View) PhoneHost.field(v, "nextLayout")).performClick();
        }
        assertTrue(PhoneHost.runUntil(() -> activity.getCurrentPage() instanceof BusinessVideoPage, 20));
        BusinessVideoPage page = (BusinessVideoPage) activity.getCurrentPage();
        assertEquals(4, page.cutPhotoPaths.length);

        ((View) PhoneHost.field(page, "saveLayout")).performClick();
        View saved = (View) PhoneHost.field(page, "savedLayout");
        assertTrue(PhoneHost.runUntil(() -> saved.getVisibility() == View.VISIBLE, 120));
        // the export's end rebuilds the preview once
        PhoneHost.runUntil(() -> false, 1);
        ViewGroup container = (ViewGroup) PhoneHost.field(page, "videoContainer");
        int previews = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof PGLImageView) previews++;
        }
        assertEquals(1, previews);
        int frames = Math.min(page.frameDatas.size(), page.coverImagePaths.size());
        int count = 0;
        try (FileChannelWrapper in = NIOUtils.readableChannel(new File((String) PhoneHost.field(page, "mp4Path")))) {
            FrameGrab grab = FrameGrab.createFrameGrab(in);
            for (Picture p; (p = grab.getNativeFrame()) != null; count++) {
                assertEquals(640, p.getWidth());
                assertEquals(640, p.getHeight());
            }
        }
        assertEquals(frames - 1, count);
    }

    /** The position in home's list of the ad that opens campaign video1002; -1 before it shows. */
    @SuppressWarnings("unchecked")
    private static int ad(MainPageV2 home) {
        try {
            List<HomeRes> list = (List<HomeRes>) PhoneHost.field(home, "homeResList");
            for (int i = 0; list != null && i < list.size(); i++) {
                if (list.get(i).isAd() && "AdvJane://?id=video1002".equals(list.get(i).getOpenUrl())) return i;
            }
            return -1;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Draws the screen, as the phone does each frame (an animation starts when it is drawn). */
    private static boolean drawn(MainActivity activity) {
        View screen = activity.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }
}
