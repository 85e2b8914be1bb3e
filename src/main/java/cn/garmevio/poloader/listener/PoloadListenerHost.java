/*
 * Wraps an optional PoloadListener and forwards each of the eight callbacks to it with unchanged
 * arguments. When the listener is null, each call does nothing. PoloadReceiver builds one from the
 * listener it is given and dispatches broadcasts through it.
 */
package cn.garmevio.poloader.listener;

/**
 * 下载任务监听工具类
 */

public class PoloadListenerHost {

    /**
     * Null is accepted here. The field is set only in the constructor, so a host built with null
     * never forwards anything.
     */
    private PoloadListener listener;

    public PoloadListenerHost(PoloadListener listener) {
        this.listener = listener;
    }

    public void onStart(long taskId, boolean isResumable, long contentLength, long bytesRead) {
        if (listener != null) {
            listener.onStart(taskId, isResumable, contentLength, bytesRead);
        }
    }

    public void onPause(long taskId, String fileName) {
        if (listener != null) {
            listener.onPause(taskId, fileName);
        }
    }

    public void onProcess(long taskId, String fileName, double progress) {
        if (listener != null) {
            listener.onProcess(taskId, fileName, progress);
        }
    }

    public void onDownloadFinish(long taskId, String fileName) {
        if (listener != null) {
            listener.onDownloadFinish(taskId, fileName);
        }
    }

    public void onRebuildStart(long taskId, String fileName) {
        if (listener != null) {
            listener.onRebuildStart(taskId, fileName);
        }
    }

    public void onRebuildFinish(long taskId, String fileName) {
        if (listener != null) {
            listener.onRebuildFinish(taskId, fileName);
        }
    }

    public void onComplete(long taskId, String fileName, String filePath) {
        if (listener != null) {
            listener.onComplete(taskId, fileName, filePath);
        }
    }

    public void onError(long taskId, String fileName, int errorCode) {
        if (listener != null) {
            listener.onError(taskId, fileName, errorCode);
        }
    }

}
