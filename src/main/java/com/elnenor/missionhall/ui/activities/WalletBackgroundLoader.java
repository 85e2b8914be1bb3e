/*
 * Thread that decodes the cached image named "mission_wallet_activity" in the activity's cache
 * directory and, when a bitmap results, posts to the main looper to set it as the window
 * background. activity must be set before start().
 */
package com.elnenor.missionhall.ui.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

class WalletBackgroundLoader extends Thread {

    WalletActivity activity;

    @Override
    public void run() {
        super.run();

        try {
            File file = new File(activity.getCacheDir(), "mission_wallet_activity");
            // A null from decodeFile, for a missing or unreadable file, skips the post.
            final Bitmap bitmap =  BitmapFactory.decodeFile(file.getAbsolutePath());
            if(bitmap != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // setBackground needs API 16 or later.
                        if(Build.VERSION.SDK_INT >= 16) {
                            activity.getWindow().getDecorView().setBackground(
                                    new BitmapDrawable(activity.getResources(), bitmap));
                        }
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
