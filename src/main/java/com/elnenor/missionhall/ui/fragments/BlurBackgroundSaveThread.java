/*
 * Writes a bitmap as a JPEG into the activity's cache directory on its own thread, naming the file
 * after the fragment's class so each page type keeps one file. Both fields must be set before
 * start(); run() needs the fragment attached to reach its activity, and any failure is only
 * printed.
 */
package com.elnenor.missionhall.ui.fragments;

import android.graphics.Bitmap;

import com.elnenor.missionhall.utils.common.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class BlurBackgroundSaveThread extends Thread {
    Bitmap bitmap; //需要保存的bitmap
    HallBaseFragment fragment;  //该bitmap对应的fragment

    @Override
    public void run() {
        super.run();
        FileOutputStream blurOs = null;
        try {
            String gaussbgname = "com.elnenor.missionhall/wallet/fragmet/"
                    + "gaussbg/"
                    + fragment.getClass().getSimpleName();
            File gaussbgfile = new File(fragment.getActivity().getCacheDir(), gaussbgname);
            gaussbgfile.getParentFile().mkdirs();
            // createNewFile returns false for an existing file; the stream opened next truncates
            // it, so the newest capture replaces the old one.
            gaussbgfile.createNewFile();
            blurOs = new FileOutputStream(gaussbgfile);
            if (bitmap != null) {
                boolean compress = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, blurOs);
                Logger.log("compress", "run: gaussbgname = " + gaussbgfile.getAbsolutePath() + "; compress = " + compress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the file even when compress or the path setup throws.
            if (blurOs != null) {
                try {
                    blurOs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
