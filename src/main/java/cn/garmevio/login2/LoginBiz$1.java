/*
 * Runnable that logs in with a phone number and verification code through loginByVerifyCode, using
 * the register URL, version and app key read from the given APIConfig. It then hands the LoginInfo
 * to the callback: through the handler's post when a handler is set, otherwise directly on the
 * thread running run.
 */
package cn.garmevio.login2;

import android.os.Handler;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.login2.entity.LoginInfo;

final class LoginBiz$1 implements Runnable
{
	final String zoneNum;
	final String phone;
	final String verifyCode;
	final APIConfig config;
	final Handler handler;
	final RequestCallback callback;
	
	LoginBiz$1(
		String zoneNum,
		String phone,
		String verifyCode,
		APIConfig config,
		Handler handler,
		RequestCallback callback)
	{
		this.zoneNum = zoneNum;
		this.phone = phone;
		this.verifyCode = verifyCode;
		this.config = config;
		this.handler = handler;
		this.callback = callback;
	}
	
	@Override
	public void run()
	{
		final LoginInfo result = LoginBiz.loginByVerifyCode(
			this.config.getRegisterUrl(),
			this.config.getVersion(),
			this.config.getAppKey(),
			this.zoneNum,
			this.phone,
			this.verifyCode);
		// The callback is invoked without a null check, so callers must supply one.
		if (this.handler != null)
		{
			this.handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					LoginBiz$1.this.callback.callback(result);
				}
			});
		}
		else
		{
			this.callback.callback(result);
		}
	}
}
