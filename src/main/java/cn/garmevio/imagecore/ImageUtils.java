package cn.garmevio.imagecore;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * In-memory image encoding.
 */
public class ImageUtils
{
	/** bmp as JPEG bytes of the given quality; null for a missing or recycled bitmap. */
	public static byte[] JpgEncode(Bitmap bmp, int quality)
	{
		if(bmp == null || bmp.isRecycled())
		{
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}
}
