/*
 * Carries the settings of one style as public fields. Most are strings or string-keyed maps that
 * nest lists and maps, plus beans from this package and a TemplatePreview. Every field starts
 * null, so readers must null-check anything that was not filled in. toString joins the fields into
 * one string in declaration order.
 */
package cn.garmevio.jsonBean;

import cn.garmevio.dao.TemplatePreview;

import java.util.HashMap;
import java.util.List;

public class StyleBean {
    public String coverThumb = null;
    /**
     * The picture counts are held as text, so any numeric use needs parsing first.
     */
    public String minPicNum = null;
    public String maxPicNum = null;

    public HashMap<String,String> thumbs = null;

    public String bgcolor = null;
    public HashMap<String,String> fgpic = null;
    public String bgpic = null;
    public String bgEffect = null;

    public String watermarkPic = null;

    /**
     * textDic maps a key to a list of string maps, one per entry, while watermark, signature and
     * QRCodes below map a key to a single string map.
     */
    public HashMap<String, List<HashMap<String,String>>> textDic = null;
    public HashMap<String, HashMap<String,String>> watermark = null;
    public HashMap<String, HashMap<String,String>> signature = null;
    public HashMap<String, HashMap<String,String>> QRCodes = null;
    public String QRCodesPic = null;
    /**
     * visitCardMap and variableFgMap hold beans from this package; variableFgMap has no
     * initializer, but as a field it also starts null.
     */
    public HashMap<String,VisitCardBean> visitCardMap = null;
    public HashMap<String, List<VariableFgBean>>variableFgMap;
    public HashMap<String,String> sizeRatio = null;
    /**
     * Each key maps to a list of strings, not to parsed numbers.
     */
    public HashMap<String, List<String>>point = null;
    public UserHeader userHeader = null;
    public String imgEff = null;

    /**
     * These are single strings, while fgpic above is a map, so they are not interchangeable with
     * bgpic and fgpic.
     */
    public String bgpicPath = null;
    public String fgpicPath = null;

    public TemplatePreview templatePreview = null;

    public String stylePath = null;

    public HashMap<String, String> maskFgPic = null;
    public HashMap<String, String> maskBgPic = null;

    /**
     * Maps and lists print through their own toString, so nested VisitCardBean, VariableFgBean and
     * UserHeader values, which have no override, show as class name and hash.
     */
    @Override
    public String toString() {
        return "StyleBean{" +
                "coverThumb='" + coverThumb + '\'' +
                ", minPicNum='" + minPicNum + '\'' +
                ", maxPicNum='" + maxPicNum + '\'' +
                ", thumbs=" + thumbs +
                ", bgcolor='" + bgcolor + '\'' +
                ", fgpic=" + fgpic +
                ", bgpic='" + bgpic + '\'' +
                ", bgEffect='" + bgEffect + '\'' +
                ", watermarkPic='" + watermarkPic + '\'' +
                ", textDic=" + textDic +
                ", watermark=" + watermark +
                ", signature=" + signature +
                ", QRCodes=" + QRCodes +
                ", QRCodesPic='" + QRCodesPic + '\'' +
                ", visitCardMap=" + visitCardMap +
                ", variableFgMap=" + variableFgMap +
                ", sizeRatio=" + sizeRatio +
                ", point=" + point +
                ", userHeader=" + userHeader +
                ", imgEff='" + imgEff + '\'' +
                ", bgpicPath='" + bgpicPath + '\'' +
                ", fgpicPath='" + fgpicPath + '\'' +
                ", templatePreview=" + templatePreview +
                ", stylePath='" + stylePath + '\'' +
                ", maskFgPic=" + maskFgPic +
                '}';
    }
}
