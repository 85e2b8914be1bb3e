package cn.garmevio.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * SD card state and free space.
 */
public class SDCardUtils
{
	public static boolean isSDCardAvailable()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static File getSdCardRoot()
	{
		return Environment.getExternalStorageDirectory();
	}

	/** Free space on the SD card in MB; 0 when it is not mounted. */
	public static long getAvailableSize()
	{
		if(!isSDCardAvailable())
		{
			return 0;
		}
		try
		{
			return new StatFs(getSdCardRoot().getPath()).getAvailableBytes() / (1024 * 1024);
		}
		catch(Exception e)
		{
			return 0;
		}
	}
}
