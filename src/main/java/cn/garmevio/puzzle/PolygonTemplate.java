/*
 * Serializable description of a layout template: image polygons, background, logo, signature,
 * watermarks, QR codes, card settings, recolor settings and text entries. Painter reads its
 * textInfos by index to build paints.
 */
package cn.garmevio.puzzle;

import android.graphics.PointF;

import cn.garmevio.jsonBean.PolygonVariableFgData;

import java.io.Serializable;
import java.util.ArrayList;

public class PolygonTemplate implements Cloneable, Serializable
{
    public int restype = 1;//模板类型
    public int id = -1;//id
    public ArrayList<PointF[]> polygons = new ArrayList<PointF[]>();//图片多点位坐标
    public int clrBackground = 0xffffffff;//图片背景
    public int wenliIndex = -1;
    public float mixAlpha = -1;
    public String mixStr = null;
    public Object header_pic;//logo素材路径
    public PointF[] header_point;//logo坐标
    public String signaturePic;//落款素材
    public PointF[] signaturePointF;//落款坐标
    public ArrayList<Object> pic_water = new ArrayList<Object>();//水印素材路径
    public ArrayList<PointF[]> water_point = new ArrayList<PointF[]>();//水印坐标
    public float pic_Size;//水印尺寸
    public ArrayList<Object> qrcode_pic = new ArrayList<Object>();//二维码素材路径
    public ArrayList<PointF[]> qrcode_point = new ArrayList<PointF[]>();//二维码坐标
    public String waterColor;//二维码颜色
    public ArrayList<PolygonCardData> cardDatas = new ArrayList<PolygonCardData>();//卡片贴血统下的属性
    public ArrayList<PolygonVariableFgData> variableFgData = null;//可变素材图层参数
    public boolean memoryTextAlign = false;
    public int effAlph;//变色
    public boolean isEffDefault = true;//变色
    public int effDefaultIndex = -1;//变色
    public String maskFgPic = null;//变色 素材路径
    public ArrayList<PolygonTextInfo> textInfos = new ArrayList<PolygonTextInfo>();//文本参数
    /**
     * These fields are transient, so the editing screen's temporary data is not written during
     * serialization and is null after reading back.
     */
    public transient Object tempDataA;//编辑界面临时数据
    public transient Object tempDataB;//编辑界面临时数据
	public boolean isAll = false;
	public boolean isOrgAll = false;

    /**
     * Object.clone copies references only. The copy shares polygons, textInfos, cardDatas and the
     * other lists with this template, so changes to their contents or elements show in both.
     */
    @Override
    public Object clone()
    {
        PolygonTemplate out = null;
        try
        {
            out = (PolygonTemplate)super.clone();
        }
        catch(CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        return out;
    }
}
