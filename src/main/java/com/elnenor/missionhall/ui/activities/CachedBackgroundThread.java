package com.elnenor.missionhall.ui.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Decodes the cached background file "mission_hall_activity" from the activity's cache dir off the
 * main thread and sets it as the window background. activity must be set before start(). If the
 * file is missing or can't be decoded, decodeFile returns null and nothing changes.
 */
class CachedBackgroundThread extends Thread {

    HallActivity activity;

    @Override
    public void run() {
        super.run();
        try {
            final File tmpFile = new File(activity.getCacheDir(), "mission_hall_activity");
            final Bitmap bitmap = BitmapFactory.decodeFile(tmpFile.getAbsolutePath());
            if (bitmap != null) {
                // Views may only be touched on the main thread, so the bitmap is handed over
                // through the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // setBackground exists from API 16 on; older devices keep their
                        // background.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            final BitmapDrawable d = new BitmapDrawable(activity.getResources(), bitmap);
                            activity.getWindow().getDecorView().setBackground(d);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
