/*
 * Runnable that rebinds a user's phone number through changeMobile at the URL from
 * getChangeBindPhoneUrl, sending the old and new zone and phone together. The BaseResponseInfo
 * reaches the callback on the handler's thread when a handler is set, or on the running thread
 * otherwise.
 */
package cn.garmevio.login2;

import android.os.Handler;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.RequestCallback;

final class LoginBiz$12 implements Runnable
{
	final String userId;
	final String accessToken;
	final String newZoneNum;
	final String newPhone;
	final String oldZoneNum;
	final String oldPhone;
	/**
	 * Sent as a JSON boolean under b_check_mobile_old, unlike the string flag used for upload
	 * info.
	 */
	final boolean checkMobileOld;
	final APIConfig config;
	final Handler handler;
	final RequestCallback callback;
	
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
		this.userId = userId;
		this.accessToken = accessToken;
		this.newZoneNum = newZoneNum;
		this.newPhone = newPhone;
		this.oldZoneNum = oldZoneNum;
		this.oldPhone = oldPhone;
		this.checkMobileOld = checkMobileOld;
		this.config = config;
		this.handler = handler;
		this.callback = callback;
	}
	
	@Override
	public void run()
	{
		// Both zone numbers are passed as given; changeMobile applies no "86" default the way the
		// login calls do.
		final BaseResponseInfo r = LoginBiz.changeMobile(
			this.config.getChangeBindPhoneUrl(),
			this.config.getVersion(),
			this.config.getAppKey(),
			this.userId,
				this.accessToken,
				this.newZoneNum,
				this.newPhone,
				this.oldZoneNum,
				this.oldPhone,
				this.checkMobileOld);
		if (this.handler != null)
		{
			this.handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					LoginBiz$12.this.callback.callback(r);
				}
			});
		}
		else
		{
			this.callback.callback(r);
		}
	}
}
