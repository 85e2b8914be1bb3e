package cn.garmevio.textPage;

import static cn.garmevio.jane.PhoneHost.field;
import static org.junit.Assert.assertEquals;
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

import cn.garmevio.ImageBrowserPage.ImageBrowserPage;
import cn.garmevio.jane.JobPhone;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.savepage.SavePage;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SaveTextJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Text added on the save page: back on the save page, its viewer shows the picture with the text. */
    @Test
    public void theSavePageViewerShowsThePictureWithTheAddedText() throws Exception {
        JobPhone.picture(tmp.newFolder("pictures"), "a.jpg", 0x808080, 0x808080);
        MainActivity activity = JobPhone.start(tmp.getRoot());
        JobPhone.save(activity, JobPhone.edit(activity, JobPhone.bundled("100001"), 1));
        String collage = (String) activity.getPageParams(3)[0];

        ((View) field(activity.getCurrentPage(), "addTextItem")).performClick();
        PhoneHost.runUntil(() -> false, 2);
        TextAddPage text = (TextAddPage) activity.getCurrentPage();
        ((View) field(text, "addTextBtn")).performClick();
        PhoneHost.runUntil(() -> false, 2);
        ((WaterAddEditText) field(text, "editText")).getEditText().setText("Hello");
        PhoneHost.runUntil(() -> false, 1);
        ((View) field(text, "saveBtn")).performClick();
        PhoneHost.runUntil(() -> activity.getCurrentPage() instanceof SavePage, 20);

        ((View) field(activity.getCurrentPage(), "photoView")).performClick();
        Object viewer = field(activity.getTopPage(), "preview");
        assertEquals(field(text, "savedPath"), field(viewer, "source"));
        Bitmap shown = (Bitmap) field(field(viewer, "shape"), "bmp");
        Bitmap before = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(collage), shown.getWidth(), shown.getHeight(), false);
        int changed = 0;
        for (int y = 0; y < shown.getHeight(); y += 4) {
            for (int x = 0; x < shown.getWidth(); x += 4) {
                int a = shown.getPixel(x, y), b = before.getPixel(x, y);
                if (Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) > 90) changed++;
            }
        }
        assertTrue("text pixels: " + changed, changed > 20);
    }
}
