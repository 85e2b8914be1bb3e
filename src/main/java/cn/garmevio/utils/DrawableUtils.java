/*
 * Builds color state lists and solid-filled rounded-rectangle ShapeDrawables for view backgrounds.
 * createFullRoundDrawable is createRoundRectDrawable with all four corners enabled.
 */
package cn.garmevio.utils;

import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

public class DrawableUtils {

    private static int defaultRadius = 15;

    public static ColorStateList createColorStateList(int normal, int pressed) {
        // The first matching state set wins, so pressed is listed before enabled and a pressed,
        // enabled view takes the pressed color.
        int[][] states = {{android.R.attr.state_pressed}, {android.R.attr.state_enabled}};
        int[] colors = {pressed, normal};
        return new ColorStateList(states, colors);
    }

    public static ShapeDrawable createRoundRectDrawable(boolean leftTop,
                                                        boolean rightTop,
                                                        boolean rightBottom,
                                                        boolean leftBottom,
                                                        int color,
                                                        int radius) {

        // RoundRectShape reads eight values as x/y radius pairs, clockwise from top-left. Corners
        // left unset stay 0 and square, e.g. leftTop and rightTop with radius 15 give
        // {15,15,15,15,0,0,0,0}.
        float[] radiusMatrix = new float[8];
        if (leftTop) {
            radiusMatrix[0] = radius;
            radiusMatrix[1] = radius;
        }
        if (rightTop) {
            radiusMatrix[2] = radius;
            radiusMatrix[3] = radius;
        }
        if (rightBottom) {
            radiusMatrix[4] = radius;
            radiusMatrix[5] = radius;
        }
        if (leftBottom) {
            radiusMatrix[6] = radius;
            radiusMatrix[7] = radius;
        }
        // Null inset and inner radii give a solid shape with no hole.
        RoundRectShape roundRectShape = new RoundRectShape(radiusMatrix, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        shapeDrawable.getPaint().setColor(color);
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        return shapeDrawable;
    }

    public static ShapeDrawable createFullRoundDrawable(int color, int radius) {
        return createRoundRectDrawable(true, true, true, true, color, radius);
    }
}
