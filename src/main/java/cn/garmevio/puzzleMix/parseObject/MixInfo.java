/*
 * Describes one composed page: the template it came from, its rect and sizes, and the elements
 * placed on it. Each kind of element sits in its own array or list: image polygons, water images,
 * QR codes, cards, variable foregrounds, text, added text and shapes, labels, header and
 * signature. Arrays hold the polygon-based kinds, and ArrayLists hold the text, shape, label and
 * bitmap-size collections. No field is created here apart from lastHeight's explicit 0, so every
 * reference is null until its setter runs, and getters return the stored array or list itself
 * rather than a copy.
 */
package cn.garmevio.puzzleMix.parseObject;

import android.graphics.Point;
import android.graphics.Rect;

import java.io.Serializable;
import java.util.ArrayList;

public class MixInfo implements Serializable {
    private MixHeaderInfo mixHeaderInfo;//头像
    /**
     * Reached through getPolygonImageInfos and setPolygonImageInfos. Setting a new array replaces
     * the reference wholesale, with no length check against the other arrays.
     */
    private MixPolygonImageInfo[] PolygonImageInfos;
    private MixPolygonWaterInfo[] mPolygonWaterInfos;
    private MixSignatureInfo mSignatureInfo;
    private MixQRCodeInfo[] mPolygonQrcodeInfos; /* 二维码信息 */
    private MixCardInfo[] mPolygonCardInfos;  /* 名片信息 */

    /**
     * textInfos and mDrawAddTextInfo share the MixTextInfo type but are separate fields with
     * separate accessors, so adding to one leaves the other unchanged unless the same list was
     * passed to both setters.
     */
    private ArrayList<MixTextInfo> textInfos;//文字
    private ArrayList<MixTextInfo> mDrawAddTextInfo;
    private ArrayList<MixShapeEx> mDrawAddShapeInfo;
    private ArrayList<MixLabel> labels;

    private int size;
    private Rect mRect;
    private int standSize;
    private MixTemplate template;
    /**
     * Point holds ints, so each entry records integer x and y values; the list is null until
     * setBmpSizes runs.
     */
    private ArrayList<Point> bmpSizes;

    /**
     * Set to 0 explicitly, the same as the int default; setLastHeight accepts any value without a
     * range check.
     */
    private int lastHeight = 0;

    private MixPolygonVariableFgData[] mPolygonVarFgInfos;//可变前景

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Accessor names drop the m prefix: getRect and setRect read and write mRect.
     */
    public Rect getRect() {
        return mRect;
    }

    public void setRect(Rect mRect) {
        this.mRect = mRect;
    }

    public int getStandSize() {
        return standSize;
    }

    public void setStandSize(int standSize) {
        this.standSize = standSize;
    }

    public MixTemplate getTemplate() {
        return template;
    }

    public void setTemplate(MixTemplate template) {
        this.template = template;
    }

    public ArrayList<Point> getBmpSizes() {
        return bmpSizes;
    }

    public void setBmpSizes(ArrayList<Point> bmpSizes) {
        this.bmpSizes = bmpSizes;
    }

    public MixPolygonVariableFgData[] getPolygonVarFgInfos() {
        return mPolygonVarFgInfos;
    }

    public void setPolygonVarFgInfos(MixPolygonVariableFgData[] mPolygonVarFgInfos) {
        this.mPolygonVarFgInfos = mPolygonVarFgInfos;
    }

    public MixPolygonWaterInfo[] getPolygonWaterInfos() {
        return mPolygonWaterInfos;
    }

    public void setPolygonWaterInfos(MixPolygonWaterInfo[] mPolygonWaterInfos) {
        this.mPolygonWaterInfos = mPolygonWaterInfos;
    }

    public MixSignatureInfo getSignatureInfo() {
        return mSignatureInfo;
    }

    public void setSignatureInfo(MixSignatureInfo mSignatureInfo) {
        this.mSignatureInfo = mSignatureInfo;
    }

    public MixPolygonImageInfo[] getPolygonImageInfos() {
        return PolygonImageInfos;
    }

    public void setPolygonImageInfos(MixPolygonImageInfo[] PolygonImageInfos) {
        this.PolygonImageInfos = PolygonImageInfos;
    }

    public ArrayList<MixTextInfo> getTextInfos() {
        return textInfos;
    }

    public void setTextInfos(ArrayList<MixTextInfo> textInfos) {
        this.textInfos = textInfos;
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

    public MixHeaderInfo getMixHeaderInfo() {
        return mixHeaderInfo;
    }

    public void setMixHeaderInfo(MixHeaderInfo mixHeaderInfo) {
        this.mixHeaderInfo = mixHeaderInfo;
    }

    public MixQRCodeInfo[] getPolygonQrcodeInfos() {
        return mPolygonQrcodeInfos;
    }

    public void setPolygonQrcodeInfos(MixQRCodeInfo[] mPolygonQrcodeInfos) {
        this.mPolygonQrcodeInfos = mPolygonQrcodeInfos;
    }

    public MixCardInfo[] getPolygonCardInfos() {
        return mPolygonCardInfos;
    }

    public void setPolygonCardInfos(MixCardInfo[] mPolygonCardInfos) {
        this.mPolygonCardInfos = mPolygonCardInfos;
    }

    public void setLabels(ArrayList<MixLabel> labels) {
        this.labels = labels;
    }

    public ArrayList<MixLabel> getLabels() {
        return labels;
    }

    public int getLastHeight() {
        return lastHeight;
    }

    public void setLastHeight(int lastHeight) {
        this.lastHeight = lastHeight;
    }
}
