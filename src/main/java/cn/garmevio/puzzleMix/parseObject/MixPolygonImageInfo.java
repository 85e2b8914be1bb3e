/*
 * Describes one image placed in a polygon: the picture string, the polygon points, an optional
 * rect, an effect index and alpha, and x/y offsets. It also holds two rotations, a scale with
 * lower and upper bounds, and a horizontal-flip flag. The setters store values as given and do not
 * clamp scale to minScale or maxScale.
 */
package cn.garmevio.puzzleMix.parseObject;

import android.graphics.PointF;
import android.graphics.Rect;

import java.io.Serializable;

public class MixPolygonImageInfo implements Serializable{
    private String pic = null;
    private PointF[] polygonPts;
    private Rect imgRect = null;
    /**
     * -1 is the starting value, kept apart from index 0, until setEffectIndex runs; effectAlph has
     * no initializer and starts at 0.
     */
    private int effectIndex = -1;
    private int effectAlph;
    private int xOffset = 0;
    private int yOffset = 0;
    /**
     * rotation and img_rotation are separate ints with separate accessors (getRotation,
     * getImgRotation), so setting one leaves the other unchanged.
     */
    private int rotation = 0;
    private int img_rotation = 0;
    /**
     * Scale starts at 1.0f, inside the default range of 0.10f to 4.0f declared below.
     */
    private float scale = 1.0f;
    private float minScale = 0.10f;
    private float maxScale = 4.0f;
    private boolean xinvert = false;

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public PointF[] getPolygonPts() {
        return polygonPts;
    }

    public void setPolygonPts(PointF[] polygonPts) {
        this.polygonPts = polygonPts;
    }

    public int getEffectIndex() {
        return effectIndex;
    }

    public void setEffectIndex(int effectIndex) {
        this.effectIndex = effectIndex;
    }

    public int getEffectAlph() {
        return effectAlph;
    }

    public void setEffectAlph(int effectAlph) {
        this.effectAlph = effectAlph;
    }

    public int getXOffset() {
        return xOffset;
    }

    public void setXOffset(int xOffset) {
        this.xOffset = xOffset;
    }

    public int getYOffset() {
        return yOffset;
    }

    public void setYOffset(int yOffset) {
        this.yOffset = yOffset;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public boolean isXinvert() {
        return xinvert;
    }

    public void setXinvert(boolean xinvert) {
        this.xinvert = xinvert;
    }

    public int getImgRotation() {
        return img_rotation;
    }

    public void setImgRotation(int img_rotation) {
        this.img_rotation = img_rotation;
    }
}
