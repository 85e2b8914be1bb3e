package cn.garmevio.graphics;

import android.graphics.Bitmap;

/**
 * A picture placed on a view: its bitmap and size, the centre it turns and scales about, its
 * offset (x, y: where the view draws the picture's top left) and its scale limits.
 */
public class ShapeEx
{
	public Bitmap bmp;
	public float width;
	public float height;
	public float centerX;
	public float centerY;
	public float x;
	public float y;
	public float degree;
	public float scaleX = 1f;
	public float scaleY = 1f;
	public float defScale = 1f;
	public float minScale = 0.5f;
	public float maxScale = 2f;
}
