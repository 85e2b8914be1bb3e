package cn.garmevio.poloader.utils;

import android.os.Environment;

/**
 * The root of external storage, under which downloads are saved.
 */
public class SDCardUtils
{
	public static String getSdCardRoot()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
