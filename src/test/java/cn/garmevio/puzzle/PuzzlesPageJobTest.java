package cn.garmevio.puzzle;

import static cn.garmevio.jane.PhoneHost.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import cn.garmevio.clipImagePage.ClipPage;
import cn.garmevio.jane.JobPhone;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.puzzle.info.TemplateInfo;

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

    /** A photo dragged to the left has moved, not been tapped: on release no photo is selected. */
    @Test
    public void aPhotoDraggedLeftIsNotSelectedOnRelease() throws Exception {
        JobPhone.picture(tmp.newFolder("pictures"), "a.jpg", 0x808080, 0x808080);
        MainActivity activity = JobPhone.start(tmp.getRoot());
        LongPuzzlesView view = JobPhone.view(JobPhone.edit(activity, JobPhone.bundled("100001"), 1));
        TemplateInfo t = view.getPuzzleDatas().get(0).mTemplateInfo;
        float x = t.containerRect.left + t.containerRect.width() / 2f, y = t.containerRect.top + t.containerRect.height() / 4f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i < 4; i++) view.dispatchTouchEvent(MotionEvent.obtain(0, 10 + 10 * i, MotionEvent.ACTION_MOVE, x - 20 * i, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, x - 60, y, 0));
        PhoneHost.runUntil(() -> false, 1);
        assertNull(view.getSelectedImageInfo());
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
