/*
 * Receives the package-scoped broadcasts that PoloadService sends for task events and turns each
 * one into a call on a PoloadListener. register builds a filter for the eight event actions,
 * registers a new receiver with the context and returns it so the caller can unregister it later.
 * onReceive reads the task id and file name extras, drops intents without a positive task id, and
 * chooses the callback and its extra values by action. The queue-running broadcast that the
 * service sends is not in this filter, so it never reaches a listener.
 */
package cn.garmevio.poloader.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import cn.garmevio.poloader.listener.PoloadListener;
import cn.garmevio.poloader.listener.PoloadListenerHost;

/**
 * @title 【广播接收器】接收广播回调，并换接到实现 PoloadListener 回调接口的类中
 */

public class PoloadReceiver extends BroadcastReceiver {

    public static PoloadReceiver register(Context context, PoloadListener listener) {
        PoloadReceiver receiver = new PoloadReceiver(listener);

        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.garmevio.poload.service.broadcast_start");
        filter.addAction("cn.garmevio.poload.service.broadcast_pause");
        filter.addAction("cn.garmevio.poload.service.broadcast_process");
        filter.addAction("cn.garmevio.poload.service.broadcast_download_finish");
        filter.addAction("cn.garmevio.poload.service.broadcast_rebuild_start");
        filter.addAction("cn.garmevio.poload.service.broadcast_rebuild_finish");
        filter.addAction("cn.garmevio.poload.service.broadcast_complete");
        filter.addAction("cn.garmevio.poload.service.broadcast_error");

        // From TIRAMISU on, the export flag can be given. RECEIVER_NOT_EXPORTED keeps other apps'
        // broadcasts out, and the service's intents still arrive because they come from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        return receiver;
    }

    private PoloadListenerHost listenerHost;

    public PoloadReceiver() {
        this(null);
    }

    /**
     * A null listener leaves listenerHost null, and onReceive then ignores every intent.
     */
    public PoloadReceiver(PoloadListener listener) {
        if (listener != null) {
            listenerHost = new PoloadListenerHost(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || listenerHost == null) {
            return;
        }

        String action = intent.getAction();

        if (TextUtils.isEmpty(action)) {
            return;
        }

        // The service puts the id as a long, so it is read with getLongExtra. A missing extra, or
        // one of another type, gives 0, and the intent is dropped below.
        long taskId = intent.getLongExtra("cn.garmevio.poload.service.extra_task_id", 0);
        // The file name travels under the extra_task_url key. Start broadcasts carry no file name,
        // so fileName is null for them but unused.
        String fileName = intent.getStringExtra("cn.garmevio.poload.service.extra_task_url");

        if (taskId > 0) { // 任务 Id 非法值不能回调
            // There is no default branch, so an action outside the eight cases is ignored.
            switch (action) {
                case "cn.garmevio.poload.service.broadcast_start":
                    // A missing extra_is_resume arrives as false, and a missing length or byte
                    // count arrives as 0.
                    boolean isAcceptRanges
                            = intent.getBooleanExtra("cn.garmevio.poload.service.extra_is_resume", false);
                    long contentLength
                            = intent.getLongExtra("cn.garmevio.poload.service.extra_content_length", 0);
                    long bytesRead = intent.getLongExtra("cn.garmevio.poload.service.extra_bytes_read", 0);
                    listenerHost.onStart(taskId, isAcceptRanges, contentLength, bytesRead);
                    break;
                case "cn.garmevio.poload.service.broadcast_pause":
                    listenerHost.onPause(taskId, fileName);
                    break;
                case "cn.garmevio.poload.service.broadcast_process":
                    // Progress is read as a double, and a missing extra arrives as 0.
                    double progress
                            = intent.getDoubleExtra("cn.garmevio.poload.service.extra_percent", 0);
                    listenerHost.onProcess(taskId, fileName, progress);
                    break;
                case "cn.garmevio.poload.service.broadcast_download_finish":
                    listenerHost.onDownloadFinish(taskId, fileName);
                    break;
                case "cn.garmevio.poload.service.broadcast_rebuild_start":
                    listenerHost.onRebuildStart(taskId, fileName);
                    break;
                case "cn.garmevio.poload.service.broadcast_rebuild_finish":
                    listenerHost.onRebuildFinish(taskId, fileName);
                    break;
                case "cn.garmevio.poload.service.broadcast_complete":
                    // filePath may be null if the sender left the extra out.
                    String filePath
                            = intent.getStringExtra("cn.garmevio.poload.service.extra_file_path");
                    listenerHost.onComplete(taskId, fileName, filePath);
                    break;
                case "cn.garmevio.poload.service.broadcast_error":
                    // An absent error code arrives as 0.
                    int errorCode
                            = intent.getIntExtra("cn.garmevio.poload.service.extra_error_code", 0);
                    listenerHost.onError(taskId, fileName, errorCode);
                    break;
            }
        }
    }

}
