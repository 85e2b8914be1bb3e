/*
 * Progress listener for the image loader that ignores every update it receives.
 */
package cn.garmevio.business.share;

import android.view.View;

import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

class NoOpProgressListener implements ImageLoadingProgressListener {
    @Override
    public void onProgressUpdate(String imageUri, View view, int current, int total) {}
}
