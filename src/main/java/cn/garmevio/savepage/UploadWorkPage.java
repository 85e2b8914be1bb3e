/*
 * Page that shows progress by swapping an ImageView through a list of frame drawables. UploadTask
 * raises the page's progress counter up to 50, one step every 500 ms on a background thread. It
 * publishes each value to the UI thread, where setCircleProgress picks the matching frame. onClose
 * recycles the page bitmap and cancels the task; the other IPage callbacks do nothing or return
 * false.
 */
package cn.garmevio.savepage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.pageframework.IPage;

public class UploadWorkPage extends RelativeLayout implements IPage {
    private Bitmap bitmap;
    private int progress;
    private int[] frameResIds;
    private ImageView progressImage;
    private UploadTask uploadTask;

    public void setCircleProgress(int progressValue) {
        int max = frameResIds.length;
        // Values at or past the frame count show the last frame; for example, progress 50 with 20
        // frames shows index 19.
        if (progressValue >= max) progressValue = max - 1;
        progressImage.setImageResource(frameResIds[progressValue]);
    }

    @Override
    public boolean handleBack() {
        return false;
    }

    @Override
    public void onRestore() {

    }

    @Override
    public void onClose() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        // cancel(true) interrupts the worker's sleep, and the InterruptedException branch then
        // ends doInBackground.
        if (uploadTask != null) uploadTask.cancel(true);
    }

    @Override
    public boolean onActivityStarted() {
        return false;
    }

    @Override
    public boolean onActivityResumed() {
        return false;
    }

    @Override
    public boolean onActivityPaused() {
        return false;
    }

    @Override
    public boolean onActivityStopped() {
        return false;
    }

    @Override
    public boolean onActivityDestroyed() {
        return false;
    }

    @Override
    public boolean onActivityResult_2(int i, int i1, Intent intent) {
        return false;
    }

    @Override
    public boolean onActivityKeyDown(int i, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int i, KeyEvent keyEvent) {
        return false;
    }

    protected UploadWorkPage() {
        super(null);
    }

    private class UploadTask extends AsyncTask<Void, Integer, Void> {

        /**
         * Alias of the outer page. Only the worker thread writes progress; the UI side receives it
         * through publishProgress.
         */
        UploadWorkPage page = UploadWorkPage.this;

        @Override
        protected Void doInBackground(Void... params) {
            // Up to 50 steps of 500 ms, about 25 seconds when starting from zero.
            while (page.progress < 50) {
                page.progress++;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return null;
                }
                publishProgress(new Integer(page.progress));
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // Runs on the UI thread, so changing the ImageView here is allowed.
            page.setCircleProgress(progress[0]);
        }
    }
}
