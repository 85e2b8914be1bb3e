/*
 * Checks a remote service for an app update and shows VersionUpDialog at most once per pop
 * version. Progress is kept in the static status, which is shared by all instances. checkUpdate is
 * the entry point: it does nothing in states 2, 3 and 5; in state 4 it reads cached JSON from a
 * file and shows it; in state 1 it deletes the cache and sends a request. The dialog is shown only
 * when the main page id is 0 and a context exists. Otherwise the info is written to the file and
 * the state becomes 4, so a later checkUpdate can show it.
 */
package cn.garmevio.versionUp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.garmevio.api.listener.ReqListener;
import cn.garmevio.api.req.appupdate.AppUpdateInfo;
import cn.garmevio.api.req.appupdate.AppUpdateReq;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.Utils;

import com.google.gson.Gson;

import retrofit2.Call;

/**
 * 版本升级管理
 */

public class VersionUpManager {

    /**状态*/
    public static int status = 1; //1:默认 2:获取版本信息失败 3:可以展示dialog; 4:从文件读取数据到dialog 5:版本更新过，或者不需要版本更新
    private final int stateDefault = 1;
    private final int stateRequestFailed = 2;
    private final int stateInfoReceived = 3;
    private final int stateCached = 4;

    private AppUpdateInfo updateInfo = null;
    /**
     * Cache file on external storage. It holds the JSON of the last info that could not be shown.
     */
    private String versionFilePath = Utils.getSdcardPath() + "/PocoJane/appdata/VersionUp/version.json";
    private Handler handler = new Handler(Looper.getMainLooper());
    private Context context;

    public VersionUpManager() {
    }

    public VersionUpManager(Context context) {
        this.context = context;
    }

    /**
     * 查询完成后的状态
     * stateCached : 缓存update info到sdcard
     * stateInfoReceived : 弹出更新dialog
     */
    public void checkUpdate() {

        if (status == 5 || status == stateRequestFailed || status == stateInfoReceived) {
            return;
        }

        if (status == stateCached) {
            // 之前缓存到sdcard的update info，可以去读sdcard，弹出dialog

            if (FileUtils.isFileExists(versionFilePath)) {
                String jsonStr = FileUtils.readFile(versionFilePath);
                updateInfo = new Gson().fromJson(jsonStr, AppUpdateInfo.class);
                // Only updateType 1 is shown from the cache. For example, a cached type-2 info
                // read here resets status to 1, and the code below then deletes the file and
                // requests again.
                if (updateInfo != null && updateInfo.getUpdateType() == 1) {
                    // 弹出更新dialog
                    showUpdateDialog();
                    return;
                } else {
                    // 没读到update info
                    // 或者updateType不是1，重置状态
                    status = stateDefault;
                }
            } else {
                status = stateDefault;
            }
        }

        if (status == stateDefault) {
            // The old cache is deleted before requesting, so the file can only hold info from the
            // newest response.
            if (FileUtils.isFileExists(versionFilePath)) {
                FileUtils.deleteFile(versionFilePath);
            }

            // Error, sign error, failure and exception return to 1, so the next check retries. A
            // parameter error sets 2, which stops all later checks.
            AppUpdateReq.requestUpdateInfo(new ReqListener<AppUpdateInfo>() {
                @Override
                public void onError() { // 错误
                    status = stateDefault;
                }

                @Override
                public void onParamError() { // 参数错误
                    status = stateRequestFailed;
                }

                @Override
                public void onSignError() {

                    status = stateDefault;
                }

                @Override
                public void onSuccess(final AppUpdateInfo info) { // 版本更新
                    if (info != null) {
                        // The new thread only posts to the main-thread handler, so status and
                        // updateInfo are always written on the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 主线程调用
                                        if (info != null) {
                                            status = stateInfoReceived;
                                            updateInfo = info;
                                            // Types 1 and 2 lead to the dialog. Any other type
                                            // marks the check as done (5).
                                            if (updateInfo.getUpdateType() == 1 || updateInfo.getUpdateType() == 2) {
                                                showUpdateDialog();
                                            } else {
                                                status = 5;
                                            }
                                        } else {
                                            status = stateDefault;
                                        }
                                    }
                                });
                            }
                        }).start();
                    } else {
                        status = stateDefault;
                    }
                }

                @Override
                public void onFailure(int i, String s) { // 请求失败
                    status = stateDefault;
                }

                @Override
                public void onException(Call call, Throwable throwable) { // 异常
                    status = stateDefault;
                }
            });
        }
    }

    /**
     * When popVersion is empty or equals the one saved in Configure, the dialog is skipped and
     * status becomes 5. Saving popVersion after showing keeps the same version from popping up
     * again.
     */
    private void showUpdateDialog() {
        if (updateInfo != null) {
            if (!TextUtils.isEmpty(updateInfo.getPopVersion()) && !updateInfo.getPopVersion().equals(Configure.getPopUp())) {
                // The dialog shows only while the current page is 0. Otherwise the info is written
                // to the file as state 4, to be shown on a later check. (The page id is compared;
                // getCurrentPage gives the page itself.)
                if (MainActivity.instance.getCurrentPageId() == 0) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (context != null) {
                                VersionUpDialog dialog = new VersionUpDialog(context, updateInfo);
                                dialog.show();

                                status = 5;
                                Configure.setPopUp(updateInfo.getPopVersion());
                                Configure.saveConfig(context);
                            } else {
                                cacheUpdateInfo();
                            }
                        }
                    });
                } else {
                    cacheUpdateInfo();
                }
            } else {
                status = 5;
            }
        } else {
            status = stateDefault;
        }
    }

    /**
     * On a successful write, status becomes 4 so the next checkUpdate reads the file. On a failed
     * write it goes back to 1, which requests again.
     */
    private void cacheUpdateInfo() {
        // 缓存或者更新缓存json save to sdcard
        String jsonStr = new Gson().toJson(updateInfo);
        boolean result = FileUtils.writeFile(jsonStr, versionFilePath, true);
        if (result) {
            status = stateCached;
        } else {
            status = stateDefault;
        }
    }
}
