/*
 * Pairs a polygon, as a PointF array, with an image string; both start null, and the getters
 * return the stored references, not copies.
 */
package cn.garmevio.puzzleMix.parseObject;

import android.graphics.PointF;

import java.io.Serializable;

public class MixPolygonWaterInfo implements Serializable{
    private PointF[] polygonPts;
    private String pic_img;

    public PointF[] getPolygonPts() {
        return polygonPts;
    }

    public void setPolygonPts(PointF[] polygonPts) {
        this.polygonPts = polygonPts;
    }

    public String getPicImg() {
        return pic_img;
    }

    public void setPicImg(String pic_img) {
        this.pic_img = pic_img;
    }
}
