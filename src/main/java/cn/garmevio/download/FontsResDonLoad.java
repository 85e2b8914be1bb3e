/*
 * Fetches the file named by the first res_arr entry of a TemplatePreview into the preview's style
 * JSON directory. The file is first written as the name plus "tmp" and then renamed into place.
 * The static download does this synchronously through DownloadUtils. Constructing an instance
 * starts a DownloadRes AsyncTask that streams the file itself over HttpURLConnection and reports
 * start, progress and outcome to a DownCallback. Every success ends in onDownloadFinished, which
 * points the entry's info at the local copy, clears needDown and the preview's loader reference,
 * and saves the preview through TemplatePreviewUtils; failures that reach markNeedDown flag the
 * preview for another try.
 */
package cn.garmevio.download;

import android.os.AsyncTask;
import android.os.Handler;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dao.res_arr;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.utils.DownloadUtils;
import cn.garmevio.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class FontsResDonLoad {


    /**
     * Not passed to onSuccess, which gets each task's own path. It holds the local path last written by
     * onDownloadFinished, and it is shared by every instance.
     */
    private static String TAG = "FontsResDonLoad";
    public TemplatePreview preview = null;
    private DownCallback callback = null;
    /**
     * new Handler() binds to the Looper of the constructing thread, so an instance must be created
     * on a thread that has one, such as the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Cleared to null at the start of onDownloadFinished and reassigned only when the preview has
     * a first res_arr entry.
     */
    private static String filePath;
    public DownloadRes mDownloadRes = null;

    /**
     * The download starts as soon as the object exists, so the callback passed here is the one
     * that receives onStart. AsyncTask.execute has to be called from the main thread, which makes
     * that a requirement for this constructor too.
     */
    public FontsResDonLoad(TemplatePreview preview, DownCallback downCallback) {
        this.preview = preview;
        this.callback = downCallback;
        mDownloadRes = new DownloadRes();// 下载--开启线程
        mDownloadRes.execute(preview);
    }

    /**
     * Each AsyncTask callback reads this field when it fires, so a listener swapped in
     * mid-download receives the later progress and result events.
     */
    public void setCallback(DownCallback downCallback) {
        callback = downCallback;
    }

    /**
     * 下载网络资源
     *
     * @return 下载是否成功
     */
    public static boolean download(final TemplatePreview templatePreview) {
        // Every missing piece returns false without touching the preview; only a failed transfer
        // reaches markNeedDown.
        if (templatePreview != null) {
            List<res_arr> list = templatePreview.getRes_arr();
            if (list != null && list.size() > 0) {
                String info = list.get(0).getInfo();
                if (info != null) {
                    String file_name = info.substring(info.lastIndexOf("/") + 1, info.length());// 文件名
                    if (info != null && templatePreview.getStyleJsonPath() != null&&file_name!=null) {
                        // The style path is joined with no separator, so it has to end with one.
                        // For example, "/sd/fonts/" plus "a.ttf" gives "/sd/fonts/a.ttf".
                        String filePath = templatePreview.getStyleJsonPath() + file_name;//下载目地地址
                        // 清理之前下载残留的临时文件
                        boolean j = FileUtils.isFileExists(filePath + "tmp");
                        if (j) {
                            boolean delete = new File(filePath + "tmp").delete();
                            PLog.verbose(TAG, "id --> " + templatePreview.getFile_tracking_id() + "下载之前删除可能存在的临时文件  filePath+ tmp--》" + filePath + "tmp  res --> " + delete);
                        }
                        // 下载
                        boolean downloadRes = DownloadUtils.downloadFile(info, templatePreview.getStyleJsonPath(), file_name + "tmp",
                                "http://res.example", 4);
                        // The file is fetched under the "tmp" name, and onDownloadFinished renames
                        // it using the path without the suffix.
                        if (downloadRes) { // 下载成功
                            onDownloadFinished(templatePreview, filePath);
                            return true;
                        } else {// 下载失败
                            markNeedDown(templatePreview);
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    PLog.tag("font").d("info==null ");
                    return false;
                }
            } else {
                PLog.tag("font").d("templatePreview.res_arr == null || templatePreview.res_arr.size() <= 0 ");
                return false;
            }
        } else {
            PLog.tag("font").d("templatePreview == null  ");
            return false;
        }

    }

    /**
     * 下载完成
     * 操作 清空临时变量，修改资源路径 更新数据
     */
    public static void onDownloadFinished(final TemplatePreview finishedTemplatePreview, String filePath) {
        // 清空变量
        FontsResDonLoad.filePath = null;
        // The rename result is only logged; the record is updated even if the rename failed.
        boolean result = FileUtils.renameFile(filePath + "tmp", filePath);
        PLog.verbose(TAG, "id --> " + finishedTemplatePreview.getFile_tracking_id() + "重名名结果result--->" + result);
        TemplatePreview templatePreview = finishedTemplatePreview;
        if (templatePreview != null) {
            List<res_arr> list = templatePreview.getRes_arr();// 提取res_arr
            res_arr res_arr = null;
            if (list != null && list.size() > 0) {
                res_arr = list.get(0);
            }
            if (res_arr != null) {
                String info = res_arr.getInfo();
                // info still holds the URL at this point, so the same file name as the download is
                // derived. It is then replaced by the local path.
                String file_name = info.substring(info.lastIndexOf("/") + 1, info.length());
                res_arr.setInfo(FontsResDonLoad.filePath = templatePreview.getStyleJsonPath() + file_name);
                templatePreview.setNeedDown(false); // 下载完成
                // Drops the preview's reference to its loader so a later request can create a new
                // one.
                templatePreview.mFontsResDonLoad = null;
                // 更新数据库 templatePreview
                TemplatePreviewUtils.update(templatePreview);
            }
        }
    }

    /**
     * 标记需要重新下载
     */
    public static void markNeedDown(TemplatePreview templatePreview) {
        // Only flags the preview in memory; unlike onDownloadFinished, nothing is written to the
        // database here.
        templatePreview.setNeedDown(true);
        templatePreview.mFontsResDonLoad = null;
    }

    public interface DownCallback {
        void onStart();

        void onProgress(int progress);

        void onSuccess(String file_path);

        void onFail();
    }


    /**
     * Inner class, so it reads the enclosing instance's callback and preview. doInBackground runs
     * on a worker thread, while the pre-execute, progress and post-execute hooks run on the main
     * thread.
     */
    public class DownloadRes extends AsyncTask<TemplatePreview, Integer, Boolean> {

        private String resultPath;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (callback != null) {
                callback.onStart();
            }
        }

        @Override
        protected Boolean doInBackground(TemplatePreview... params) {
            return downloadPreview(params);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            handleResult(aBoolean);
        }

        /**
         * 下载网络资源
         *
         * @return 下载是否成功
         */
        protected Boolean downloadPreview(TemplatePreview... templatePreview) {
            // Only the first argument is used; the constructor always passes exactly one.
            TemplatePreview temp = templatePreview[0];
            if (temp != null) {
                List<res_arr> res_arrList = temp.getRes_arr();// 拿到资源数组
                if (res_arrList != null && res_arrList.size() > 0) {
                    String urlStr = res_arrList.get(0).getInfo();
                    if (urlStr != null) {
                        String file_name = urlStr.substring(urlStr.lastIndexOf("/") + 1, urlStr.length());// 文件名
                        String filePath = temp.getStyleJsonPath() + file_name;//下载目地地址

                        // 清理之前下载残留的临时文件
                        boolean j = FileUtils.isFileExists(filePath + "tmp");
                        if (j) {
                            boolean file = FileUtils.deleteFile(filePath + "tmp");
                            // When started by the constructor, temp and the outer preview are the
                            // same object, so the log id matches.
                            PLog.verbose(TAG, "id --> " + preview.getFile_tracking_id() + "下载之前删除可能存在的临时文件  filePath+ tmp--》" + filePath + "tmp  res --> " + file);
                        }

                        if (urlStr != null && filePath != null) {
                            File fileTmp = new File(filePath + "tmp");
                            if (!fileTmp.exists()) {
                                try {
                                    // If the parent directory is missing and cannot be made, this
                                    // returns false without calling markNeedDown.
                                    if (fileTmp.getParentFile().exists() || fileTmp.getParentFile().mkdirs()) {
                                        boolean newFile = fileTmp.createNewFile();
                                        if (!newFile) {
                                            return false;
                                        }
                                    } else {
                                        return false;
                                    }
                                } catch (IOException e) {
                                    // A failure to create the file is only printed, and the HTTP
                                    // request still goes ahead.
                                    e.printStackTrace();
                                }
                                HttpURLConnection httpURLConnection = null;
                                try {
                                    // A file that was just created has length 0, so the body is
                                    // written unless the server reports a length of exactly 0.
                                    long downloadLength = fileTmp.length();// 已经下载好的临时文件长度
                                    httpURLConnection = (HttpURLConnection) new URL(urlStr).openConnection();
                                    httpURLConnection.setRequestMethod("GET");// 取得资源文件
                                    httpURLConnection.setConnectTimeout(40 * 1000);// 设置网络连接超时的时间为40秒
                                    httpURLConnection.setReadTimeout(90 * 1000);// 设置网络读取超时的时间为90秒
                                    httpURLConnection.setDoInput(true);
                                    httpURLConnection.connect();
                                    int responseCode = httpURLConnection.getResponseCode();
                                    // Any other status code skips to markNeedDown and returns
                                    // false.
                                    if (responseCode == 200) {
                                        int contentLength = httpURLConnection.getContentLength();
                                        if (downloadLength != contentLength) {// 本地不完整
                                            InputStream inputStream = httpURLConnection.getInputStream();
                                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                            byte[] buffer = new byte[10240];
                                            int len;
                                            int downloadSize = 0;
                                            FileOutputStream fos = new FileOutputStream(filePath + "tmp");
                                            try {
                                                while ((len = inputStream.read(buffer, 0, 10240)) != -1) {// -1表示读完了
                                                    downloadSize += len;
                                                    if (contentLength > 0) {
                                                        // Integer percent of the reported size, for example
                                                        // 10240 of 50000 bytes gives 20. No progress is sent
                                                        // when the length is unknown (-1).
                                                        int progress = (int) (downloadSize / (float) contentLength * 100);// 已经下载字节数*100/总字节数
                                                        publishProgress(progress);
                                                    }
                                                    fos.write(buffer, 0, len);
                                                }
                                            } finally {
                                                fos.close();
                                                bos.close();
                                                inputStream.close();
                                            }
                                        }
                                        // Stored for handleResult, which runs later on the main
                                        // thread and passes it to onSuccess.
                                        resultPath = filePath;
                                        onDownloadFinished(preview, filePath);
                                        return true;
                                    }
                                } catch (Exception e) {
                                    PLog.verbose(TAG, "id --> " + FontsResDonLoad.this.preview.getFile_tracking_id() + "Exception e");
                                    e.printStackTrace();
                                    PLog.print(e.getMessage());
                                } finally {
                                    if (httpURLConnection != null) {
                                        httpURLConnection.disconnect();
                                    }
                                }

                            } else {
                                // Reached only when the leftover temp file could not be removed
                                // above. It falls through and reports failure.
                                PLog.print("文件已存在知己返回表 下载成功");
                            }
                            // Reached on a non-200 response, on an exception, or when the temp
                            // file was still present.
                            markNeedDown(FontsResDonLoad.this.preview);
                            return false;
                        }
                    }
                }
                return false;
            }
            return false;
        }

        protected void updateProgress(Integer... values) {
            super.onProgressUpdate(values);
            if (callback != null) {
                // Only the first value is used; publishProgress is always called with a single
                // percent.
                callback.onProgress(values[0]);
                PLog.verbose(TAG, "id --> " + FontsResDonLoad.this.preview.getFile_tracking_id() + "mDownCallback.downloading( " + values[0] + "); ");
            }
        }

        protected void handleResult(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (callback != null) {
                if (aBoolean) {
                    callback.onSuccess(resultPath);
                } else {
                    callback.onFail();
                    PLog.verbose(TAG, "id --> " + preview.getFile_tracking_id() + " mDownCallback.fail()");
                }
            }
            // After one result the task reports nothing more, even if setCallback is called again.
            callback = null;
        }
    }

}
