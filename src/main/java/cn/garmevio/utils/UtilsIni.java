package cn.garmevio.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Design-pixel scaling (720 px wide design), pressed-state selectors and the stored app code.
 */
public class UtilsIni
{
	public static int scaleSize(int px)
	{
		return Utils.getRealPixel(px);
	}

	public static int getRealPixel(int px)
	{
		return Utils.getRealPixel(px);
	}

	public static int scalePixel(int px)
	{
		return Utils.getRealPixel(px);
	}

	public static int getScaledPixel(int px)
	{
		return Utils.getRealPixel(px);
	}

	public static int getScaledSize(int px)
	{
		return Utils.getRealPixel(px);
	}

	public static int toScaledPixel(int px)
	{
		return Utils.getRealPixel(px);
	}

	public static int toPixel(int px)
	{
		return Utils.getRealPixel(px);
	}

	public static int toScreenPixel(int px)
	{
		return Utils.getRealPixel(px);
	}

	public static int toThumbPixel(int px)
	{
		return Utils.getRealPixel(px);
	}

	public static int getScaledHeight(int px)
	{
		return Utils.getRealPixel(px);
	}

	public static int scaleHeight(int px)
	{
		return Utils.getRealPixel(px);
	}

	/** The design size in screen pixels without rounding. */
	public static float toRealPixel(int px)
	{
		return px * Utils.getScreenWidth() / (float)Utils.DESIGN_WIDTH;
	}

	public static int getScreenWidth()
	{
		return Utils.getScreenWidth();
	}

	public static int getScreenHeight(Context context)
	{
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** The SD card root, without a trailing "/". */
	public static String getSdcardPath()
	{
		return Utils.getSdcardPath();
	}

	public static StateListDrawable createPressedSelector(Context context, Drawable normal, Drawable pressed)
	{
		return Utils.createStateDrawable(context, normal, pressed);
	}

	public static StateListDrawable makeSelector(Context context, Drawable normal, Drawable pressed)
	{
		return Utils.createStateDrawable(context, normal, pressed);
	}

	public static StateListDrawable createPressedDrawable(Context context, Drawable normal, Drawable pressed)
	{
		return Utils.createStateDrawable(context, normal, pressed);
	}

	/** app_code as config.xml stores it: the number as text (MyStringUtils.decodeAppCode reads it). */
	public static String encodeAppCode(Context context, int code)
	{
		return String.valueOf(code);
	}
}
