/*
 * Computes the Euclidean length of a 2D vector as a float, e.g. (3, 4) gives 5.
 */
package cn.garmevio.utils;

public class ImageUtils {

    public static float hypot(float x, float y) {
        return (float) Math.sqrt(x * x + y * y);
    }
}
