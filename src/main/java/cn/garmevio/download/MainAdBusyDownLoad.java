/*
 * Keeps one downloader per process that refreshes the ad configuration on a background Thread. A
 * DownloaderRunnable loads the local bundle, fetches the network bundle and, when the two differ,
 * hands the network bundle to downloadAds. downloadAds builds a MutilDownLoadTask with one
 * sub-task per ad image and resumes it through MutilDownloader with the shared downloadCallback.
 * On success, finalizeDownload rebuilds the bundle with local image paths, saves it and marks it
 * pending. On failure the worker is restarted up to twice. startDownload decides whether a new
 * worker starts, and in forced mode it stops the current one.
 */
package cn.garmevio.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.garmevio.EventBusEvent.HomeResEvent;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Configure;
import cn.garmevio.http.download.DownLoadTask;
import cn.garmevio.http.download.MultiHttpCallBack;
import cn.garmevio.http.download.MutilDownLoadTask;
import cn.garmevio.http.download.MutilDownloader;
import cn.garmevio.jsonBean.AdData;
import cn.garmevio.jsonBean.MainAdBundle;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * A process-wide singleton that fetches the ad config on a worker thread and downloads the images
 * into "PocoJane/appdata/Adv_tmp/". On success the bundle is pending, and home's next load
 * (MainAdBusyResource.swapNetBundleToLocal) puts that directory in place of "Adv/".
 */
public class MainAdBusyDownLoad {
    public Thread thread = null;
    private DownloaderRunnable worker;
    private Context context;
    private static MainAdBusyDownLoad instance;
    public String requestUrl = null;

    public static MainAdBusyDownLoad getInstance() {
        if (instance == null) {
            synchronized (MainAdBusyDownLoad.class) {
                if (instance == null) {
                    instance = new MainAdBusyDownLoad();
                }
            }
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void startDownload(boolean bForce) {
        // Reset on every external call; retries from onFailure call startWorker directly, so the
        // count keeps growing across them.
        retryCount = 0;
        if (bForce) {
            if (thread == null) {
                startWorker();
                PLog.print("第一次下载");
            } else {
                if (worker != null && worker.running) {
                    {
                        // requestUrl is set early in run, so the bundle looked up here is the one
                        // the running worker requested.
                        MainAdBundle pendingConfigsBundle = MainAdBusyResource.getInstance().loadNetBundle(requestUrl);
                        if (pendingConfigsBundle != null && pendingConfigsBundle.downloadTask != null) {
                            MutilDownloader.getInstance().pauseMulti(pendingConfigsBundle.downloadTask);
                            // Detaches the paused task from downloadCallback so it can no longer
                            // trigger finalizeDownload or retries.
                            pendingConfigsBundle.downloadTask.callBack = null;

                            PLog.print("停止正在下载");
                        }
                    }
                    // run never checks this flag while working; clearing it only marks the old
                    // worker as finished.
                    worker.setRunning(false);
                }
                if (thread != null && !thread.isInterrupted()) {
                    thread.interrupt();
                    // The reference is dropped so startWorker creates a fresh thread rather than
                    // reusing this one.
                    thread = null;
                    PLog.print("下载线程");
                }
                startWorker();
                PLog.print("强制下载");
            }
        } else {
            if (thread == null) {
                startWorker();
                PLog.print("第一次下载");
            } else {
                // running starts as true when the worker is constructed and becomes false only
                // when run returns, so a worker that has just started still counts as busy.
                if (thread != null && worker != null && !worker.running) {
                    startWorker();
                    PLog.print("下载任务已经完成，重新下载");
                } else {
                    PLog.print("下载任务正在下载");
                }
            }

        }
    }

    public void startWorker() {
        // Without a context nothing starts and the old thread and worker fields stay as they were,
        // so setContext must be called before startDownload.
        if (context != null) {
            worker = new DownloaderRunnable();
            thread = new Thread(worker);
            thread.start();
        }
    }

    public void downloadAds(MainAdBundle bundle) {

        String localAdFilePath = "Adv";
        MutilDownLoadTask multiTask = null;


        // A bundle that already carries a task is resumed as it is instead of being rebuilt.
        if (bundle.downloadTask == null) {
            {
                // With no ads, multiTask stays null and the else branch below writes an empty
                // configuration.
                if (bundle.adMap.size() > 0) {//有要下载的广告
                    multiTask = new MutilDownLoadTask();
                    multiTask.setStatus(4);
                    multiTask.taskId = localAdFilePath + "_tmp";
                    String dir = "";
                    // Image files go into appdata's "Adv_tmp" directory, named after the task id.
                    dir = FileUtils.getSdcardPath() + "PocoJane/appdata/" + multiTask.taskId + File.separator;


                    Iterator<Map.Entry<String, AdData>> it = bundle.adMap.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, AdData> map_entry = it.next();
                        String key = map_entry.getKey();
                        AdData data = map_entry.getValue();
                        // Entries with an empty key, null data or an empty pic are skipped. If all
                        // of them are skipped, a task with no sub-tasks is still attached and
                        // resumed.
                        if (key != null && !key.equals("") && data != null) {
                            String url = data.pic;
                            if (url != null && !url.equals("")) {
                                DownLoadTask mutilTask = new DownLoadTask();
                                mutilTask.setId(key);
                                mutilTask.setDownloadUrl(url);
                                String name = toImageFileName(url);
                                mutilTask.setDownloadFilePath(dir + name);
                                mutilTask.setDownloadState(4);
                                multiTask.tasks.add(mutilTask);
                            }
                        }
                    }
                    bundle.downloadTask = multiTask;
                }
            }
        } else {
            multiTask = bundle.downloadTask;
        }

        if (multiTask != null) {
            // Results arrive in downloadCallback. onSuccess appends the string it receives to the
            // appdata directory before calling finalizeDownload.
            MutilDownloader.getInstance().resumeMulti(multiTask, downloadCallback);
        } else {
            // 没有广告直接覆盖本地的广告配置文件
            String dir = "";
            dir = FileUtils.getSdcardPath() + "PocoJane/appdata/Adv" + "_tmp" + File.separator;
            // Only lastUpdateTime is carried over, so the saved pending bundle lists no ads.
            // Unlike finalizeDownload, no HomeResEvent is posted here.
            MainAdBundle saveBundle = new MainAdBundle();
            saveBundle.lastUpdateTime = bundle.lastUpdateTime;
            MainAdBusyResource.getInstance().saveBundle(dir + "mainad.xml", saveBundle);
            MainAdBusyResource.getInstance().setPendingBundle(saveBundle);
        }
    }

    public String toImageFileName(String src) {
        String ret = null;
        if (src != null) {
            int index = src.lastIndexOf("/");
            if (index != -1) {
                ret = src.substring(index + 1, src.length());
            } else {
                ret = src;
            }
            // Zip and json names keep their extension; any other name has its last extension
            // replaced. For example, "a.jpg?v=2" becomes "a.img" and "c.json" stays as it is. A
            // name with no "." is left unchanged.
            if (!((ret.endsWith(".zip") || ret.endsWith(".json")))) {
                index = ret.lastIndexOf(".");
                if (index != -1) {
                    ret = ret.substring(0, index) + ".img";
                }
            }
        }
        return ret;
    }

    class DownloaderRunnable implements Runnable {
        /**
         * Volatile because the worker thread writes it and startDownload reads it from the
         * caller's thread.
         */
        private volatile boolean running = true;

        public void setRunning(boolean running) {
            this.running = running;
        }

        @Override
        public void run() {
            running = true;
            // In debug mode the fixed version string is sent instead of the installed app's
            // version.
            String version = "88.8.8";
            if (!Configure.isDebugMode()) {
                version = Utils.getAppVersionName(context);
            }
            // Kept in a field so that a forced startDownload can look up the same network bundle
            // and pause its task.
            requestUrl = "http://img.example/mtmpfile/API/ad/get_ads2.php?ctype=android&pos=hp1,hp2,hp3,hp4,hp5,hp6,hp7,hp8,rmb,share&v=" + version;
            MainAdBusyResource.getInstance().loadLocalBundle();
            MainAdBundle localAdBundle = MainAdBusyResource.getInstance().getLocalBundle();

            // Without a network nothing is fetched, and run just marks itself finished.
            if (NetWorkUtils.isNetworkAvailable(context)) {
                MainAdBundle netAdBundle = MainAdBusyResource.getInstance().loadNetBundle(requestUrl);
                if (netAdBundle != null && !TextUtils.isEmpty(netAdBundle.adVersion) && netAdBundle.adVersion.startsWith("http://")) {
                    Log.i("MainAdBusyDownLoad", "run150 :netBundle.adCommonUrl =  " + netAdBundle.adVersion);
                     TongJi.addHttpCount(netAdBundle.adVersion); //计数系统

                }
                if (localAdBundle != null) {// 有本地配置
                    // Downloads only if the network bundle has a lastUpdateTime other than -1 and
                    // either its time or its ad count differs. For example, local 100 with 5 ads
                    // and network 100 with 6 ads downloads, while network 100 with 5 ads does
                    // nothing.
                    if (netAdBundle != null && netAdBundle.lastUpdateTime != -1
                            && (netAdBundle.lastUpdateTime != localAdBundle.lastUpdateTime || netAdBundle.adMap.size() != localAdBundle.adMap.size())
                            ) {
                        // If an earlier run left a bundle pending, the resource's ready flag is
                        // cleared before the new download starts.
                        if (MainAdBusyResource.getInstance().getPendingBundle() != null) {
                            MainAdBusyResource.getInstance().setReady(false);
                        }
                        downloadAds(netAdBundle);
                    }
                } else { // 本地没有配置
                    // With no local copy, any network bundle is downloaded, even one with
                    // lastUpdateTime -1.
                    if (netAdBundle != null) {// 有网络配置
                        if (MainAdBusyResource.getInstance().getPendingBundle() != null) {
                            MainAdBusyResource.getInstance().setReady(false);
                        }
                        downloadAds(netAdBundle);
                    }
                }
            }
            // Marking the worker done lets a non-forced startDownload launch a new one.
            running = false;
        }
    }

    public void finalizeDownload(String dirFile) {
        // 下载完成：更新图片路径，保存配置文件（主页加载时用新目录替换旧目录）
        if (dirFile != null) {
            // tmpDir keeps the download directory, while dirFile becomes the final one. For
            // example, ".../appdata/Adv_tmp" gives ".../Adv_tmp/" and ".../Adv/". replace removes
            // every "_tmp" in the path.
            String tmpDir = dirFile + File.separator;

            if (dirFile.contains("_tmp")) {
                dirFile = dirFile.replace("_tmp", "");
            }

            dirFile = dirFile + File.separator;

            PLog.print("AD download -> filePath=>" + dirFile);
            PLog.print("AD download -> rootPath=>" + tmpDir);

            // Proceeds only if this bundle still carries a download task whose status is 6.
            MainAdBundle pendingAdBundle = MainAdBusyResource.getInstance().getNetBundle();

            if (pendingAdBundle != null && pendingAdBundle.downloadTask != null) {
                if (pendingAdBundle.downloadTask != null && pendingAdBundle.downloadTask.getStatus() == 6) {
                    // 清空网络下载信息 tasks_id tasks
                    pendingAdBundle.downloadTask.tasks.clear();
                    pendingAdBundle.downloadTask.tasksById.clear();
                    // With the task removed, a later downloadAds call on this bundle builds a
                    // fresh task.
                    pendingAdBundle.downloadTask = null;


                    // Only url, adBanner, adShow and pic are copied; any other AdData field keeps
                    // its default.
                    MainAdBundle result = new MainAdBundle();

                    result.lastUpdateTime = pendingAdBundle.lastUpdateTime;
                    HashMap<String, AdData> map = pendingAdBundle.adMap;
                    if (map != null && map.size() > 0) {
                        Iterator<Map.Entry<String, AdData>> it = map.entrySet().iterator();
                        while (it.hasNext()) {
                            AdData tmpData = null;
                            tmpData = new AdData();
                            Map.Entry<String, AdData> map_entry = it.next();
                            String key = map_entry.getKey();
                            AdData data = map_entry.getValue();


                            tmpData.url = data.url;
                            tmpData.adBanner = data.adBanner;
                            tmpData.adShow = data.adShow;
                            String str = data.pic;
                            PLog.print("AD download -> str=>" + str);
                            String name = toImageFileName(str);
                            // Image paths point into the final directory even though the files sit
                            // in the tmp one, so they are valid only after the directory swap. An
                            // empty or null pic is kept as it is.
                            tmpData.pic = TextUtils.isEmpty(str) ? str : dirFile + name;
                            if (str != null && data.pic.indexOf("?") > 0) {
                                String temp = data.pic.substring(data.pic.indexOf("?"), data.pic.length());
                                if (temp != null && !temp.trim().isEmpty()) {
                                    tmpData.pic = tmpData.pic + temp;
                                }
                            }
                            PLog.print("AD download -> data.pic=>" + tmpData.pic);
                            result.adMap.put(key, tmpData);
                        }
                    }

                    // 保存配置数据

                    {
                        // The configuration is saved beside the images in the tmp directory, and
                        // subscribers to HomeResEvent are notified.
                        MainAdBusyResource.getInstance().saveBundle(tmpDir + "mainad.xml", result);
                        MainAdBusyResource.getInstance().setPendingBundle(result);
                        EventBus.getDefault().post(new HomeResEvent("广告"));
                    }
                }
            }
        }
    }

    /**
     * Shared by every download, because a single downloadCallback instance serves them all.
     */
    private int retryCount = 0;
    private MultiHttpCallBack downloadCallback = new MultiHttpCallBack() {
        @Override
        public void onProgress(long current, long total) {
            super.onProgress(current, total);
        }


        @Override
        public void onSuccess(String str) {
            //下载成功，保存新的配置，删除老的数据
            String dirFile = FileUtils.getSdcardPath() + "PocoJane/appdata/" + str;
            PLog.print("AD download -> dirFile=>" + dirFile);
            finalizeDownload(dirFile);
            // A success clears the count, so a later failure again gets the full number of
            // retries.
            retryCount = 0;
            super.onSuccess(str);
        }

        @Override
        public void onFailure(String s, int taskCount, int flag) {
            retryCount = retryCount + 1;
            // The first and second failures each start a new worker; the third and any later
            // failures do not.
            if ((retryCount) < 3) {
                startWorker();
                PLog.print("repeat download -> 重复第" + retryCount + "次下载");
            }

            //下载失败
            {
                MainAdBundle pendingAdBundle = MainAdBusyResource.getInstance().getNetBundle();
                if (pendingAdBundle != null) {
                    // The callback is detached only while the task status is 6; otherwise the task
                    // keeps reporting to this object.
                    if (pendingAdBundle.downloadTask != null && pendingAdBundle.downloadTask.getStatus() == 6) {
                        pendingAdBundle.downloadTask.callBack = null;
                    }
                }
            }
            super.onFailure(s, taskCount, flag);
        }

    };
}
