/*
 * Holds the weixin, sina and tencent share credentials, starting from placeholder values.
 * refreshShareKeys replaces them with values from the app's string resources. Each getter reads
 * one string resource from the given Context.
 */
package cn.garmevio.config;

import android.content.Context;
import android.text.TextUtils;

import cn.garmevio.jane.R;

public class ShareConfig
{
	public static String weixinAppId     = "YOUR_WEIXIN_APP_ID";
	public static String weixinAppSecret = "YOUR_WEIXIN_APP_SECRET";
	public static String sinaAppKey      = "YOUR_SINA_APP_KEY";
	public static String sinaAppSecret   = "YOUR_SINA_APP_SECRET";
	public static String tencentAppId    = "YOUR_TENCENT_APP_ID";
	public static String tencentAppSecret= "YOUR_TENCENT_APP_SECRET";

	/**
	 * A pair is replaced only when both its id or key and its secret resources are non-empty. So a
	 * half-filled pair keeps both placeholders instead of mixing sources. Each resource is read
	 * twice, once for the check and once for the assignment. Call this before reading the fields
	 * if the resource values are wanted.
	 */
	public static void refreshShareKeys( Context context )
	{
		if( !TextUtils.isEmpty( getWeixinAppId( context ) ) && !TextUtils.isEmpty( getWeixinAppSecret( context ) ) )
		{
			weixinAppId = getWeixinAppId( context );
			weixinAppSecret = getWeixinAppSecret( context );
		}

		if( !TextUtils.isEmpty( getSinaAppKey( context ) ) && !TextUtils.isEmpty( getSinaAppSecret( context ) ) )
		{
			sinaAppKey = getSinaAppKey( context );
			sinaAppSecret = getSinaAppSecret( context );
		}

		if( !TextUtils.isEmpty( getTencentAppId( context ) ) && !TextUtils.isEmpty( getTencentAppSecret( context ) ) )
		{
			tencentAppId = getTencentAppId( context );
			tencentAppSecret = getTencentAppSecret( context );
		}
	}

	public static String getWeixinAppId( Context context )
	{
		return context.getResources().getString( R.string.weixin_app_id );
	}

	public static String getWeixinAppSecret( Context context )
	{
		return context.getResources().getString( R.string.weixin_app_secret );
	}

	public static String getSinaAppKey( Context context )
	{
		return context.getResources().getString( R.string.sina_app_key );
	}

	public static String getSinaAppSecret( Context context )
	{
		return context.getResources().getString( R.string.sina_app_secret );
	}

	public static String getTencentAppId( Context context )
	{
		return context.getResources().getString( R.string.tencent_app_id );
	}

	public static String getTencentAppSecret( Context context )
	{
		return context.getResources().getString( R.string.tencent_app_secret );
	}
}
