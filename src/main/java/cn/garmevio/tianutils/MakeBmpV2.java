package cn.garmevio.tianutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.garmevio.utils.MakeBmp;

public class MakeBmpV2
{
	private static String TAG = "MakeBmpV2";
	public static float cacheScale = 1.0f / 16.0f;
	static{
		// Heaps of 64 MB or less get a smaller cache fraction, 1/24 instead of 1/16.
		long memorySize = Runtime.getRuntime().maxMemory() / ( 1024*1024 );
		if(memorySize <= 64){
			cacheScale = 1.0f / 24.0f;
		}
	}
	public static class MyRect
	{
	}

	/**
	 * Decodes a file path (String) or a drawable id (Integer), sampled down no further than w x h,
	 * then turned and scaled by MakeBmp.createBitmap. With w or h of -1 the picture keeps its size,
	 * sampled only to stay within cacheScale of the heap. Null when it can't be decoded.
	 */
	public static Bitmap createBitmap(Context context, Object src, int rotation, int scaleType, int w, int h, Bitmap.Config config)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		decode(context, src, opts);
		if(opts.outWidth <= 0 || opts.outHeight <= 0)
		{
			return null;
		}
		int sample = 1;
		if(w > 0 && h > 0)
		{
			boolean turned = rotation % 180 != 0;
			int srcW = turned ? opts.outHeight : opts.outWidth;
			int srcH = turned ? opts.outWidth : opts.outHeight;
			while(srcW / (sample * 2) >= w && srcH / (sample * 2) >= h)
			{
				sample *= 2;
			}
		}
		else
		{
			long budget = (long)(Runtime.getRuntime().maxMemory() * cacheScale) / 4;
			while((long)(opts.outWidth / sample) * (opts.outHeight / sample) > budget)
			{
				sample *= 2;
			}
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		opts.inPreferredConfig = config != null ? config : Bitmap.Config.ARGB_8888;
		Bitmap bmp;
		try
		{
			bmp = decode(context, src, opts);
		}
		catch(OutOfMemoryError e)
		{
			return null;
		}
		if(bmp == null || ((w <= 0 || h <= 0) && rotation % 360 == 0))
		{
			return bmp;
		}
		Bitmap out = MakeBmp.createBitmap(bmp, w, h, scaleType, rotation, config);
		if(out != bmp)
		{
			bmp.recycle();
		}
		return out;
	}

	public static Bitmap decodeFile(Context context, String path, int rotation, int scaleType, int w, int h, Bitmap.Config config)
	{
		return createBitmap(context, path, rotation, scaleType, w, h, config);
	}

	private static Bitmap decode(Context context, Object src, BitmapFactory.Options opts)
	{
		if(src instanceof String)
		{
			return BitmapFactory.decodeFile((String)src, opts);
		}
		if(src instanceof Integer && context != null)
		{
			return BitmapFactory.decodeResource(context.getResources(), (Integer)src, opts);
		}
		return null;
	}
}
