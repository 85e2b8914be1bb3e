/*
 * Settings and editing state for one text area of a template, read field by field by Painter.
 * Template values such as font, color, layout size and font-size limits sit beside fields that
 * hold the current text layout and change flags.
 */
package cn.garmevio.puzzle;

import android.graphics.Paint;
import android.graphics.PointF;

import cn.garmevio.puzzle.info.PolygonInfoBase;

import java.io.Serializable;
import java.util.ArrayList;

public class PolygonTextInfo extends PolygonInfoBase implements Serializable {

    public PointF[] polygons;
    public String FontColor = "";//颜色
    public String autoStr  = "";
    public String Font  = "";//字体
    /**
     * Painter.createTemplatePaint divides MaxFontSize by this value, so font size is expressed
     * relative to this height.
     */
    public int LayoutHeight  = -1;//参考布局高度
    public int LayoutWidth  = -1;//参考布局宽度
    public int MaxFontSize  = -1;//字号
    public int MinFontSize  = -1;//字号
    public String alignment  = "Center";//文本排列模式
    public String saveTextAlign = "";
    public int lineSpace = 0;//行间距
    public String saveStr = null;
    public boolean downFont = false;//字体是否需要下载
    /**
     * A value of -1 means unset; Painter.createTemplatePaint uses this size only when it differs
     * from -1.
     */
    public float DefaultSize  = -1;//当前文字默认字号


    public boolean isUserName = false;
    public boolean isSizeChenged = false;
    public boolean isTextChenged = false;
    public ArrayList<Float> start_x = new ArrayList<Float>();
    public float start_y = -1;
    public ArrayList<String> TextList = new ArrayList<String>();
    public float mCur_TextHeight = -1;
    /**
     * This field is transient, so a deserialized entry has no Paint until one is assigned again.
     */
    public transient Paint paint = null;
    public  float cur_space = 0;
    public Boolean oneLine = false;
    public boolean mChangFont = false;
    public boolean mChangSize = false;
    public boolean mChangText = false;
    public boolean mChangeColor = false;
    public boolean mJustChangeColor = false;


    public boolean isSelected = false;//是否选中

    private int mOffsetHeight = 0;

    public void setOffsetHeight(int offsetHeight) {

        this.mOffsetHeight = offsetHeight;
    }

    public int getOffsetHeight() {
        return mOffsetHeight;
    }
}
