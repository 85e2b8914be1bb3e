package cn.garmevio.statistics;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import cn.garmevio.config.ConfigIni;
import cn.garmevio.config.Configure;
import cn.garmevio.pageAbout.PhoneTools;
import cn.garmevio.statisticlibs.IStat;

/**
 * The app's data for its own statistics records. The upload addresses come from the manifest's
 * meta-data STAT_UPLOAD_URL, STAT_ALT_UPLOAD_URL and STAT_LOCATION_URL; without them nothing is
 * posted.
 */
public class AppInterface implements IStat
{
	private static AppInterface sInstance;
	private final Context context;

	private AppInterface(Context context)
	{
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized AppInterface getInstance(Context context)
	{
		if(sInstance == null)
		{
			sInstance = new AppInterface(context);
		}
		return sInstance;
	}

	private String metaData(String name)
	{
		try
		{
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle data = info.metaData;
			return data != null ? data.getString(name) : null;
		}
		catch(Exception e)
		{
			return null;
		}
	}

	/** The device, which the records count as the machine. */
	@Override
	public String getUid()
	{
		return new PhoneTools().getDeviceId(context);
	}

	/** The signed-in account, empty when nobody is signed in. */
	@Override
	public String getBid(Context context)
	{
		return Configure.getPocoUid();
	}

	@Override
	public String getTjVer()
	{
		return "1";
	}

	@Override
	public String getClientVer()
	{
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch(Exception e)
		{
			return "";
		}
	}

	@Override
	public String getClientId()
	{
		return context.getPackageName();
	}

	@Override
	public String getUploadUrl()
	{
		return metaData("STAT_UPLOAD_URL");
	}

	@Override
	public String getAltUploadUrl()
	{
		return metaData("STAT_ALT_UPLOAD_URL");
	}

	@Override
	public String getLocationUrl(Context context)
	{
		return metaData("STAT_LOCATION_URL");
	}

	/** Records made against the beta servers count as test ("env") use. */
	@Override
	public boolean isEnvMode(Context context)
	{
		return !"prod".equals(ConfigIni.buildEnv);
	}

	@Override
	public String getPhoneType(Context context)
	{
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	@Override
	public String getMemory(Context context)
	{
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		return String.valueOf(info.totalMem);
	}
}
