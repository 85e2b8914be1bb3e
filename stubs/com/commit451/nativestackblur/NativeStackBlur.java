// Stand-in for NativeStackBlur (com.commit451.nativestackblur), whose native library no registry
// serves here. It blurs in Java: three passes of a box blur (horizontal, then vertical) over the
// bitmap's pixels, which comes close to a Gaussian blur of the given radius.
package com.commit451.nativestackblur;

import android.graphics.Bitmap;

public final class NativeStackBlur {
    private static final int PASSES = 3;

    private NativeStackBlur() {
    }

    /** Returns a blurred copy of the bitmap; the original is left as it was. */
    public static Bitmap process(Bitmap original, int radius) {
        Bitmap blurred = original.copy(Bitmap.Config.ARGB_8888, true);
        int width = blurred.getWidth();
        int height = blurred.getHeight();
        int r = Math.max(1, radius / PASSES);
        if (width == 0 || height == 0) {
            return blurred;
        }
        int[] pixels = new int[width * height];
        int[] scratch = new int[width * height];
        blurred.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < PASSES; pass++) {
            boxBlur(pixels, scratch, width, height, r, 1, width);
            boxBlur(scratch, pixels, height, width, r, width, 1);
        }
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * Averages each pixel with the r pixels on either side along one direction, edges repeated.
     * A line has length pixels spaced step apart; lines start lineStep apart.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int r, int step, int lineStep) {
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            long a = 0, red = 0, green = 0, blue = 0;
            for (int k = -r; k <= r; k++) {
                int p = in[start + clamp(k, length) * step];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                green += (p >> 8) & 0xff;
                blue += p & 0xff;
            }
            for (int x = 0; x < length; x++) {
                out[start + x * step] = (int) (a / window) << 24 | (int) (red / window) << 16
                        | (int) (green / window) << 8 | (int) (blue / window);
                int leaving = in[start + clamp(x - r, length) * step];
                int entering = in[start + clamp(x + r + 1, length) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                red += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                green += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                blue += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
