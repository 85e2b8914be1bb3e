/*
 * Holds screen metrics in static fields that initScreenInfo fills, scales sizes against a 720-wide
 * design, and checks network availability.
 */
package cn.garmevio.frameworks.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.Display;

public class Utils
{
	public static int screenShortSide;
	public static int screenLongSide;
	public static float density;
	public static float densityDpi;
	public static ActivityManager activityManager;

	public static int designWidth = 720;
	public static int designHeight = 1280;

	public static void initScreenInfo(Activity spage)
	{
		Display display = spage.getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		int h = display.getHeight();
		int w = display.getWidth();

		//App客戶端的长宽计算
		screenShortSide = w < h ? w : h;
		screenLongSide = w >= h ? w : h;
		density = dm.density;
		densityDpi = dm.densityDpi;

		activityManager = ((ActivityManager)spage.getSystemService(Context.ACTIVITY_SERVICE));
	}

	public static int scaleToScreen(int srcVal)
	{
		// With a short side of 1080, 100 becomes 1080*100/720 = 150. Before initScreenInfo runs
		// the short side is 0, so every result is 0.
		int r = screenShortSide * srcVal / designWidth;
		// Keeps a one-pixel size visible: on a 480 short side, 480*1/720 truncates to 0 and is
		// raised to 1.
		if(srcVal == 1 && r == 0)
		{
			r = 1;
		}
		return r;
	}

	public static boolean isNetworkAvailable(Context context)
	{
		boolean result = false;
		// A null context gives false without touching any system service.
		if(context != null)
		{
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netw = cm.getActiveNetworkInfo();
			if (netw != null && netw.isAvailable()) {
				result = true;
			}
		}
		return result;
	}
}
