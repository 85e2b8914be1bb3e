/*
 * Holds the layout of one text block. It covers polygon points, saved and automatic strings, font
 * name and colour strings, alignment strings, line spacing, font-size bounds, layout width and
 * height, and two flags plus a default size. All fields are public and start at the Java defaults
 * (null, 0, false, 0.0f). The setters assign one field each without checks.
 */
package cn.garmevio.puzzleMix.parseObject;

import android.graphics.PointF;

import java.io.Serializable;

public class MixTextInfo implements Serializable {
    /**
     * Fields mix capitalised names (Font, MaxFontSize, LayoutWidth) with lower-case ones, so
     * direct access must match the exact case even though the setters are camelCase.
     */
    public PointF[] polygons;
    public String saveStr;
    public String Font;
    public String FontColor;
    public String saveTextAlign;
    public String fontAlign;
    public String autoStr;
    public int lineSpace;
    public String alignment;
    /**
     * Nothing here checks that MinFontSize stays at or below MaxFontSize; each setter stores its
     * value as given.
     */
    public int MaxFontSize;
    public int MinFontSize;
    public int LayoutHeight;
    public int LayoutWidth;
    public boolean downFont;
    public boolean isSizeChenged;
    public float DefaultSize;

    public void setFontColor(String fontColor) {
        this.FontColor = fontColor;
    }

    public void setLayoutHeight(int layoutHeight) {
        this.LayoutHeight = layoutHeight;
    }

    public void setLayoutWidth(int layoutWidth) {
        this.LayoutWidth = layoutWidth;
    }

    public void setPolygons(PointF[] polygons) {
        this.polygons = polygons;
    }

    public void setFont(String font) {
        this.Font = font;
    }

    public void setFontAlign(String fontAlign) {
        this.fontAlign = fontAlign;
    }

    public void setSaveStr(String saveStr) {
        this.saveStr = saveStr;
    }

    public void setSaveTextAlign(String saveTextAlign) {
        this.saveTextAlign = saveTextAlign;
    }

    public void setAutoStr(String autoStr) {
        this.autoStr = autoStr;
    }

    public void setLineSpace(int lineSpace) {
        this.lineSpace = lineSpace;
    }

    public void setSizeChenged(boolean sizeChenged) {
        isSizeChenged = sizeChenged;
    }

    public void setMaxFontSize(int maxFontSize) {
        this.MaxFontSize = maxFontSize;
    }

    public void setMinFontSize(int minFontSize) {
        this.MinFontSize = minFontSize;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public void setDownFont(boolean downFont) {
        this.downFont = downFont;
    }
    public void setDefaultSize(float defaultSize) {
        this.DefaultSize = defaultSize;
    }

}
