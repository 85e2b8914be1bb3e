package com.elnenor.missionhall.utils.qr;

import android.graphics.Bitmap;

/**
 * 二维码图片的缩放
 */
public class QRCodeUtil {

    /**
     * Scales the bitmap to size x size pixels; null gives null.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int size) {
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, size, size, true);
    }
}
