/*
 * Holds a polygon given as a PointF array together with an image string for the header slot; both
 * fields start null, and the accessors pass the references straight through.
 */
package cn.garmevio.puzzleMix.parseObject;

import android.graphics.PointF;

import java.io.Serializable;

public class MixHeaderInfo implements Serializable{

    private PointF[] polygonPts;
    private String header_img;

    public PointF[] getPolygonPts() {
        return polygonPts;
    }

    public String getHeaderImg() {
        return header_img;
    }

    public void setPolygonPts(PointF[] polygonPts) {
        this.polygonPts = polygonPts;
    }

    public void setHeaderImg(String header_img) {
        this.header_img = header_img;
    }
}
