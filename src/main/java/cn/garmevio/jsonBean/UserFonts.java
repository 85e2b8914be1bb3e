package cn.garmevio.jsonBean;

/**
 * One entry of a style's userHeader.nameTextDic: where and how the user name is written. Values
 * are kept as the style JSON's strings.
 */
public class UserFonts
{
    public String layoutWidth;
    public String font;
    public String layoutHeight;
    public String lineSpace;
    public String fontColor;
    public String maxFontSize;
    public String alignment;
    public String minFontSize;
    public String autoStr;
    public String maxHeight;
    public String frame;
    public String topLineDistance;
}
