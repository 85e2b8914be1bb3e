/*
 * Polygon helpers over android.graphics types: scaling fractional points to pixel points, closing
 * them into a Path, bounding them with a Rect, shrinking a rect, and hit-testing a point against a
 * polygon or rect. isInsidePolygon chains toPoints, toPath and getBoundingRect, then limits the
 * path to that rect in a Region before testing the point.
 */
package cn.garmevio.puzzle.utils;

import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;

import cn.garmevio.utils.Utils;

public class ShapeUtils {
    /**
     * Multiplies each fraction by the mask size, rounds, then clamps both axes to 0 through the
     * size inclusive; null input gives null. Example: width 200, x 0.5 gives 100, x 1.2 gives 240
     * clamped to 200, x -0.1 gives 0.
     */
    public static Point[] toPoints(PointF[] pointFS, int maskWidth, int maskHeight) {
        Point[] points = null;
        if (pointFS != null) {
            points = new Point[pointFS.length];
            for (int i = 0; i < pointFS.length; i++) {
                points[i] = new Point();
                points[i].x = Math.round(pointFS[i].x * maskWidth);
                if (points[i].x < 0) {
                    points[i].x = 0;
                } else if (points[i].x > maskWidth - 1) {
                    points[i].x = maskWidth;
                }
                points[i].y = Math.round(pointFS[i].y * maskHeight);
                if (points[i].y < 0) {
                    points[i].y = 0;
                } else if (points[i].y > maskHeight) {
                    points[i].y = maskHeight;
                }
            }
        }
        return points;
    }

    /*由点集合生成Path*/
    public static Path toPath(Point[] points) {
        Path path = new Path();
        // Needs at least one point, since an empty array throws here; the final lineTo back to the
        // first point closes the outline without calling close.
        path.moveTo(points[0].x, points[0].y);
        for (int i = 1; i < points.length; i++) {
            path.lineTo(points[i].x, points[i].y);
        }
        path.lineTo(points[0].x, points[0].y);
        return path;
    }

    /**
     * 获取包围点集合的矩形区域
     *
     * @param points
     * @return
     */
    public static Rect getBoundingRect(Point[] points) {
        return getValidBoundingRect(points, false);
    }

    /**
     * Inverted start edges let the first point set left and top; right and bottom start at 0, so
     * they never come out below 0. allowSameSide accepts a single point or a line (zero width or
     * height), otherwise width and height must be positive; null or empty input gives null.
     */
    public static Rect getValidBoundingRect(Point[] points, boolean allowSameSide) {
        Rect boundingRect = null;
        if (points == null) {
            return null;
        }
        boundingRect = new Rect(134217727, 134217727, 0, 0);
        for (int i = 0; i < points.length; i++) {
            if (points[i].x < boundingRect.left) {
                boundingRect.left = points[i].x;
            }
            if (points[i].x > boundingRect.right) {
                boundingRect.right = points[i].x;
            }
            if (points[i].y < boundingRect.top) {
                boundingRect.top = points[i].y;
            }
            if (points[i].y > boundingRect.bottom) {
                boundingRect.bottom = points[i].y;
            }
        }
        boolean rectValid;
        if (allowSameSide) {
            rectValid = (boundingRect.left <= boundingRect.right) && (boundingRect.top <= boundingRect.bottom);
        } else {
            rectValid = (boundingRect.left < boundingRect.right) && (boundingRect.top < boundingRect.bottom);
        }

        if (!rectValid) {
            return null;
        }
        return boundingRect;
    }

    /*矩形缩小*/
    public static Rect shrinkRect(Rect boundingRect) {
        if (boundingRect != null) {
            Rect shinkedRect = new Rect();
            shinkedRect.left = boundingRect.left + Utils.getRealPixel(10);
            shinkedRect.top = boundingRect.top + Utils.getRealPixel(10);
            shinkedRect.right = boundingRect.right - Utils.getRealPixel(10);
            shinkedRect.bottom = boundingRect.bottom - Utils.getRealPixel(10);

            boolean shrinkedRectValid = (shinkedRect.left < shinkedRect.right) && (shinkedRect.top < shinkedRect.bottom);
            if (shrinkedRectValid) {
                return shinkedRect;
            }
        }
        return null;
    }

    /*判断点是否在多边形内*/
    public static boolean isInsidePolygon(Rect boundingRect, PointF[] points, int x, int y) {
        if (boundingRect != null && points != null) {
            Point[] realPoints = toPoints(points, boundingRect.width(), boundingRect.height());
            Path p = ShapeUtils.toPath(realPoints);
            Rect rect = ShapeUtils.getBoundingRect(realPoints);
            // A polygon with no area has no valid bounding rect and counts as outside.
            if(rect != null){
                Region region = new Region();
                region.set(rect);
                // setPath keeps only the part of the path inside the given region, here the
                // polygon's own bounding rect, leaving the polygon's interior.
                region.setPath(p, region);
                return region.contains(x, y);

            }
        }
        return false;
    }

    /**
     * Rect.contains includes the left and top edges but not the right and bottom ones; a null rect
     * gives false.
     */
    public static boolean isInsideRect(Rect boundingRect, int x, int y){
        if(boundingRect != null){
            if(boundingRect.contains(x, y)){
                System.out.println("范围之内");
                return true;
            }else{
                System.out.println("范围之外");
            }
        }
        System.out.println("范围之外");
        return false;
    }
}
