/*
 * Reads and copies files packaged in the app's assets. Single files can go to a given directory,
 * to private internal storage or under the external storage root, and whole asset folders can be
 * copied recursively; text and bitmaps can also be read into memory. Failures are logged or
 * printed and show up as a false or null result rather than an exception. An
 * OnChangeCopyFileTypeListener, where accepted, chooses the written file name.
 */
package cn.garmevio.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import cn.garmevio.apiManage.utils.log.PLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssertManagerUtils {
    public static boolean copyAssetTo(Context context, String dstDir, String fileName, OnChangeCopyFileTypeListener callBack) {
        boolean isOk = false;
        // Ensures a trailing separator, so dstDir "/data/x" and fileName "a.png" give
        // "/data/x/a.png".
        if (dstDir != null && !dstDir.endsWith("/")) {
            dstDir = dstDir + "/";
        }
        AssetManager assetManager = context.getAssets();
        try {
            InputStream inputStream = assetManager.open(fileName);
            String savePath = dstDir;
            // The listener receives the whole asset path, which may contain folders, and its
            // return value replaces that path in the target.
            if(callBack != null) {
                savePath += callBack.rename(fileName);
            } else {
                savePath += fileName;
            }
            // Whether the copy succeeded is whatever FileUtils.writeStreamToFile reports.
            isOk = FileUtils.writeStreamToFile(inputStream, savePath);
        } catch (IOException e) {
            PLog.tag("AssertEx").e("IOException" + e);
        }
        return isOk;
    }

    /**
     * 把assets中指定路径的文件复制到应用内部存储目录
     *
     * @return 是否成功
     */
    public static boolean copyAsset(Context context, String oldPath) {
        // Same as copyAssetToInternal with no renaming, so the file keeps its asset base name.
        return copyAssetToInternal(context, oldPath, null);
    }

    /**
     * Maps an asset name to the name it is saved under.
     */
    public static interface OnChangeCopyFileTypeListener{
        String rename(String sourcePath);
    }

    public static boolean copyAssetToInternal(Context context, String oldPath,  OnChangeCopyFileTypeListener rename) {
        if (oldPath == null) {
            return false;
        }

        String filename = oldPath;
        // Only the part after the last "/" names the internal file, so "fonts/a.ttf" is saved as
        // "a.ttf". The listener sees this base name, not the full path.
        final int i = oldPath.lastIndexOf("/");

        if (i != -1) {
            filename = oldPath.substring(i + 1, oldPath.length());
        }
        if (filename == null) {
            return false;
        }

        if(rename != null) {
            filename = rename.rename(filename);
        }
        AssetManager assetManager = context.getAssets();

        try {
            // The copy goes ahead only while external storage is mounted and the stream's
            // available() count is below FileUtils.getSdcardAvailableSize(). Otherwise the stream
            // is closed and false is returned.
            InputStream inputStream = assetManager.open(oldPath);

            //可以保存
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) &&
                    inputStream.available() < FileUtils.getSdcardAvailableSize()) {
                // Writes into the app's private files directory with MODE_PRIVATE, replacing any
                // file of that name, in 2 KB chunks.
                FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
                BufferedInputStream bfis = new BufferedInputStream(inputStream);
                BufferedOutputStream bfos = new BufferedOutputStream(fos);
                byte[] buf = new byte[2048];
                int count = 0;
                while((count = bfis.read(buf)) != -1) {
                    bfos.write(buf, 0, count);
                }
                bfos.flush();
                if (bfis != null) {
                    // Closing the buffered streams also closes the asset stream and file stream
                    // beneath them.
                    bfis.close();
                }

                if (bfos != null) {
                    bfos.close();
                }
                return true;
            }
            inputStream.close();

        } catch (FileNotFoundException e) {
            PLog.tag("AssertEx").e("FileNotFoundException" + e);
        } catch (IOException e) {
            PLog.tag("AssertEx").e("IOException" + e);
        }

        return false;

    }

    /**
     * Walks the asset tree below suppath, where "" is the root, and skips the images, sounds and
     * webkit entries at the root. A name without a dot is treated as a folder and walked, and
     * files are passed to copyAssetTo with their full asset path under savePath. A failing or null
     * listing returns quietly.
     */
    public static void copyAssetDir(Context context, String savePath, String suppath, OnChangeCopyFileTypeListener callBack) {

        String[] allFiles = null;
        String root = suppath; //用来保存要进行扫描的文件夹路径

        AssetManager am = context.getAssets();

        try {
            allFiles = am.list(root); //获取根目录下的所有文件和文件夹（文件夹也当做一个文件）
            if(allFiles == null) {
                return;
            }
        } catch (IOException e) {
            return;
        }

        for (String file : allFiles) {
            //遍历这些文件和文件夹

            //当扫描根目录时，过滤父目录images, sounds, webkit
            if(root.length() == 0 && (file.equals("images") || file.equals("sounds") || file.equals("webkit"))) {
                continue;
            }

            //是文件夹
            if(!file.contains("."))
            {
                if (root.length() == 0) {
                    copyAssetDir(context, savePath, file, callBack);
                } else {
                    copyAssetDir(context, savePath, root + File.separator + file, callBack);
                }
            }

            //是文件
            if(root.length() == 0) {
                copyAssetTo(context, savePath, file, callBack);
            } else {
                // Without a listener the sub-path is kept, so "a/b.png" is written to savePath +
                // "/a/b.png".
                copyAssetTo(context, savePath, root + File.separator + file, callBack);
                PLog.tag("ResFileLoader").d("FilePath11:" + root + File.separator + file);
            }
        }
    }

    /**
     * Joins lines with no separator, so "a\nb" reads as "ab". On an IOException the text read so
     * far is returned.
     */
    public static String readStream(InputStream is) {
        StringBuilder sb = new StringBuilder();
        String line;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            if (br != null) {
                br.close();
            }
        } catch (IOException e) {
            PLog.tag("FileEro").e("IOException inputStream2String" + e);
        }
        return sb.toString();
    }

    public static String readAssetText(Context context, String path) {
        // Returns null for a null context, a null or empty path, or an asset that cannot be
        // opened.
        if(context == null || path == null || path.isEmpty()) {
            return null;
        }

        AssetManager assetManager = context.getAssets();
        String result = null;
        try {
            InputStream stream = assetManager.open(path);
            result = readStreamText(stream);
        } catch (IOException e) {
            PLog.tag("AssertEx").e("IOException" + e);
        }
        return result;
    }

    /**
     * 读取 InputStream 中文本
     */
    public static String readStreamText(InputStream is) {
        // Unlike readStream, any exception here gives null instead of partial text; lines are
        // still joined without separators.
        if (is == null) {
            return null;
        }

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuffer buffer = new StringBuffer("");
            String str = new String("");
            while ((str = reader.readLine()) != null) {
                buffer.append(str);
            }
            reader.close();
            return buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 加载assets文件夹里的图片
     */
    public static Bitmap loadAssetBitmap(Context context, String url) {
        // Returns null when the asset cannot be opened or BitmapFactory cannot decode it.
        InputStream is;
        AssetManager am = context.getResources().getAssets();
        Bitmap bmp = null;
        try {
            is = am.open(url);
            bmp = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * 读取assets中的文本
     */
    public static String readAssetString(Context context, String path) {

        AssetManager assetManager = context.getAssets();
        InputStream stream = null;
        String result = null;

        try {
            // Returns null when the asset cannot be opened; otherwise it returns readStream's
            // text, which may be empty.
            stream = assetManager.open(path);
            if (stream == null) {
                return result;
            }
            result = AssertManagerUtils.readStream(stream);
        } catch (IOException e) {
            PLog.tag("AssertEx").e("IOException" + e);
        }
        return result;
    }

    /**
     * 检测assets中是否缺少指定文件
     */
    public static boolean isMissingAsset(Context context, String path) {
        AssetManager assetManager = context.getAssets();
        try {
            // Opening the asset is the test: any IOException counts as missing, and a found file
            // is closed at once.
            InputStream inputStream = assetManager.open(path);
            inputStream.close();
            PLog.tag("AssertEx").e("file");
        } catch (IOException e) {
            PLog.tag("AssertEx").e("IOException" + e);
            return true;
        }
        return false;
    }

    public static boolean hasAssetDir(Context context, String dir) {
        AssetManager assetManager = context.getAssets();
        try {
            // True only for a non-empty listing, so an empty or absent folder gives false.
            String[] list = assetManager.list(dir);
            if(list != null && list.length > 0) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 将指定assets中的文件拷贝到sd卡
     */
    public static boolean copyAssetToSdcard(Context context, String dstPath, String fileName) {
        // Null paths give false without touching the assets.
        boolean isOk = false;
        if (dstPath == null || fileName == null) {
            return isOk;
        }

        AssetManager assetManager = context.getAssets();
        try {
            InputStream inputStream = assetManager.open(fileName);
            // dstPath is relative to the external storage root, so "app/a.png" is written to that
            // root plus "/app/a.png".
            isOk = FileUtils.writeStreamToFile(inputStream, Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + dstPath);
        } catch (IOException e) {
            PLog.tag("AssertEx").e("IOException" + e);
        }

        return isOk;
    }
}
