/*
 * Copies bundled asset and data files to storage and extracts zip archives, renaming files on the
 * way through listener callbacks. The copy listener and unZipTypeListener replace most extensions
 * with ".img". The static unzipFiles overloads walk a directory tree and extract every archive
 * into the directory that holds it. Runnable tasks copy lists of files and report back on the main
 * thread through mainHandler. The static typeMap is set only by the constructor, so the overload
 * without filters needs an instance to have been built first.
 */
package cn.garmevio.resloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jsonBean.FileBundle;
import cn.garmevio.utils.AssertManagerUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.ZipUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 公用的进行文件拷贝 解压的类
 */
public class ResFileLoader {
    /**
     * Bound to the main looper, so finish callbacks posted from worker threads run on the UI
     * thread.
     */
    protected Handler mainHandler = null;
    /**
     * Static and reset by every constructor call; passed as the filter map to decompressZip by the
     * overload without a filters argument.
     */
    protected static HashMap<Integer, Object> typeMap;

    /**
     * Keeps only the text after the last underscore, for example "res_v2_icons" becomes "icons"; a
     * name with no underscore is unchanged.
     */
    private ZipUtils.OnChangeUnZipFileDirListener unZipDirListener = new ZipUtils.OnChangeUnZipFileDirListener() {
        @Override
        public String changeDirName(String dirName) {
            String name = dirName;
            int pos = name.lastIndexOf("_");
            if (pos != -1) {
                name = name.substring((pos + 1), name.length());
                return name;
            }
            return name;
        }
    };

    /**
     * Keeps ".zip" and ".json" names and swaps any other extension for ".img", for example
     * "bg.png" becomes "bg.img" and "README" becomes "README.img".
     */
    private AssertManagerUtils.OnChangeCopyFileTypeListener copyTypeListener = new AssertManagerUtils.OnChangeCopyFileTypeListener() {

        @Override
        public String rename(String fileName) {
            String type = fileName;
            if (!type.endsWith(".zip") && !type.endsWith(".json")) {
                int pos = type.lastIndexOf(".");
                if (pos != -1) {
                    type = type.substring(0, pos) + ".img";
                } else {
                    type = type + ".img";
                }
            }
            return type;
        }
    };

    /**
     * Like the copy listener, but it keeps ".json", ".bak" and ".sub", so "pack.zip" becomes
     * "pack.img". A null name is returned as null.
     */
    public static ZipUtils.OnChangeUnZipFileTypeListener unZipTypeListener = new ZipUtils.OnChangeUnZipFileTypeListener() {
        @Override
        public String changeFileType(String fileName) {
            String type = fileName;
            if (type != null) {
                if (type.endsWith(".json") || type.endsWith(".bak") || type.endsWith(".sub")) {

                } else {
                    int pos = type.lastIndexOf(".");
                    if (pos != -1) {
                        type = type.substring(0, pos) + ".img";
                    } else {
                        type = type + ".img";
                    }
                }
            }
            return type;
        }
    };

    /**
     * Rewrites the shared static typeMap on each call; keys 0 to 6 all map to an empty string.
     */
    public ResFileLoader() {
        mainHandler = new Handler(Looper.getMainLooper());
        typeMap = new HashMap<Integer, Object>();
        typeMap.put(0, "");
        typeMap.put(1, "");
        typeMap.put(2, "");
        typeMap.put(3, "");
        typeMap.put(4, "");
        typeMap.put(5, "");
        typeMap.put(6, "");
    }


    /**
     * 将Asset指定目录下的文件，Copy到SD卡
     */
    public void copyAssetFile(Context context, String dirPath, String filePath) {
        // A dot anywhere in the name means a single file, otherwise a directory, so a directory
        // named "v1.2" would be copied as a file.
        if (filePath.contains(".")) {
            AssertManagerUtils.copyAssetTo(context, dirPath, filePath, copyTypeListener);
        } else {
            AssertManagerUtils.copyAssetDir(context, dirPath, filePath, copyTypeListener);
        }
    }

    /**
     * 把所有的zip文件解压出来，deleteSrc为true时删除zip文件
     */
    public static void unzipFiles(String destPath, boolean deleteSrc, HashMap<Integer, Object> filters, ZipUtils.OnChangeUnZipFileTypeListener fileTypeListener) {
        File dest = new File(destPath);
        // A directory is walked. Any other path is taken to be a zip itself and extracted next to
        // it, into its parent directory.
        if (destPath != null && dest.isDirectory()) {
            // Listed once before extracting, so archives that extraction adds to this directory
            // are not visited in this call.
            File[] files = dest.listFiles();

            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        // Subdirectories use the same filters, listener and deleteSrc as this call.
                        unzipFiles(file.getPath(), deleteSrc, filters, fileTypeListener);
                    }

                    // Extracts into the directory holding the archive, not into a folder of its
                    // own; the fourth argument is always true.
                    if (file.getPath().endsWith(".zip")) {
                        ZipUtils.decompressZip(file.getPath(), destPath, filters, true, fileTypeListener);
                        if (deleteSrc) {
                            // Deletion runs only after decompressZip returns; its boolean result
                            // is ignored.
                            file.delete();
                        }
                    }
                }
            }
        } else {
            ZipUtils.decompressZip(dest.getPath(), dest.getParent(), filters, true, fileTypeListener);
            if (deleteSrc) {
                dest.delete();
            }
        }
    }

    /**
     * 把所有的zip文件解压出来，deleteSrc为true时删除zip文件
     */
    public static void unzipFiles(String destPath, boolean deleteSrc, ZipUtils.OnChangeUnZipFileTypeListener fileTypeListener) {
        File dest = new File(destPath);
        if (destPath != null && dest.isDirectory()) {
            File[] files = dest.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        unzipFiles(file.getPath(), deleteSrc, fileTypeListener);
                    }
                    if (file.getPath().endsWith(".zip")) {
                        ZipUtils.decompressZip(file.getPath(), destPath, typeMap, true, fileTypeListener);
                        if (deleteSrc) {
                            file.delete();
                        }
                    }
                }
            }
        } else {
            ZipUtils.decompressZip(dest.getPath(), dest.getParent(), typeMap, true, fileTypeListener);
            if (deleteSrc) {
                dest.delete();
            }
        }
    }


    /**
     * Called on the main thread once a CopyFileRunnable has handled all its bundles.
     */
    public interface OnCopyFileListener {
        void onFinished();
    }

    /**
     * Handles bundles in list order: index 0 copies from assets, index 1 copies a data file to SD,
     * and any other index is skipped.
     */
    class CopyFileRunnable implements Runnable {
        private Context context;
        private String dirPath;
        private OnCopyFileListener callback;
        private List<FileBundle> bundles;
        ResFileLoader loader;

        @Override
        public void run() {
            for (int i = 0; i < bundles.size(); i++) {
                FileBundle bundle = bundles.get(i);
                String fileName = bundle.fileName;
                if (bundle.index == 0) {
                    File tempFile = new File(fileName);
                    // fileName must start with dirPath, because the prefix is cut by length only.
                    // For example dirPath "res/" and "res/img/" give "img/", then "img", which
                    // copyAssetFile treats as a directory.
                    String filePath = fileName.substring(dirPath.length(), fileName.length());
                    if (filePath.endsWith(File.separator)) {
                        filePath = filePath.substring(0, filePath.length() - 1);
                    }
                    PLog.verbose("ResFileLoader", "FilePath2:" + filePath);
                    loader.copyAssetFile(context, dirPath, filePath);
                } else if (bundle.index == 1) {
                    if (fileName != null) {
                        // The last path segment becomes the file name, for example "a/b/c.json"
                        // gives "c.json"; with no slash the whole name is kept.
                        String temp = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
                        FileUtils.copyDataFileToSD(context, temp, fileName);
                    }
                }
            }

            if (callback != null) {
                // Posted even if a copy failed, as the copy helpers return nothing to check.
                loader.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinished();
                    }
                });

            }
        }
    }


    /**
     * Copies each asset unless a data file with the same name already exists.
     */
    class CopyAssertFile2DataRunnable implements Runnable {
        private Context context;
        private String assetDir;
        private List<String> assetPaths;

        @Override
        public void run() {
            if (assetPaths != null) {
                for (int i = 0; i < assetPaths.size(); i++) {
                    String assetPath = assetPaths.get(i);
                    // Strips assetDir by length, for example "res/" and "res/cfg/a.json" give
                    // "cfg/a.json" and then "a.json".
                    String tempPath = assetPath.substring(assetDir.length(), assetPath.length());
                    String tempPath2 = tempPath.substring(tempPath.lastIndexOf("/") + 1, tempPath.length());
                    boolean onData = false;
                    // Re-read for every asset, so files copied earlier in this loop count as
                    // present.
                    String[] paths = FileUtils.getDataFileNames(context);
                    if (paths != null) {
                        for (String path : paths) {
                            // Compared by name only, so assets with the same name in different
                            // folders count as one file.
                            if (tempPath2.equals(path)) {
                                onData = true;
                                break;
                            }
                        }
                    }
                    if (!onData) {
                        AssertManagerUtils.copyAsset(context, tempPath);
                    }
                }
            }
        }
    }

    /**
     * Copies each listed data file to SD under its last path segment as the name.
     */
    class CopyDataFile2SDRunnable implements Runnable {
        private Context context;
        private List<String> filePaths;

        @Override
        public void run() {
            if (filePaths != null) {
                for (int i = 0; i < filePaths.size(); i++) {
                    String filePath = filePaths.get(i);
                    String temp = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
                    FileUtils.copyDataFileToSD(context, temp, filePath);
                }
            }
        }
    }

}
