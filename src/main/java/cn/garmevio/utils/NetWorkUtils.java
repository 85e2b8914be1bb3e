package cn.garmevio.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state read from the system's ConnectivityManager.
 */
public class NetWorkUtils
{
	private static NetworkInfo activeNetwork(Context context)
	{
		if(context == null)
		{
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm != null ? cm.getActiveNetworkInfo() : null;
	}

	public static boolean isNetworkAvailable(Context context)
	{
		return cn.garmevio.frameworks.utils.Utils.isNetworkAvailable(context);
	}

	public static boolean isNetworkConnected(Context context)
	{
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isConnected(Context context)
	{
		return isNetworkConnected(context);
	}

	public static boolean isWifiConnected(Context context)
	{
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isWifi(Context context)
	{
		return isWifiConnected(context);
	}
}
