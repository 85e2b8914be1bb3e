/*
 * Groups several MixInfo pages into one longer composition. Alongside the page list it carries
 * list-level overlays (signature, added text, added shapes, labels) and canvas settings. Every
 * accessor reads or writes one field directly. Getters hand back the stored list or Rect itself,
 * and setters keep the caller's reference, so later changes to either object are seen by both
 * sides.
 */
package cn.garmevio.puzzleMix.parseObject;

import android.graphics.Rect;

import java.io.Serializable;
import java.util.ArrayList;

public class LongMixInfo implements Serializable {
    /**
     * Per-page entries in list order; null until setMixInfos is called, since no list is created
     * here.
     */
    private ArrayList<MixInfo> mixInfos;
    private MixSignatureInfo mSignatureInfo;
    private ArrayList<MixTextInfo> mDrawAddTextInfo;
    private ArrayList<MixShapeEx> mDrawAddShapeInfo;
    private ArrayList<MixLabel> labels;
    private int size;
    private Rect rect;
    /**
     * Starts at -1 rather than the int default 0. MixTemplate declares the same field with the
     * same starting value, next to wenliIndex, mixAlpha and mixStr.
     */
    private int clrBackground = -1;
    private int wenliIndex;
    private float mixAlpha;
    private String mixStr;

    public ArrayList<MixInfo> getMixInfos() {
        return mixInfos;
    }

    public void setMixInfos(ArrayList<MixInfo> mixInfos) {
        this.mixInfos = mixInfos;
    }

    public MixSignatureInfo getSignatureInfo() {
        return mSignatureInfo;
    }

    public void setSignatureInfo(MixSignatureInfo mSignatureInfo) {
        this.mSignatureInfo = mSignatureInfo;
    }

    public ArrayList<MixTextInfo> getDrawAddTextInfo() {
        return mDrawAddTextInfo;
    }

    public void setDrawAddTextInfo(ArrayList<MixTextInfo> mDrawAddTextInfo) {
        this.mDrawAddTextInfo = mDrawAddTextInfo;
    }

    public ArrayList<MixShapeEx> getDrawAddShapeInfo() {
        return mDrawAddShapeInfo;
    }

    public void setDrawAddShapeInfo(ArrayList<MixShapeEx> mDrawAddShapeInfo) {
        this.mDrawAddShapeInfo = mDrawAddShapeInfo;
    }

    public ArrayList<MixLabel> getLabels() {
        return labels;
    }

    public void setLabels(ArrayList<MixLabel> labels) {
        this.labels = labels;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Returns the stored Rect instance, not a copy, so a caller that mutates it changes this
     * object's bounds.
     */
    public Rect getRect() {
        return rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public int getClrBackground() {
        return clrBackground;
    }

    public void setClrBackground(int clrBackground) {
        this.clrBackground = clrBackground;
    }

    public int getWenliIndex() {
        return wenliIndex;
    }

    public void setWenliIndex(int wenliIndex) {
        this.wenliIndex = wenliIndex;
    }

    public float getMixAlpha() {
        return mixAlpha;
    }

    public void setMixAlpha(float mixAlpha) {
        this.mixAlpha = mixAlpha;
    }

    public String getMixStr() {
        return mixStr;
    }

    public void setMixStr(String mixStr) {
        this.mixStr = mixStr;
    }
}
