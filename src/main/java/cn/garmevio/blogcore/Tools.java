/*
 * Static helpers for the blog classes. They check whether a package is installed, build
 * transaction strings that end in a timestamp, test a stored millisecond string against a time
 * window, and turn reply bytes into text. None of the methods keep state.
 */
package cn.garmevio.blogcore;

import android.content.Context;
import android.content.pm.PackageManager;

import cn.garmevio.tianutils.NetCore2;

public class Tools
{
	/**
	 * 检查某个来源应用程序是否安装
	 * @param context 指当前context
	 * @param packageName 指来源应用程序包名
	 * @return 来源应用程序是否安装
	 */
	public static boolean isAppInstalled(Context context, String packageName)
	{
		boolean installed = false;
		// Null and empty names stay false. So does a lookup that throws NameNotFoundException or
		// any other RuntimeException.
		if (packageName != null && !"".equals(packageName))
		{
			try
			{
				synchronized (context)
				{
					// Only the absence of an exception matters here, and the returned
					// ApplicationInfo is discarded.
					context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
					installed = true;
				}
			}
			catch (PackageManager.NameNotFoundException ex)
			{
				installed = false;
			}
			catch (RuntimeException ex)
			{
				installed = false;
			}
		}

		return installed;
	}
	
	public static String appendTimestamp(String source)
	{
		String result = source;
		// A null source yields only the digits of currentTimeMillis. Otherwise those digits are
		// appended, so "img" becomes "img" followed by the millis.
		if(result == null)
		{
			result = String.valueOf(System.currentTimeMillis());
		}
		else
		{
			result += System.currentTimeMillis();
		}
		return result;
	}
	
	
	public static boolean isWithinTimeout(String t, long currentTime, long expireDuration) 
	{
		boolean withinTimeout = true;
		// Null, empty or unparsable t gives true. Otherwise the result is false only when t minus
		// currentTime exceeds expireDuration: t=5000, currentTime=1000, expireDuration=3000 gives
		// 4000 > 3000, so false.
		if(t != null && t.length() > 0)
		{
			long time = 0;
			try
			{
				time = Long.valueOf(t);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return withinTimeout;
			}
			if(time - currentTime > expireDuration)
			{
				withinTimeout = false;
			}
		}
		return withinTimeout;
	}

	
	/**
	 * 取得信息文本
	 */
	public static String getMessageText(NetCore2.NetMsg netMsg)
	{
		String result = null;
		if(netMsg != null && netMsg.data != null)
		{
			// Decodes with the platform default charset.
			result = new String(netMsg.data);
		}
		return result;
	}

	/**
	 * 取得信息文本 of a reply body given as bytes.
	 */
	public static String getMessageText(byte[] data)
	{
		return data == null ? null : new String(data);
	}
	
	/**
	 * 用于建立十六进制字符的输出的小写字符数组
	 */
	private static final char hexDigits[] = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
	
}
