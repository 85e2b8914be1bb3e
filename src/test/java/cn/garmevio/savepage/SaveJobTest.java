package cn.garmevio.savepage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.jane.JobPhone;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.puzzle.LongPage;
import cn.garmevio.puzzle.LongPuzzlesView;
import cn.garmevio.puzzle.PuzzlesPage;
import cn.garmevio.textPage.TextAddPage;
import cn.garmevio.textPage.WaterAddEditText;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SaveJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The collage saved from the editor; the save page's add-text shows it, and the text typed is in the picture it saves. */
    @Test
    public void savePageAddsTextAndWritesThePicture() throws Exception {
        JobPhone.picture(tmp.newFolder("pictures"), "a.jpg", 0x808080, 0x808080);
        MainActivity activity = JobPhone.start(tmp.getRoot());
        JobPhone.pick(activity, TemplatePreviewUtils.findPreviewByTrackingId(false, "100001"), false, null, null, 1);
        PuzzlesPage editor = (PuzzlesPage) activity.getCurrentPage();
        LongPuzzlesView view = ((LongPage) PhoneHost.field(editor, "basePage")).puzzlesFrame.puzzleView;
        PhoneHost.runUntil(() -> !view.getPuzzleDatas().isEmpty()
                && view.getPuzzleDatas().get(0).mTemplateInfo.mPolygonImageInfos[0].mainBitmap != null, 30);
        while (activity.getTopPage() != editor) activity.onBackPressed();   // the first-use tips page
        editor.findViewById(101).performClick();
        PhoneHost.runUntil(() -> false, 1);
        ((View) PhoneHost.field(activity.peekOverlayPage(), "localSaveLayout")).performClick();
        PhoneHost.runUntil(() -> activity.getCurrentPage() instanceof SavePage, 60);
        String collage = (String) activity.getPageParams(3)[0];

        ((View) PhoneHost.field(activity.getCurrentPage(), "addTextItem")).performClick();
        PhoneHost.runUntil(() -> false, 2);
        TextAddPage text = (TextAddPage) activity.getCurrentPage();
        Bitmap photo = (Bitmap) PhoneHost.field(text, "photoBitmap");
        assertFalse(photo.isRecycled());
        ((View) PhoneHost.field(text, "addTextBtn")).performClick();
        PhoneHost.runUntil(() -> false, 2);
        ((WaterAddEditText) PhoneHost.field(text, "editText")).getEditText().setText("Hello");
        PhoneHost.runUntil(() -> false, 1);
        ((View) PhoneHost.field(text, "saveBtn")).performClick();
        PhoneHost.runUntil(() -> activity.getCurrentPage() instanceof SavePage, 20);

        String saved = (String) activity.getPageParams(3)[0];
        assertNotEquals(collage, saved);
        Bitmap before = BitmapFactory.decodeFile(collage);
        Bitmap after = BitmapFactory.decodeFile(saved);
        int changed = 0;
        for (int y = 0; y < after.getHeight(); y += 4) {
            for (int x = 0; x < after.getWidth(); x += 4) {
                int a = after.getPixel(x, y), b = before.getPixel(x * before.getWidth() / after.getWidth(), y * before.getHeight() / after.getHeight());
                if (Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) > 90) changed++;
            }
        }
        assertTrue("text pixels: " + changed, changed > 20);
    }
}
