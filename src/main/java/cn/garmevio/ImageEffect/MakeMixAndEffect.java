package cn.garmevio.ImageEffect;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garmevio.jsonBean.EffectInfo;
import cn.garmevio.jsonBean.EffectItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The photo effects (Effect/PuzzleEffect.json entries, by index) and the colour/texture mixes of
 * the editors. The pixel work is ImageProcessor's.
 */
public class MakeMixAndEffect
{
	/** The effect list; effectList and effects are the same list under the names other callers use. */
	public static final List<EffectItem> effectItems = new ArrayList<>();
	public static final List<EffectItem> effectList = effectItems;
	public static final List<EffectItem> effects = effectItems;
	public static HashMap<String, List<EffectInfo>> effectInfoMap;

	/** Replaces the effect list with items (a null list leaves it empty). */
	public static void setEffectItems(List<EffectItem> items)
	{
		synchronized(effectItems)
		{
			effectItems.clear();
			if(items != null)
			{
				effectItems.addAll(items);
			}
		}
	}

	/** The index of the effect whose name (or else id) is name, ignoring case; -1 when there is none. */
	public static int getEffectIndex(String name)
	{
		if(name == null)
		{
			return -1;
		}
		for(int i = 0; i < effectItems.size(); i++)
		{
			EffectItem item = effectItems.get(i);
			if(item != null && (name.equalsIgnoreCase(item.name) || name.equalsIgnoreCase(item.id)))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * src with effect number index applied, as a new ARGB bitmap; src is left as it is. The last
	 * argument is the callers' draw flag and does not change the result.
	 */
	public static Bitmap makeEffect(Context context, Bitmap src, int index, boolean flag)
	{
		String name = index >= 0 && index < effectItems.size() && effectItems.get(index) != null ? effectItems.get(index).name : null;
		return ImageProcessor.applyColorMatrix(src, ImageProcessor.effectMatrix(name, index));
	}

	public static Bitmap applyEffect(Context context, Bitmap src, int index, boolean flag)
	{
		return makeEffect(context, src, index, flag);
	}

	public static Bitmap createMaskBitmap(Context context, Bitmap src, int index, boolean flag)
	{
		return makeEffect(context, src, index, flag);
	}

	/** The texture laid over the colour bitmap with blend mode mixStr at opacity alpha (see ImageProcessor.blend). */
	public static Bitmap mixBitmap(Bitmap color, Bitmap texture, int layer, String mixStr, float alpha)
	{
		return ImageProcessor.blend(color, texture, mixStr, alpha);
	}

	public static Bitmap mixBitmaps(Bitmap color, Bitmap texture, int layer, String mixStr, float alpha)
	{
		return mixBitmap(color, texture, layer, mixStr, alpha);
	}

	public static Bitmap makeMix(Bitmap color, Bitmap texture, int layer, String mixStr, float alpha)
	{
		return mixBitmap(color, texture, layer, mixStr, alpha);
	}

	/** A new bitmap with src's shape (its alpha) in color. */
	public static Bitmap mixColor(Bitmap src, int color)
	{
		return ImageProcessor.tint(src, color);
	}

	public static Bitmap tintBitmap(Bitmap src, int color)
	{
		return mixColor(src, color);
	}

	public static Bitmap changeColor(Bitmap src, int color)
	{
		return mixColor(src, color);
	}

	public static Bitmap applyColor(Bitmap src, int color)
	{
		return mixColor(src, color);
	}

	/**
	 * A new ARGB bitmap of src's size: src over a soft shadow of its own shape, one 60th of its
	 * width down and right, in 30% black.
	 */
	public static Bitmap addShadow(Bitmap src)
	{
		if(src == null || src.isRecycled())
		{
			return null;
		}
		int w = src.getWidth(), h = src.getHeight();
		int d = Math.max(1, w / 60);
		int[] px = new int[w * h];
		src.getPixels(px, 0, w, 0, 0, w, h);
		int[] out = new int[w * h];
		for(int y = 0; y < h; y++)
		{
			for(int x = 0; x < w; x++)
			{
				int sx = x - d, sy = y - d;
				int sa = (sx >= 0 && sy >= 0) ? (px[sy * w + sx] >>> 24) * 77 / 255 : 0;
				int c = px[y * w + x];
				float k = (c >>> 24) / 255f;
				out[y * w + x] = ImageProcessor.lerp(sa << 24, c | 0xff000000, k);
			}
		}
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(out, 0, w, 0, 0, w, h);
		return result;
	}

	public static Bitmap convertBitmap(Bitmap src)
	{
		return addShadow(src);
	}

	public static Bitmap processBitmap(Bitmap src)
	{
		return addShadow(src);
	}
}
