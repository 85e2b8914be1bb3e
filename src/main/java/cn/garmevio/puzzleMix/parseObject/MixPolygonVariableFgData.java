/*
 * Holds a point array, a file path string and an int colour for one slot. rect_point starts null
 * and colorInt starts at -1 rather than 0; every accessor passes values through unchanged.
 */
package cn.garmevio.puzzleMix.parseObject;

import android.graphics.PointF;

import java.io.Serializable;

public class MixPolygonVariableFgData implements Serializable{
    private PointF[] rect_point = null;
    private String filePath;
    private int colorInt = -1;

    public PointF[] getRectPoint() {
        return rect_point;
    }

    public void setRectPoint(PointF[] rect_point) {
        this.rect_point = rect_point;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getColorInt() {
        return colorInt;
    }

    public void setColorInt(int colorInt) {
        this.colorInt = colorInt;
    }
}
