/*
 * Serializable holder of a file path, corner points and an ARGB color that defaults to opaque
 * white.
 */
package cn.garmevio.jsonBean;

import android.graphics.PointF;

import java.io.Serializable;

public class PolygonVariableFgData implements Serializable, Cloneable
{
	public String filePath;
	public PointF[] rect_point = null;
	public int colorInt = 0xffffffff;

	/**
	 * Shallow copy through Object.clone, so the copy shares the same rect_point array.
	 */
	@Override
	public Object clone()
	{
		PolygonVariableFgData o = null;
		try {
			o = (PolygonVariableFgData)super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}
}
