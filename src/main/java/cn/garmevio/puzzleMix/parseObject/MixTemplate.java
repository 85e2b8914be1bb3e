/*
 * Holds the parsed description of one template. It covers type codes, background colour and image,
 * and image strings and point arrays for water images, QR codes and cards. It also holds signature
 * and header placement, effect defaults, and the wenliIndex, mixAlpha and mixStr values also found
 * in LongMixInfo. List fields start as empty ArrayLists while most String and array fields start
 * null. Each list setter replaces the whole list reference rather than adding to the existing one.
 */
package cn.garmevio.puzzleMix.parseObject;

import android.graphics.PointF;

import java.io.Serializable;
import java.util.ArrayList;

public class MixTemplate implements Serializable{
    private int res_type;
    private int type;
    private int clrBackground = -1;
    private String background;
    private String pic3_4;
    /**
     * Two separate lists, one of image strings and one of point arrays, each replaced by its own
     * setter; setting one does not change the other's length.
     */
    private ArrayList<String> pic_water = new ArrayList<>();
    private ArrayList<PointF[]> water_point = new ArrayList<>();
    private String waterColor;
    /**
     * qrcode_pic and qrcode_point follow the same pattern as the water lists and are set
     * independently by setQrcodePic and setQrcodePoint.
     */
    private ArrayList<String> qrcode_pic = new ArrayList<>();
    private ArrayList<PointF[]> qrcode_point = new ArrayList<>();
    private ArrayList<MixPolygonCardData> cardDatas = new ArrayList<>();
    private PointF[] signaturePointF;
    private String signaturePic;
    private PointF[] header_point;
    /**
     * Typed Object rather than String, so setHeaderPic accepts any value.
     */
    private Object header_pic;
    /**
     * isEffDefault starts true and effDefaultIndex starts at -1; setEffDefault is the setter for
     * this is-prefixed field.
     */
    private boolean isEffDefault = true;
    private int effDefaultIndex = -1;
    private int effAlph;
    private String mixStr;
    private int wenliIndex;
    private float mixAlpha;

    private String maskFgPic = null; //前景形状
    /**
     * offsetWenli starts at 0 and is a separate field from wenliIndex, set only through
     * setOffsetWenli.
     */
    private int offsetWenli = 0;

    private float pic_Size;

    public int getResType() {
        return res_type;
    }

    public void setResType(int res_type) {
        this.res_type = res_type;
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

    public void setPicSize(float pic_Size) {
        this.pic_Size = pic_Size;
    }

    public void setWaterPoint(ArrayList<PointF[]> water_point) {
        this.water_point = water_point;
    }

    public String getWaterColor() {
        return waterColor;
    }

    public void setWaterColor(String waterColor) {
        this.waterColor = waterColor;
    }

    public void setQrcodePoint(ArrayList<PointF[]> qrcode_point) {
        this.qrcode_point = qrcode_point;
    }

    public void setSignaturePic(String signaturePic) {
        this.signaturePic = signaturePic;
    }

    public void setSignaturePointF(PointF[] signaturePointF) {
        this.signaturePointF = signaturePointF;
    }

    public void setHeaderPic(Object header_pic) {
        this.header_pic = header_pic;
    }

    public void setHeaderPoint(PointF[] header_point) {
        this.header_point = header_point;
    }

    public void setEffDefault(boolean isEffDefault) {
        this.isEffDefault = isEffDefault;
    }

    public void setEffDefaultIndex(int effDefaultIndex) {
        this.effDefaultIndex = effDefaultIndex;
    }

    public void setEffAlph(int effAlph) {
        this.effAlph = effAlph;
    }

    public String getMaskFgPic() {
        return maskFgPic;
    }

    public void setMaskFgPic(String maskFgPic) {
        this.maskFgPic = maskFgPic;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    /**
     * Accessor names map pic3_4 to Pic34, dropping the underscore.
     */
    public String getPic34() {
        return pic3_4;
    }

    public void setPic34(String pic3_4) {
        this.pic3_4 = pic3_4;
    }

    public void setQrcodePic(ArrayList<String> qrcode_pic) {
        this.qrcode_pic = qrcode_pic;
    }

    public void setPicWater(ArrayList<String> pic_water) {
        this.pic_water = pic_water;
    }

    public String getBackground() {
        return background;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setOffsetWenli(int offsetWenli) {
        this.offsetWenli = offsetWenli;
    }
}
