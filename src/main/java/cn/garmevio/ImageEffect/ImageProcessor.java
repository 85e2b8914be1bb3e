package cn.garmevio.ImageEffect;

import android.graphics.Bitmap;

/**
 * The pixel work behind the photo effects, done in Java on the bitmaps' pixel arrays: colour
 * matrices by effect name, opacity mixes of two bitmaps and blend modes of a texture over a colour.
 */
public class ImageProcessor
{
	/** Colour matrices (4x5, as android.graphics.ColorMatrix) by effect name. */
	static final String[] EFFECT_NAMES = {"ORIGINAL", "GRAY", "SEPIA", "WARM", "COLD", "BRIGHT", "DARK", "VIVID", "FADE", "INVERT"};
	static final float[][] EFFECT_MATRICES = {
		{1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0},
		{0.299f, 0.587f, 0.114f, 0, 0, 0.299f, 0.587f, 0.114f, 0, 0, 0.299f, 0.587f, 0.114f, 0, 0, 0, 0, 0, 1, 0},
		{0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0, 0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0},
		{1.1f, 0, 0, 0, 10, 0, 1.02f, 0, 0, 5, 0, 0, 0.85f, 0, 0, 0, 0, 0, 1, 0},
		{0.88f, 0, 0, 0, 0, 0, 1, 0, 0, 5, 0, 0, 1.15f, 0, 10, 0, 0, 0, 1, 0},
		{1, 0, 0, 0, 40, 0, 1, 0, 0, 40, 0, 0, 1, 0, 40, 0, 0, 0, 1, 0},
		{0.7f, 0, 0, 0, 0, 0, 0.7f, 0, 0, 0, 0, 0, 0.7f, 0, 0, 0, 0, 0, 1, 0},
		{1.4f, 0, 0, 0, -51, 0, 1.4f, 0, 0, -51, 0, 0, 1.4f, 0, -51, 0, 0, 0, 1, 0},
		{0.75f, 0, 0, 0, 50, 0, 0.75f, 0, 0, 50, 0, 0, 0.75f, 0, 50, 0, 0, 0, 1, 0},
		{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0},
	};

	/**
	 * The matrix for an effect: by its name where the name is one of EFFECT_NAMES (case and
	 * separators ignored), else by its index in the effect list, index 0 being the original.
	 */
	public static float[] effectMatrix(String name, int index)
	{
		if(name != null)
		{
			String key = name.replaceAll("[^A-Za-z]", "").toUpperCase();
			for(int i = 0; i < EFFECT_NAMES.length; i++)
			{
				if(EFFECT_NAMES[i].equals(key))
				{
					return EFFECT_MATRICES[i];
				}
			}
		}
		if(index <= 0)
		{
			return EFFECT_MATRICES[0];
		}
		return EFFECT_MATRICES[1 + (index - 1) % (EFFECT_MATRICES.length - 1)];
	}

	/** A new mutable ARGB bitmap holding src's pixels run through the 4x5 colour matrix. */
	public static Bitmap applyColorMatrix(Bitmap src, float[] m)
	{
		if(src == null || src.isRecycled())
		{
			return null;
		}
		int w = src.getWidth(), h = src.getHeight();
		int[] px = new int[w * h];
		src.getPixels(px, 0, w, 0, 0, w, h);
		for(int i = 0; i < px.length; i++)
		{
			int c = px[i];
			int a = c >>> 24, r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
			int nr = clamp(m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4]);
			int ng = clamp(m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9]);
			int nb = clamp(m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14]);
			int na = clamp(m[15] * r + m[16] * g + m[17] * b + m[18] * a + m[19]);
			px[i] = (na << 24) | (nr << 16) | (ng << 8) | nb;
		}
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(px, 0, w, 0, 0, w, h);
		return out;
	}

	/**
	 * Lays over (scaled to src's size) on src at an opacity of alpha percent (0 keeps src, 100
	 * gives over) and returns the result as a new bitmap of the given config.
	 */
	public static Bitmap mixBitmaps(Bitmap src, Bitmap over, int alpha, Bitmap.Config config)
	{
		if(src == null || src.isRecycled())
		{
			return null;
		}
		int w = src.getWidth(), h = src.getHeight();
		int[] base = new int[w * h];
		src.getPixels(base, 0, w, 0, 0, w, h);
		if(over != null && !over.isRecycled())
		{
			int[] top = pixelsAtSize(over, w, h);
			int k = Math.max(0, Math.min(100, alpha));
			for(int i = 0; i < base.length; i++)
			{
				base[i] = lerp(base[i], top[i], k / 100f);
			}
		}
		Bitmap out = Bitmap.createBitmap(w, h, config != null ? config : Bitmap.Config.ARGB_8888);
		out.setPixels(base, 0, w, 0, 0, w, h);
		return out;
	}

	public static Bitmap blendBitmaps(Bitmap src, Bitmap over, int alpha, Bitmap.Config config)
	{
		return mixBitmaps(src, over, alpha, config);
	}

	public static Bitmap mixBitmap(Bitmap src, Bitmap over, int alpha, Bitmap.Config config)
	{
		return mixBitmaps(src, over, alpha, config);
	}

	public static Bitmap applyFilter(Bitmap src, Bitmap over, int alpha, Bitmap.Config config)
	{
		return mixBitmaps(src, over, alpha, config);
	}

	/**
	 * Blends top (tiled to base's size) over base with the named blend mode ("multiply",
	 * "screen", "overlay", "softlight", "hardlight", "darken", "lighten", anything else normal) at
	 * opacity alpha (0..1; above 1 is read as a percentage; below 0 means fully). Returns a new
	 * ARGB bitmap of base's size.
	 */
	public static Bitmap blend(Bitmap base, Bitmap top, String mode, float alpha)
	{
		if(base == null || base.isRecycled())
		{
			return null;
		}
		int w = base.getWidth(), h = base.getHeight();
		int[] b = new int[w * h];
		base.getPixels(b, 0, w, 0, 0, w, h);
		if(top != null && !top.isRecycled())
		{
			int tw = top.getWidth(), th = top.getHeight();
			int[] t = new int[tw * th];
			top.getPixels(t, 0, tw, 0, 0, tw, th);
			float k = alpha < 0 ? 1f : (alpha > 1 ? Math.min(1f, alpha / 100f) : alpha);
			String m = mode == null ? "" : mode.replaceAll("[^A-Za-z]", "").toLowerCase();
			for(int y = 0; y < h; y++)
			{
				for(int x = 0; x < w; x++)
				{
					int i = y * w + x;
					int tc = t[(y % th) * tw + (x % tw)];
					int bc = b[i];
					int mixed = (bc & 0xff000000)
							| (blendChannel(m, (bc >> 16) & 0xff, (tc >> 16) & 0xff) << 16)
							| (blendChannel(m, (bc >> 8) & 0xff, (tc >> 8) & 0xff) << 8)
							| blendChannel(m, bc & 0xff, tc & 0xff);
					b[i] = lerp(bc, mixed, k * ((tc >>> 24) / 255f));
				}
			}
		}
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(b, 0, w, 0, 0, w, h);
		return out;
	}

	/** A new bitmap of src's alpha with every colour replaced by color's RGB (color's alpha scales it). */
	public static Bitmap tint(Bitmap src, int color)
	{
		if(src == null || src.isRecycled())
		{
			return null;
		}
		int w = src.getWidth(), h = src.getHeight();
		int[] px = new int[w * h];
		src.getPixels(px, 0, w, 0, 0, w, h);
		int ca = color >>> 24;
		for(int i = 0; i < px.length; i++)
		{
			int a = (px[i] >>> 24) * ca / 255;
			px[i] = (a << 24) | (color & 0xffffff);
		}
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(px, 0, w, 0, 0, w, h);
		return out;
	}

	static int blendChannel(String mode, int b, int t)
	{
		switch(mode)
		{
			case "multiply": return b * t / 255;
			case "screen": return 255 - (255 - b) * (255 - t) / 255;
			case "overlay": return b < 128 ? 2 * b * t / 255 : 255 - 2 * (255 - b) * (255 - t) / 255;
			case "hardlight": return t < 128 ? 2 * b * t / 255 : 255 - 2 * (255 - b) * (255 - t) / 255;
			case "softlight": return clamp((255 - 2 * t) * b / 255f * b / 255f + 2 * t * b / 255f);
			case "darken": return Math.min(b, t);
			case "lighten": return Math.max(b, t);
			default: return t;
		}
	}

	static int[] pixelsAtSize(Bitmap bmp, int w, int h)
	{
		Bitmap s = (bmp.getWidth() == w && bmp.getHeight() == h) ? bmp : Bitmap.createScaledBitmap(bmp, w, h, true);
		int[] px = new int[w * h];
		s.getPixels(px, 0, w, 0, 0, w, h);
		if(s != bmp)
		{
			s.recycle();
		}
		return px;
	}

	static int lerp(int c0, int c1, float k)
	{
		int a = Math.round((c0 >>> 24) + ((c1 >>> 24) - (c0 >>> 24)) * k);
		int r = Math.round(((c0 >> 16) & 0xff) + (((c1 >> 16) & 0xff) - ((c0 >> 16) & 0xff)) * k);
		int g = Math.round(((c0 >> 8) & 0xff) + (((c1 >> 8) & 0xff) - ((c0 >> 8) & 0xff)) * k);
		int b = Math.round((c0 & 0xff) + ((c1 & 0xff) - (c0 & 0xff)) * k);
		return (a << 24) | (r << 16) | (g << 8) | b;
	}

	static int clamp(float v)
	{
		return v < 0 ? 0 : (v > 255 ? 255 : (int) v);
	}
}
