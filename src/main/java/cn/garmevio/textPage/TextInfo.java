/*
 * Holds one text item's string and style, plus a cached Paint whose change flags tell the view
 * when to rebuild it.
 */
package cn.garmevio.textPage;

import android.graphics.Paint;

public class TextInfo
{
	public String text;
	public float textSize;
	public String color;
	public String fontName;
	public boolean downFont = false;
	public float boundsX = -1;
	public float boundsY = -1;
	public Paint paint = null;
	public boolean fontChanged = false;
	public boolean sizeChanged = false;
	public boolean colorChanged = false;
}
