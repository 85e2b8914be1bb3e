/*
 * Polygon template element that adds one cached background bitmap.
 */
package cn.garmevio.puzzle.info;

import cn.garmevio.bmp.cache.XqBitmap;

public class PolygonBackgrondInfo extends PolygonInfoBase
{
	public XqBitmap mBmpBg;
}
