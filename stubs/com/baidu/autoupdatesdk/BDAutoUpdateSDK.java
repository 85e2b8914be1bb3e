// Stand-in for Baidu auto-update (com.baidu.autoupdatesdk), which no registry serves. Every check
// answers (posted) that no update exists, so there is never anything to download or install.
package com.baidu.autoupdatesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class BDAutoUpdateSDK {
    private BDAutoUpdateSDK() {
    }

    /** Checks quietly and installs nothing, since no update exists. */
    public static void silenceUpdateAction(Context context) {
    }

    public static void cpUpdateCheck(Context context, final CPCheckUpdateCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCheckUpdateCallback(null, null);
            }
        });
    }

    /** There is no update to fetch: the download fails at once. */
    public static void cpUpdateDownload(Context context, AppUpdateInfo info, CPUpdateDownloadCallback callback) {
        callback.onFail(new IllegalStateException("no update to download"), "no update");
    }

    /** There is no downloaded update: nothing is installed. */
    public static void cpUpdateInstall(Context context, String apkPath) {
    }
}
