package cn.garmevio.tianutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state from the system's ConnectivityManager.
 */
public class NetState
{
	public static boolean isNetworkConnected(Context context)
	{
		return cn.garmevio.utils.NetWorkUtils.isNetworkConnected(context);
	}

	/** ConnectivityManager's type of the active network (1 = Wi-Fi), or -1 with none. */
	public static int getNetType(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected() ? info.getType() : -1;
	}
}
