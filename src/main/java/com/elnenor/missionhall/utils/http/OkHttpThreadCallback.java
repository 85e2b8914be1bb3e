/*
 * Receives OkHttp results on OkHttp's thread and forwards them to a ProgressCallback through a
 * Handler. When downloadToFile is set the body is copied to downFile, and onSuccess gets a null
 * Response plus the file's path. Otherwise onSuccess gets the live Response and a null path.
 * Without both a callback and a handler nothing is reported.
 */
package com.elnenor.missionhall.utils.http;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Description：在子线程接收结果，通过 handler 回调进度回调<br>
 */
public final class OkHttpThreadCallback implements Callback {

    /**
     * 是否将下载的文件写入
     */
    private boolean downloadToFile;//是否开启指定文件下载
    private OkHttpUICallback.ProgressCallback progressCallback;
    private Handler handler;
    /**
     * 写入的路径
     */
    private File downFile;

    @Override
    public void onFailure(final Call call, final IOException e) {
        // Both must be non-null for a report; otherwise the failure is dropped.
        if (progressCallback != null && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressCallback.onError(call, e);
                }
            });
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (downloadToFile) {
            //需要保存到文件
            writeToFile(call, response);
        } else {
            //直接返回结果
            notifySuccess(call, response);
            // When nobody will receive the Response it is closed here; otherwise the receiver must
            // close it.
            if (progressCallback == null || handler == null) {
                response.close();
            }
        }
    }


    private void writeToFile(Call call, Response response) throws IOException {
        // A download without a target file fails before the body is read.
        if (downFile == null) {
            throw new NullPointerException("downFile == null");
        }
        // Copies in 2048-byte chunks, so memory use stays the same however large the file is.
        byte[] buffer = new byte[2048];
        InputStream is = response.body().byteStream();
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(downFile);
            int len;
            while ((len = is.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, len);
            }
            fileOutputStream.flush();
        } finally {
            // The nested finally closes the file even if closing the input stream throws.
            try {
                if (is != null) {
                    is.close();
                }
            } finally {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            }
        }
        // 写入完成后回调指定文件的路径
        notifySuccess(call, null);
    }


    /**
     * After a file download response is null and path is the file's absolute path; otherwise path
     * is null.
     */
    private void notifySuccess(final Call call, final Response response) {
        //通知主线程进行更新ui
        if (progressCallback != null && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // downFile is read when the runnable runs on the handler's thread.
                    progressCallback.onSuccess(call, response, downFile == null ? null : downFile.getAbsolutePath());
                }
            });
        }
    }
}
