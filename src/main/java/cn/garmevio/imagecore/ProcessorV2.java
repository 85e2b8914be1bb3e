package cn.garmevio.imagecore;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;

/**
 * The long-image canvas (one image at a time, built step by step: create, add segments from the
 * top down, save, destroy) and the hit test of transformed shapes.
 */
public class ProcessorV2
{
	private static Bitmap image;
	private static int nextTop;

	/** Starts a white width x height image; the third argument is the callers' format code (0). */
	public static synchronized void Step1CreateImage(int width, int height, int format)
	{
		Step8DestroyImage();
		image = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.WHITE);
		nextTop = 0;
	}

	/** Draws bmp at full image width under the segments added before. */
	public static synchronized void Step3AddResImg(Bitmap bmp)
	{
		if(image == null || bmp == null || bmp.isRecycled())
		{
			return;
		}
		float scale = (float) image.getWidth() / bmp.getWidth();
		Matrix m = new Matrix();
		m.setScale(scale, scale);
		m.postTranslate(0, nextTop);
		new Canvas(image).drawBitmap(bmp, m, null);
		nextTop += Math.round(bmp.getHeight() * scale);
	}

	/** Writes the image as JPEG; 0 on success, -1 when there is no image or it can't be written. */
	public static synchronized int saveToFile(String path, int quality)
	{
		if(image == null)
		{
			return -1;
		}
		return ImageUtils2Java.writeImage(image, quality, path);
	}

	public static synchronized void Step8DestroyImage()
	{
		if(image != null)
		{
			image.recycle();
			image = null;
		}
		nextTop = 0;
	}

	/**
	 * Whether (x, y) lies in the width x height rectangle at the origin after it is moved by the
	 * 3x3 matrix mat (Matrix.getValues order).
	 */
	public static boolean IsSelectTarget(float[] mat, float width, float height, float x, float y)
	{
		Matrix m = new Matrix();
		m.setValues(mat);
		Matrix inverse = new Matrix();
		if(!m.invert(inverse))
		{
			return false;
		}
		float[] p = {x, y};
		inverse.mapPoints(p);
		return p[0] >= 0 && p[0] <= width && p[1] >= 0 && p[1] <= height;
	}
}
