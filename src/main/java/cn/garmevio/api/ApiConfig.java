package cn.garmevio.api;

import android.content.Context;

/**
 * Settings of the Retrofit client: the server, the project (first path segment), the environment
 * (ApiInd, the segment after "biz") and the app key and version sent in each request. Set once by
 * APIConfig; the first init wins until release().
 */
public class ApiConfig
{
	public enum ApiInd
	{
		DEV,
		BETA,
		PROD
	}

	private static ApiConfig instance;

	private final Context context;
	private final String server;
	private final String version;
	private final ApiInd apiInd;
	private final String appUrlName;
	private final String appName;

	private ApiConfig(Context context, String server, String version, ApiInd apiInd, String appUrlName, String appName)
	{
		this.context = context.getApplicationContext();
		this.server = server;
		this.version = version;
		this.apiInd = apiInd;
		this.appUrlName = appUrlName;
		this.appName = appName;
	}

	public static synchronized void init(Context context, String server, String version, ApiInd apiInd, String appUrlName, String appName)
	{
		if(instance == null)
		{
			instance = new ApiConfig(context, server, version, apiInd, appUrlName, appName);
		}
	}

	public static synchronized void release()
	{
		instance = null;
	}

	public static boolean isInitialized()
	{
		return instance != null;
	}

	public static ApiConfig getInstance()
	{
		return instance;
	}

	public Context getContext()
	{
		return context;
	}

	/** The server with a closing "/", as Retrofit needs. */
	public String getBaseUrl()
	{
		return server.endsWith("/") ? server : server + "/";
	}

	public String getAppUrlName()
	{
		return appUrlName;
	}

	/** The environment as it stands in the path: "dev", "beta" or "prod". */
	public String getApiInd()
	{
		return apiInd == null ? null : apiInd.name().toLowerCase();
	}

	public String getAppName()
	{
		return appName;
	}

	public String getVersion()
	{
		return version;
	}
}
