package cn.garmevio.image;

import android.graphics.Bitmap;

/**
 * Pixel filters on bitmaps: masking by another bitmap's alpha, colour overlays, grey and blur.
 */
public class filter
{
	/**
	 * Keeps dst only where mask is opaque: each pixel's alpha is multiplied by the alpha of the
	 * mask (scaled to dst's size) at that point. dst must be mutable; it is changed in place.
	 */
	public static void applyMask(Bitmap dst, Bitmap mask)
	{
		if(dst == null || mask == null || dst.isRecycled() || mask.isRecycled() || !dst.isMutable())
		{
			return;
		}
		int w = dst.getWidth(), h = dst.getHeight();
		Bitmap m = (mask.getWidth() == w && mask.getHeight() == h) ? mask : Bitmap.createScaledBitmap(mask, w, h, true);
		int[] px = new int[w * h];
		int[] mk = new int[w * h];
		dst.getPixels(px, 0, w, 0, 0, w, h);
		m.getPixels(mk, 0, w, 0, 0, w, h);
		if(m != mask)
		{
			m.recycle();
		}
		for(int i = 0; i < px.length; i++)
		{
			int a = (px[i] >>> 24) * (mk[i] >>> 24) / 255;
			px[i] = (a << 24) | (px[i] & 0xffffff);
		}
		if(!dst.hasAlpha())
		{
			dst.setHasAlpha(true);
		}
		dst.setPixels(px, 0, w, 0, 0, w, h);
	}

	public static void maskBlend(Bitmap dst, Bitmap mask)
	{
		applyMask(dst, mask);
	}

	/** A new ARGB bitmap: bmp with color (its alpha as opacity) laid over every pixel. */
	public static Bitmap applyColorMask(Bitmap bmp, int color)
	{
		if(bmp == null || bmp.isRecycled())
		{
			return bmp;
		}
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] px = new int[w * h];
		bmp.getPixels(px, 0, w, 0, 0, w, h);
		int ca = color >>> 24, cr = (color >> 16) & 0xff, cg = (color >> 8) & 0xff, cb = color & 0xff;
		for(int i = 0; i < px.length; i++)
		{
			int c = px[i];
			int r = (((c >> 16) & 0xff) * (255 - ca) + cr * ca) / 255;
			int g = (((c >> 8) & 0xff) * (255 - ca) + cg * ca) / 255;
			int b = ((c & 0xff) * (255 - ca) + cb * ca) / 255;
			px[i] = (c & 0xff000000) | (r << 16) | (g << 8) | b;
		}
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(px, 0, w, 0, 0, w, h);
		return out;
	}

	public static Bitmap overlayColor(Bitmap bmp, int color)
	{
		return applyColorMask(bmp, color);
	}

	/** bmp blurred, then color laid over it. */
	public static Bitmap blurWithMask(Bitmap bmp, int color)
	{
		return applyColorMask(blur(bmp, 0), color);
	}

	/** A new ARGB bitmap of bmp in grey (luma); the second argument is the callers' mode (0). */
	public static Bitmap toGray(Bitmap bmp, int mode)
	{
		if(bmp == null || bmp.isRecycled())
		{
			return bmp;
		}
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] px = new int[w * h];
		bmp.getPixels(px, 0, w, 0, 0, w, h);
		for(int i = 0; i < px.length; i++)
		{
			int c = px[i];
			int y = (((c >> 16) & 0xff) * 299 + ((c >> 8) & 0xff) * 587 + (c & 0xff) * 114) / 1000;
			px[i] = (c & 0xff000000) | (y << 16) | (y << 8) | y;
		}
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(px, 0, w, 0, 0, w, h);
		return out;
	}

	public static Bitmap process(Bitmap bmp, int mode)
	{
		return toGray(bmp, mode);
	}

	/**
	 * A new ARGB bitmap of bmp box-blurred (horizontal then vertical pass) with the given radius;
	 * 0 or less means one 40th of the shorter side.
	 */
	public static Bitmap blur(Bitmap bmp, int radius)
	{
		if(bmp == null || bmp.isRecycled())
		{
			return bmp;
		}
		int w = bmp.getWidth(), h = bmp.getHeight();
		int r = radius > 0 ? radius : Math.max(1, Math.min(w, h) / 40);
		int[] px = new int[w * h];
		bmp.getPixels(px, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		boxPass(px, tmp, w, h, r, 1, w);
		boxPass(tmp, px, h, w, r, w, 1);
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(px, 0, w, 0, 0, w, h);
		return out;
	}

	/** One box-blur pass along lines of length len (step apart within a line, lineStep between lines). */
	private static void boxPass(int[] in, int[] out, int len, int lines, int r, int step, int lineStep)
	{
		for(int line = 0; line < lines; line++)
		{
			int base = line * lineStep;
			for(int i = 0; i < len; i++)
			{
				int a = 0, rr = 0, g = 0, b = 0, n = 0;
				for(int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++)
				{
					int c = in[base + k * step];
					a += c >>> 24;
					rr += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
				out[base + i * step] = ((a / n) << 24) | ((rr / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
	}
}
