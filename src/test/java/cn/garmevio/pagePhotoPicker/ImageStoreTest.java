package cn.garmevio.pagePhotoPicker;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageStoreTest {
    /** The device's media index: one row per picture, oldest first. */
    public static class MediaIndex extends ContentProvider {
        public static final ArrayList<Object[]> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            // The picker also asks for thumbnails; there are none.
            if (!uri.getPath().contains("thumbnails")) {
                for (Object[] row : rows) {
                    c.addRow(row);
                }
            }
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static void picture(String album, String name, long modifiedSeconds, int id) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), album);
        dir.mkdirs();
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        out.close();
        String folder = album.substring(album.lastIndexOf('/') + 1);
        // DATA, BUCKET_DISPLAY_NAME, DATE_MODIFIED, ORIENTATION, SIZE, _ID, DATE_TAKEN, DATE_ADDED
        MediaIndex.rows.add(new Object[]{f.getPath(), folder, modifiedSeconds, 0, f.length(), id, 0, 0});
    }

    @Test
    public void picturesAreListedNewestFirstAndByAlbum() throws Exception {
        Robolectric.setupContentProvider(MediaIndex.class, MediaStore.AUTHORITY);
        picture("DCIM/Camera", "a.jpg", 1000000000L, 1);
        picture("Pictures/Trips", "c.png", 1300000000L, 2);
        picture("DCIM/Camera", "b.jpg", 1600000000L, 3);
        ImageStore.clearCache();

        ArrayList<ImageStore.ImageInfo> images = ImageStore.loadImages(RuntimeEnvironment.getApplication());
        assertEquals(3, images.size());
        assertEquals(3, images.get(0).imageId);
        assertEquals(1, images.get(2).imageId);

        ArrayList<ImageStore.ImageInfo> camera = ImageStore.getFolderImages(RuntimeEnvironment.getApplication(), "Camera");
        assertEquals(2, camera.size());
        assertEquals(2, ImageStore.getFolders(RuntimeEnvironment.getApplication()).size());
    }
}
