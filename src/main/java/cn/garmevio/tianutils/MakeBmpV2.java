package cn.garmevio.tianutils;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garmevio.utils.BitmapUtils;

public class MakeBmpV2
{
	public static class MyRect
	{
	}

	/**
	 * Decodes a file path (String) or a drawable id (Integer), sampled down towards w x h within
	 * the ratio (width/height, -1 for the picture's own) and turned by rotation; see
	 * BitmapUtils.decodeBitmap. The size is not made exact: MakeBmp.createBitmap does that.
	 */
	public static Bitmap createBitmap(Context context, Object src, int rotation, float ratio, int w, int h, Bitmap.Config config)
	{
		return BitmapUtils.decodeBitmap(context, src, rotation, ratio, w, h, config);
	}

	public static Bitmap decodeFile(Context context, String path, int rotation, float ratio, int w, int h, Bitmap.Config config)
	{
		return BitmapUtils.decodeBitmap(context, path, rotation, ratio, w, h, config);
	}
}
