/*
 * Same shape as MixPolygonWaterInfo: a PointF polygon plus an image string, each null until set
 * and returned by reference.
 */
package cn.garmevio.puzzleMix.parseObject;

import android.graphics.PointF;

import java.io.Serializable;

public class MixQRCodeInfo implements Serializable{
    private PointF[] polygonPts;
    private String pic_img;

    public String getPicImg() {
        return pic_img;
    }

    public void setPicImg(String pic_img) {
        this.pic_img = pic_img;
    }

    public PointF[] getPolygonPts() {
        return polygonPts;
    }

    public void setPolygonPts(PointF[] polygonPts) {
        this.polygonPts = polygonPts;
    }
}
