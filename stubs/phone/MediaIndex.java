// Stands in for the phone's media index (MediaStore's provider, authority "media"), which Robolectric
// lacks: it answers from the picture files on the SD card as they are now, with the columns asked,
// newest first unless an order is given. The host registers it for MediaStore.AUTHORITY.
package phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaIndex extends ContentProvider {
    private final Map<String, Long> ids = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Every picture on the SD card (folders with .nomedia left out, as the phone's scanner does). */
    private synchronized List<File> pictures() {
        List<File> found = new ArrayList<>();
        scan(Environment.getExternalStorageDirectory(), found);
        found.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File f : found) {
            if (!ids.containsKey(f.getPath())) ids.put(f.getPath(), (long) ids.size() + 1);
        }
        return found;
    }

    private static void scan(File dir, List<File> found) {
        File[] files = dir.listFiles();
        if (files == null || new File(dir, ".nomedia").exists()) return;
        for (File f : files) {
            String name = f.getName().toLowerCase(Locale.ROOT);
            if (f.isDirectory() && !name.startsWith(".")) {
                scan(f, found);
            } else if (f.isFile() && f.length() > 0 && name.matches(".*\\.(jpe?g|png|gif|webp|bmp)")) {
                found.add(f);
            }
        }
    }

    private Object column(String name, File f) {
        switch (name) {
            case MediaStore.Images.Media._ID:
                return ids.get(f.getPath());
            case MediaStore.Images.Media.DATA:
                return f.getPath();
            case MediaStore.Images.Media.BUCKET_DISPLAY_NAME:
                return f.getParentFile().getName();
            case MediaStore.Images.Media.BUCKET_ID:
                return f.getParent().toLowerCase(Locale.ROOT).hashCode();
            case MediaStore.Images.Media.DISPLAY_NAME:
            case MediaStore.Images.Media.TITLE:
                return f.getName();
            case MediaStore.Images.Media.SIZE:
                return f.length();
            case MediaStore.Images.Media.DATE_MODIFIED:
            case MediaStore.Images.Media.DATE_ADDED:
                return f.lastModified() / 1000;
            case MediaStore.Images.Media.DATE_TAKEN:
                return f.lastModified();
            case MediaStore.Images.Media.MIME_TYPE:
                String n = f.getName().toLowerCase(Locale.ROOT);
                return "image/" + (n.endsWith("png") ? "png" : n.endsWith("gif") ? "gif" : n.endsWith("webp") ? "webp" : n.endsWith("bmp") ? "bmp" : "jpeg");
            case MediaStore.Images.Media.ORIENTATION:
                try {
                    switch (new ExifInterface(f.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
                        case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                        case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                        case ExifInterface.ORIENTATION_ROTATE_270: return 270;
                        default: return 0;
                    }
                } catch (Exception e) {
                    return 0;
                }
            default:
                return null;
        }
    }

    /** Pictures that a selection of the form "column=?" (or none) takes. */
    private List<File> select(Uri uri, String selection, String[] args) {
        List<File> all = pictures();
        List<File> chosen = new ArrayList<>();
        // The media index makes no thumbnails: thumbnail queries find none.
        if (uri.getPath().contains("thumbnails")) return chosen;
        String id = uri.getPathSegments().size() > 3 ? uri.getLastPathSegment() : null;
        for (File f : all) {
            if (id != null && !id.equals(String.valueOf(ids.get(f.getPath())))) continue;
            if (selection != null && selection.matches("\\s*\\w+\\s*=\\s*\\?\\s*") && args != null && args.length == 1
                    && !args[0].equals(String.valueOf(column(selection.replaceAll("[\\s=?]", ""), f)))) continue;
            chosen.add(f);
        }
        return chosen;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        if (projection == null) {
            projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.MIME_TYPE};
        }
        List<File> files = select(uri, selection, args);
        if (order != null && order.trim().toLowerCase(Locale.ROOT).endsWith("asc")) {
            Collections.reverse(files);
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (File f : files) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < row.length; i++) {
                row[i] = column(projection[i], f);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /** Deleting a row deletes its picture, as the phone's index does. */
    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int n = 0;
        for (File f : select(uri, selection, args)) {
            if (f.delete()) n++;
        }
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
