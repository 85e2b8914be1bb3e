package com.elnenor.missionhall.ui.activities;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes bitmap as a PNG into the activity's cache dir under fileName on a background thread.
 * bitmap and activity must be set before start(), and a null fileName writes nothing. The name
 * "mission_hall_activity" gives the file CachedBackgroundThread reads.
 */
class SaveBitmapThread extends Thread {
    Bitmap bitmap;
    HallBaseActivity activity;
    String fileName;

    @Override
    public void run() {
        super.run();
        if (fileName != null) {
            File file = new File(activity.getCacheDir(), fileName);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                // PNG is lossless, so the quality value 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                // The stream is closed in finally, so the file handle is released even if compress
                // throws.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
