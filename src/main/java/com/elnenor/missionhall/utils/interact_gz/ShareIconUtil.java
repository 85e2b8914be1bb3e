package com.elnenor.missionhall.utils.interact_gz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.elnenor.missionhall.utils.common.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a mission's share icon to the file the host's share listener reads
 * (PocoJane/appdata/missionHall/shareIcon.png on external storage).
 */
public class ShareIconUtil {

    private static File getShareIconFile() {
        return new File(Environment.getExternalStorageDirectory(), "PocoJane/appdata/missionHall/shareIcon.png");
    }

    /**
     * Runs on a worker thread; the icon is stored as PNG, replacing the previous one. Failures
     * are logged and leave the previous file.
     */
    public static void downloadShareIcon(Context context, final String iconUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(iconUrl).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    InputStream in = connection.getInputStream();
                    Bitmap icon = BitmapFactory.decodeStream(in);
                    in.close();
                    if (icon == null) {
                        Logger.e("ShareIconUtil", "not a picture: " + iconUrl);
                        return;
                    }
                    File file = getShareIconFile();
                    file.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        icon.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } finally {
                        out.close();
                    }
                } catch (Exception e) {
                    Logger.e("ShareIconUtil", "download failed: " + e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
