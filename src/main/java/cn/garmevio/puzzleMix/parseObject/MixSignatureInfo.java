/*
 * Stores the state of a signature element: a path of Object type, rotation, corner points, x/y
 * offsets and scale. It also holds the drawable's width and height and a separate box width and
 * height. Each accessor reads or writes one field with no validation. The m-prefixed fields are
 * reached through unprefixed names such as getDegree and getScale.
 */
package cn.garmevio.puzzleMix.parseObject;

import android.graphics.PointF;

import java.io.Serializable;

public class MixSignatureInfo implements Serializable{
    /**
     * Declared as Object, so any value can be stored, and callers must cast whatever getPath
     * returns.
     */
    private Object path;
    private float mDegree;
    private PointF[] pointFs;
    private int offsetX;
    private int offsetY;
    /**
     * mScale has no initializer and so starts at 0.0f, unlike MixPolygonImageInfo, whose scale
     * starts at 1.0f.
     */
    private float mScale;
    private int mDrawableWidth;
    private int mDrawableHeight;

    private int width;//签名框形变的宽度
    private int height;//签名框形变的高度

    public Object getPath() {
        return path;
    }

    public void setPath(Object path) {
        this.path = path;
    }

    public PointF[] getPointFs() {
        return pointFs;
    }

    public void setPointFs(PointF[] pointFs) {
        this.pointFs = pointFs;
    }

    public float getDegree() {
        return mDegree;
    }

    public void setDegree(float mDegree) {
        this.mDegree = mDegree;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public float getScale() {
        return mScale;
    }

    public void setScale(float mScale) {
        this.mScale = mScale;
    }

    public int getDrawableWidth() {
        return mDrawableWidth;
    }

    public void setDrawableWidth(int mDrawableWidth) {
        this.mDrawableWidth = mDrawableWidth;
    }

    public int getDrawableHeight() {
        return mDrawableHeight;
    }

    public void setDrawableHeight(int mDrawableHeight) {
        this.mDrawableHeight = mDrawableHeight;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
