/*
 * Carries the settings of one card slot: its corner points, a maximum card count and stand width
 * and height. It also holds the thumbnail colour and title key, the selected text colour, and two
 * CardInfo lists with a check count. Accessors store and return references directly.
 */
package cn.garmevio.puzzleMix.parseObject;

import android.graphics.PointF;

import cn.garmevio.cardpage.CardInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MixPolygonCardData implements Serializable {
    /**
     * Explicitly null; setCardPoint stores the caller's array without copying it.
     */
    private PointF[] card_point = null;

    /**
     * -1 is the starting value before setCardMaxCount runs, distinct from any count of zero or
     * more.
     */
    private int card_maxCount = -1; // 支持的名片最大数量

    private int standWidth;
    private int standHeight;

    private int thumberColor = 0; //缩略图背景颜色
    private String thumbImageType; //缩略图的语言国际化列表标题

    private int textColor = 0; // 选中的名片文字颜色 argb
    /**
     * autoOptionKey starts as an empty ArrayList while selOptionKey starts null, so
     * getSelOptionKey returns null until setSelOptionKey runs.
     */
    private List<CardInfo> autoOptionKey = new ArrayList<>();
    private List<CardInfo> selOptionKey = null;
    private int checkCount = 0;

    public PointF[] getCardPoint() {
        return card_point;
    }

    public void setCardPoint(PointF[] card_point) {
        this.card_point = card_point;
    }

    public void setCardMaxCount(int card_maxCount) {
        this.card_maxCount = card_maxCount;
    }

    public int getThumberColor() {
        return thumberColor;
    }

    public void setThumberColor(int thumberColor) {
        this.thumberColor = thumberColor;
    }

    public String getThumbImageType() {
        return thumbImageType;
    }

    public void setThumbImageType(String thumbImageType) {
        this.thumbImageType = thumbImageType;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setAutoOptionKey(List<CardInfo> autoOptionKey) {
        this.autoOptionKey = autoOptionKey;
    }

    public List<CardInfo> getSelOptionKey() {
        return selOptionKey;
    }

    public void setSelOptionKey(List<CardInfo> selOptionKey) {
        this.selOptionKey = selOptionKey;
    }

    public void setCheckCount(int checkCount) {
        this.checkCount = checkCount;
    }

    public void setStandWidth(int standWidth) {
        this.standWidth = standWidth;
    }

    public int getStandHeight() {
        return standHeight;
    }

    public void setStandHeight(int standHeight) {
        this.standHeight = standHeight;
    }
}
