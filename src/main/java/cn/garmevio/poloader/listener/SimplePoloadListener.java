/*
 * Implements all eight PoloadListener callbacks with empty bodies. A subclass overrides only the
 * events it needs, and every other event is dropped.
 */
package cn.garmevio.poloader.listener;

/**
 * PoloadListener 的空实现
 */

public class SimplePoloadListener implements PoloadListener {

    @Override
    public void onStart(long taskId, boolean isResumable, long contentLength, long bytesRead) {

    }

    @Override
    public void onPause(long taskId, String fileName) {

    }

    @Override
    public void onProcess(long taskId, String fileName, double progress) {

    }

    @Override
    public void onDownloadFinish(long taskId, String fileName) {

    }

    @Override
    public void onRebuildStart(long taskId, String fileName) {

    }

    @Override
    public void onRebuildFinish(long taskId, String fileName) {

    }

    @Override
    public void onComplete(long taskId, String fileName, String filePath) {

    }

    /**
     * Error codes sent here are discarded, so a subclass that needs failure reports must override
     * this method.
     */
    @Override
    public void onError(long taskId, String fileName, int errorCode) {

    }

}
