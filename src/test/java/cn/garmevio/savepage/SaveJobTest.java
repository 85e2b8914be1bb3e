package cn.garmevio.savepage;

import static cn.garmevio.jane.PhoneHost.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import cn.garmevio.jane.JobPhone;
import cn.garmevio.jane.MainActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SaveJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The editor's save: a JPEG of the collage in the camera folder, handed to the media scanner, shown by the save page's viewer. */
    @Test
    public void theCollageIsSavedAsAJpegInTheCameraFolderAndShownInTheViewer() throws Exception {
        JobPhone.picture(tmp.newFolder("pictures"), "a.jpg", 0x00c000, 0x00c000);
        MainActivity activity = JobPhone.start(tmp.getRoot());
        Bitmap collage = JobPhone.save(activity, JobPhone.edit(activity, JobPhone.bundled("100001"), 1));
        int middle = collage.getPixel(collage.getWidth() / 2, collage.getHeight() / 2);
        assertTrue(Integer.toHexString(middle), Color.green(middle) > 150 && Color.red(middle) < 60);

        String path = (String) activity.getPageParams(3)[0];
        File saved = new File(path);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").getAbsoluteFile(), saved.getParentFile().getAbsoluteFile());
        assertTrue(saved.getName().endsWith(".jpg"));
        assertArrayEquals(new byte[]{(byte) 0xff, (byte) 0xd8}, Arrays.copyOf(Files.readAllBytes(saved.toPath()), 2));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));

        ((View) field(activity.getCurrentPage(), "photoView")).performClick();
        Object viewer = field(activity.getTopPage(), "preview");
        assertEquals(path, field(viewer, "source"));
        Bitmap shown = (Bitmap) field(field(viewer, "shape"), "bmp");
        int seen = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        assertTrue(Integer.toHexString(seen), Color.green(seen) > 150 && Color.red(seen) < 60);
    }
}
