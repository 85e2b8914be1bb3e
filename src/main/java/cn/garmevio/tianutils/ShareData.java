package cn.garmevio.tianutils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import cn.garmevio.utils.Utils;

/**
 * Screen size and design-pixel scaling (720 px wide design) shared by the pages.
 */
public class ShareData
{
	public static int screenWidth;
	public static int screenHeight;
	/** Screen width over the 720 px design width; resource pictures are scaled by it. */
	public static float resScale = 1;

	public static void init(Activity activity)
	{
		Utils.init(activity);
		setScreen(Utils.screenWidth, Utils.screenHeight);
	}

	/** Takes the size from the activity, or from the display for other contexts. */
	public static void init(Context context)
	{
		if(context instanceof Activity)
		{
			init((Activity)context);
			return;
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		setScreen(dm.widthPixels, dm.heightPixels);
	}

	public static void initScreenInfo(Activity activity)
	{
		init(activity);
	}

	public static void initData(Activity activity)
	{
		init(activity);
	}

	private static void setScreen(int w, int h)
	{
		screenWidth = w;
		screenHeight = h;
		resScale = w / (float)Utils.DESIGN_WIDTH;
	}

	public static int getScreenWidth()
	{
		return screenWidth > 0 ? screenWidth : Utils.getScreenWidth();
	}

	public static int getScreenHeight()
	{
		return screenHeight > 0 ? screenHeight : Utils.getScreenHeight();
	}

	public static int getRealPixel(int px)
	{
		int r = (int)(px * getScreenWidth() / (float)Utils.DESIGN_WIDTH);
		if(px > 0 && r == 0)
		{
			r = 1;
		}
		return r;
	}

	public static int scaleSize(int px)
	{
		return getRealPixel(px);
	}

	public static int scalePixel(int px)
	{
		return getRealPixel(px);
	}

	public static int scalePx(int px)
	{
		return getRealPixel(px);
	}

	public static int scale(int px)
	{
		return getRealPixel(px);
	}

	public static int scaleToScreen(int px)
	{
		return getRealPixel(px);
	}

	public static int getScaledSize(int px)
	{
		return getRealPixel(px);
	}

	public static int dpToPx(int px)
	{
		return getRealPixel(px);
	}

	public static int toPixel(int px)
	{
		return getRealPixel(px);
	}

	public static int toPixels(int px)
	{
		return getRealPixel(px);
	}
}
