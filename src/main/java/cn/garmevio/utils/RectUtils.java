/*
 * Computes the overlapping area of two Rects.
 */
package cn.garmevio.utils;

import android.graphics.Rect;

public class RectUtils {

    public static Rect intersect(Rect rect1, Rect rect2) {

        Rect rt = new Rect();

        // One null argument returns the other Rect itself, and two nulls throw in Rect.intersects.
        // Rects that only touch at an edge count as disjoint and give null.
        if (rect1 == null && rect2 != null) return rect2;
        else if (rect1 != null && rect2 == null) return rect1;
        else if (!Rect.intersects(rect1, rect2)) {
            rt = null;
            return rt;
        }
        // Takes the larger left and top and the smaller right and bottom, e.g. (0,0,10,10) and
        // (5,5,20,20) give (5,5,10,10).
        if (rect1.left < rect2.left)
            rt.left = rect2.left;
        else
            rt.left = rect1.left;

        if (rect1.top < rect2.top)
            rt.top = rect2.top;
        else
            rt.top = rect1.top;

        if (rect1.right < rect2.right)
            rt.right = rect1.right;
        else
            rt.right = rect2.right;

        if (rect1.bottom < rect2.bottom)
            rt.bottom = rect1.bottom;
        else
            rt.bottom = rect2.bottom;

        return rt;
    }
}
