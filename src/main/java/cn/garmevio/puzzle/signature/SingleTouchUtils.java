/*
 * Static geometry helpers for touch handling. rotatePoint turns an integer point about another by
 * an angle in degrees, using the radian/degree converters below. The other helpers pick the
 * largest or smallest of several Integers and measure the straight-line distance between two float
 * points.
 */
package cn.garmevio.puzzle.signature;

import android.graphics.Point;
import android.graphics.PointF;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SingleTouchUtils {
    /**
     * Works in polar form: shifts the target so the origin sits at 0,0, finds its radius and
     * angle, adds xita degrees, then converts back and rounds to whole pixels. Example: origin
     * (0,0), target (10,0), xita 90 gives angle 0, new angle π/2, result (0,10).
     */
    public static Point rotatePoint(Point originPoint, Point targetPoint, float xita) {
        Point convertTargetPoint = new Point();
        convertTargetPoint.x = targetPoint.x - originPoint.x;
        convertTargetPoint.y = targetPoint.y - originPoint.y;
        Point finalPoint = new Point();
        double d = 0.0;
        double radius = Math.sqrt(convertTargetPoint.x * convertTargetPoint.x + convertTargetPoint.y * convertTargetPoint.y);
        if (convertTargetPoint.x == 0 && convertTargetPoint.y == 0) { //目标点与原点重合，直接返回原点
            // Returns the originPoint object itself, so changing the result also changes the
            // caller's origin.
            finalPoint = originPoint;
        } else {
            //按象限计算目标点相对原点的极角（弧度）
            if (convertTargetPoint.x >= 0 && convertTargetPoint.y >= 0) {
                // Each quadrant branch adds a quarter turn so d ends in [0, 2π); for example
                // (-1,-1) takes the third branch: π + π/4 = 5π/4.
                d = Math.asin(convertTargetPoint.y / radius);
            } else if (convertTargetPoint.x < 0 && convertTargetPoint.y >= 0) {
                d = Math.PI / 2 + Math.asin(Math.abs(convertTargetPoint.x) / radius);
            } else if (convertTargetPoint.x < 0 && convertTargetPoint.y < 0) {
                d = Math.PI + Math.asin(Math.abs(convertTargetPoint.y) / radius);
            } else if (convertTargetPoint.x >= 0 && convertTargetPoint.y < 0) {
                d = 3 * Math.PI / 2 + Math.asin(convertTargetPoint.x / radius);
            }

            // xita is in degrees, so the angle goes to degrees, gets xita added and comes back as
            // radians.
            double newTheta = degreesToRadians(radiansToDegrees(d) + xita);  //原极角加上旋转角度xita（单位：度）
            // Rounding can move each axis by up to half a pixel, so repeated small rotations of
            // one point can drift.
            finalPoint.x = (int) Math.round(radius * Math.cos(newTheta));
            finalPoint.y = (int) Math.round(radius * Math.sin(newTheta));

            finalPoint.x = originPoint.x + finalPoint.x;
            finalPoint.y = originPoint.y + finalPoint.y;
        }
        return finalPoint;
    }

    public static double radiansToDegrees(double radians) {
        return radians * 180.0 / Math.PI;
    }

    public static double degreesToRadians(double degrees) {
        return degrees * Math.PI / 180.0;
    }

    /**
     * Arrays.asList is backed by the varargs array, so sorting reorders an Integer[] passed in
     * directly; no arguments makes get(-1) throw, and a null element throws during sorting or
     * unboxing.
     */
    public static int max(Integer... integers) {
        List<Integer> data = Arrays.asList(integers);
        Collections.sort(data);
        return data.get(data.size() - 1);
    }

    public static int min(Integer... integers) {
        List<Integer> data = Arrays.asList(integers);
        Collections.sort(data);
        return data.get(0);
    }

    public static float distance(PointF p1, PointF p2) {
        float dx = p2.x - p1.x;
        float dy = p2.y - p1.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
