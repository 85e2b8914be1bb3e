package cn.garmevio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import cn.garmevio.tianutils.MakeBmpV2;

/**
 * Makes a new bitmap from another: turned by a multiple of 90 degrees and scaled.
 * Sizes of -1 keep the picture's own size. Scale type 2 stretches to exactly w x h; any other
 * keeps the proportions and fits inside w x h.
 */
public class MakeBmp
{
	public static final int SCALE_STRETCH = 2;

	public static Bitmap createBitmap(Bitmap src, int w, int h, float scaleType, int rotation, Bitmap.Config config)
	{
		if(src == null || src.isRecycled())
		{
			return null;
		}
		rotation = ((rotation % 360) + 360) % 360;
		boolean turned = rotation == 90 || rotation == 270;
		int srcW = turned ? src.getHeight() : src.getWidth();
		int srcH = turned ? src.getWidth() : src.getHeight();
		int outW = srcW;
		int outH = srcH;
		if(w > 0 && h > 0)
		{
			if((int)scaleType == SCALE_STRETCH)
			{
				outW = w;
				outH = h;
			}
			else
			{
				float s = Math.min(w / (float)srcW, h / (float)srcH);
				outW = Math.max(1, Math.round(srcW * s));
				outH = Math.max(1, Math.round(srcH * s));
			}
		}
		Matrix m = new Matrix();
		m.postTranslate(-src.getWidth() / 2f, -src.getHeight() / 2f);
		m.postRotate(rotation);
		m.postScale(outW / (float)srcW, outH / (float)srcH);
		m.postTranslate(outW / 2f, outH / 2f);
		Bitmap out = Bitmap.createBitmap(outW, outH, config != null ? config : Bitmap.Config.ARGB_8888);
		new Canvas(out).drawBitmap(src, m, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
		return out;
	}

	public static Bitmap scaleBitmap(Bitmap src, int w, int h, int scaleType, Bitmap.Config config)
	{
		return createBitmap(src, w, h, scaleType, 0, config);
	}

	/** Decodes a file path or a drawable id (see MakeBmpV2.createBitmap). */
	public static Bitmap createBitmap(Context context, Object src, int rotation, float ratio, int w, int h, Bitmap.Config config)
	{
		return MakeBmpV2.createBitmap(context, src, rotation, ratio, w, h, config);
	}
}
