package cn.garmevio.utils;

import android.content.Context;

public class ResourceStringUtil
{
	/** The string resource with its %s/%d places filled from args. */
	public static String getString(Context context, int resId, Object... args)
	{
		return context.getString(resId, args);
	}
}
