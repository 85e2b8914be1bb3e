package com.elnenor.missionhall.utils.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * 毛玻璃背景用的图片处理
 */
public class ImageUtils {

    /**
     * Scales the bitmap to width x height; with recycle set, the source is recycled once a new
     * bitmap has been made from it.
     */
    public static Bitmap scaleBitmap(Bitmap src, int width, int height, boolean recycle) {
        if (src == null) {
            return null;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(src, Math.max(1, width), Math.max(1, height), true);
        if (recycle && scaled != src && !src.isRecycled()) {
            src.recycle();
        }
        return scaled;
    }

    /**
     * Dims the blurred picture with a 20% black layer, so the page drawn over it stays readable.
     */
    public static Bitmap processBitmap(Bitmap src) {
        if (src == null) {
            return null;
        }
        Bitmap out = src.isMutable() && src.getConfig() == Bitmap.Config.ARGB_8888 ? src
                : src.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(out).drawColor(0x33000000);
        return out;
    }
}
