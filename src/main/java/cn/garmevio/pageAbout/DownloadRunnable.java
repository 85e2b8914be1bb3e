/*
 * Downloads a file through the owner page on the current thread, then posts to the main looper to
 * dismiss and clear the owner's progress dialog and either run onSuccess or show a short failure
 * toast. The owner must be set; onSuccess runs only after a successful download.
 */
package cn.garmevio.pageAbout;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

class DownloadRunnable implements Runnable {
    String url;
    String path;
    IEPage owner;
    Runnable onSuccess;

    @Override
    public void run() {
        //下载图片
        final boolean downloaded = owner.downloadFile(url, path);
        //更新页面
        Handler handler = new Handler(Looper.getMainLooper());
        // Dialog and toast work is posted to the main looper because the download step blocks on
        // network I/O and is expected to run off the UI thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (owner.progressDialog != null) {
                    owner.progressDialog.dismiss();
                    owner.progressDialog = null;
                }
                if (downloaded) {
                    onSuccess.run();
                } else {
                    Toast.makeText(owner.getContext(), "图片分享失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
