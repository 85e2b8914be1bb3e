package cn.garmevio.puzzleMix.parseObject;

import android.graphics.PointF;

import java.io.Serializable;

/**
 * This class has no setters, so its values can only arrive through deserialization or reflection.
 */
public class MixHeaderInfo implements Serializable{

    private PointF[] polygonPts;
    private String header_img;

    public PointF[] getPolygonPts() {
        return polygonPts;
    }

    public String getHeaderImg() {
        return header_img;
    }
}
