package cn.garmevio.login2;

import android.os.Handler;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.RequestCallback;

/**
 * Runs changeMobile with the change-bind-phone URL. The zone numbers pass through unchanged with
 * no "86" default, so null values drop those keys from the body.
 */
final class LoginBiz$12 implements Runnable
{
	final String val$userId;
	final String val$accessToken;
	final String val$newZoneNum;
	final String val$newPhone;
	final String val$oldZoneNum;
	final String val$oldPhone;
	final boolean val$checkMobileOld;
	final APIConfig val$config;
	final Handler val$handler;
	final RequestCallback val$callback;
	
	LoginBiz$12(
			String userId
			, String accessToken
			, String newZoneNum
			, String newPhone
			, String oldZoneNum
			, String oldPhone
			, boolean checkMobileOld
			, APIConfig config
			, Handler handler
			, RequestCallback callback)
	{
		this.val$userId = userId;
		this.val$accessToken = accessToken;
		this.val$newZoneNum = newZoneNum;
		this.val$newPhone = newPhone;
		this.val$oldZoneNum = oldZoneNum;
		this.val$oldPhone = oldPhone;
		this.val$checkMobileOld = checkMobileOld;
		this.val$config = config;
		this.val$handler = handler;
		this.val$callback = callback;
	}
	
	@Override
	public void run()
	{
		final BaseResponseInfo r = LoginBiz.changeMobile(
			this.val$config.getChangeBindPhoneUrl(),
			this.val$config.getVersion(),
			this.val$config.getAppKey(),
			this.val$userId,
				this.val$accessToken,
				this.val$newZoneNum,
				this.val$newPhone,
				this.val$oldZoneNum,
				this.val$oldPhone,
				this.val$checkMobileOld);
		// callback is called without a null check on either path, so it must be non-null.
		if (this.val$handler != null)
		{
			this.val$handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					LoginBiz$12.this.val$callback.callback(r);
				}
			});
		}
		else
		{
			this.val$callback.callback(r);
		}
	}
}
