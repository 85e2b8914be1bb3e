package cn.garmevio.pageAbout;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import cn.garmevio.utils.Utils;

/**
 * Facts about the phone (device id, system, CPU, country) and links tagged with the app's
 * platform and version.
 */
public class PhoneTools
{
	private static Context appContext;
	private static String appVersion = "";

	public static void init(Context context)
	{
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		appVersion = Utils.getAppVersionName(appContext);
	}

	/** The system's ANDROID_ID; "" when there is none. */
	public String getDeviceId(Context context)
	{
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id != null ? id : "";
	}

	public int getSdkVersion()
	{
		return Build.VERSION.SDK_INT;
	}

	/** The link with os_type=android and the app version added to its query. */
	public static String formatUrl(String url)
	{
		if(url == null)
		{
			return null;
		}
		return url + (url.contains("?") ? "&" : "?") + "os_type=android&version=" + appVersion;
	}

	public static Map<String, String> collectDeviceInfo()
	{
		Map<String, String> info = new LinkedHashMap<String, String>();
		info.put("brand", Build.BRAND);
		info.put("manufacturer", Build.MANUFACTURER);
		info.put("hardware", Build.HARDWARE);
		return info;
	}

	/** The brand and maker, e.g. "google Google"; "" when unknown. */
	public static String formatDeviceInfo(Map<String, String> info)
	{
		StringBuilder sb = new StringBuilder();
		for(String key : new String[]{"brand", "manufacturer"})
		{
			String value = info != null ? info.get(key) : null;
			if(value != null && value.length() > 0 && !"unknown".equals(value) && sb.indexOf(value) < 0)
			{
				if(sb.length() > 0)
				{
					sb.append(' ');
				}
				sb.append(value);
			}
		}
		return sb.toString();
	}

	/** The text of /proc/cpuinfo; "" when it can't be read. */
	public String getCpuInfo()
	{
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			while((line = reader.readLine()) != null)
			{
				sb.append(line).append('\n');
			}
		}
		catch(IOException e)
		{
			return "";
		}
		finally
		{
			if(reader != null)
			{
				try
				{
					reader.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

	/** The "Hardware" (or else "model name") value of cpuinfo text; "" when it has none. */
	public String getCpuName(String cpuInfo)
	{
		if(cpuInfo == null)
		{
			return "";
		}
		String model = "";
		for(String line : cpuInfo.split("\n"))
		{
			int colon = line.indexOf(':');
			if(colon < 0)
			{
				continue;
			}
			String key = line.substring(0, colon).trim();
			String value = line.substring(colon + 1).trim();
			if(key.equals("Hardware") && value.length() > 0)
			{
				return value;
			}
			if(key.equals("model name") && model.length() == 0)
			{
				model = value;
			}
		}
		return model;
	}

	/** The SIM's (else the network's, else the locale's) country code, e.g. "cn". */
	public String getCountryCode()
	{
		String code = null;
		if(appContext != null)
		{
			TelephonyManager tm = (TelephonyManager)appContext.getSystemService(Context.TELEPHONY_SERVICE);
			if(tm != null)
			{
				code = tm.getSimCountryIso();
				if(code == null || code.length() == 0)
				{
					code = tm.getNetworkCountryIso();
				}
			}
		}
		if(code == null || code.length() == 0)
		{
			code = Locale.getDefault().getCountry();
		}
		return code;
	}

	/** The country's name in English, e.g. "China" for "cn"; "" when unknown. */
	public String getCountryName(String code)
	{
		if(code == null || code.length() == 0)
		{
			return "";
		}
		return new Locale("", code.toUpperCase(Locale.US)).getDisplayCountry(Locale.ENGLISH);
	}
}
