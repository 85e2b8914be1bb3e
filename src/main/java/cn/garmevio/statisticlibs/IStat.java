package cn.garmevio.statisticlibs;

import android.content.Context;

/**
 * What StatUtils puts in every statistics record, and where it posts them.
 */
public interface IStat
{
	String getUid();
	String getBid(Context context);
	String getTjVer();
	String getClientVer();
	String getClientId();
	String getUploadUrl();
	String getAltUploadUrl();
	String getLocationUrl(Context context);
	boolean isEnvMode(Context context);
	String getPhoneType(Context context);
	String getMemory(Context context);
}
