/*
 * Serializable settings for card stickers in a template: their positions, reference size, colors
 * and option lists. clone copies field values only, so the copy shares the arrays and lists with
 * the original.
 */
package cn.garmevio.puzzle;

import android.graphics.PointF;

import cn.garmevio.cardpage.CardInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PolygonCardData implements Cloneable, Serializable
{
	public PointF[] card_point = null;//贴片位置
	public int card_maxCount = -1;
	public int standWidth;
	public int standHeight;
	public String thumbImageType;
	public int thumberColor = 0;//背景板底色
	public int textColor = 0;
	public List<CardInfo> autoOptionKey = new ArrayList<>();
	public List<CardInfo> selOptionKey = null;
	public int checkCount = 0;

	@Override
	public Object clone()
	{
		PolygonCardData out = null;
		try
		{
			out = (PolygonCardData)super.clone();
		}
		catch(CloneNotSupportedException e)
		{
			e.printStackTrace();
		}
		return out;
	}
}
