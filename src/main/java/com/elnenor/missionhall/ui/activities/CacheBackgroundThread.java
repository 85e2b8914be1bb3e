/*
 * Loads a bitmap from the file named mission_info_activity in the cache directory of the activity
 * held in the field, off the main thread. When decoding succeeds, it posts a task to the main
 * looper that sets the bitmap as that activity's window background on API 16 and above.
 */
package com.elnenor.missionhall.ui.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

class CacheBackgroundThread extends  Thread{
    MissionInfoActivity activity;

    @Override
    public void run() {
        super.run();
        try {
            final File file = new File(activity.getCacheDir(),"mission_info_activity");
            final String absolutePath = file.getAbsolutePath();
            final Bitmap bitmap = BitmapFactory.decodeFile(absolutePath);
            if(bitmap != null) {
                // Only the main thread may touch views, so the decoded bitmap crosses over through
                // a main-looper Handler.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            activity.getWindow().getDecorView().setBackground(new BitmapDrawable(activity.getResources(),bitmap));
                        }
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
