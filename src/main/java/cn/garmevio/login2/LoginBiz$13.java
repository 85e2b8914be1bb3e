/*
 * Runnable that sets a password for a user identified by an access token, by calling
 * setPasswordWithToken against the URL from getVerifyPasswordUrl. It hands the BaseResponseInfo to
 * the callback on the handler's thread if a handler is set, otherwise on the running thread.
 */
package cn.garmevio.login2;

import android.os.Handler;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.RequestCallback;

final class LoginBiz$13 implements Runnable
{
	final String userId;
	final String accessToken;
	final String pwd;
	final APIConfig config;
	final Handler handler;
	final RequestCallback callback;

	LoginBiz$13(String userId, String accessToken, String pwd, APIConfig config, Handler handler, RequestCallback callback)
	{
		this.userId = userId;
		this.accessToken = accessToken;
		this.pwd = pwd;
		this.config = config;
		this.handler = handler;
		this.callback = callback;
	}

	@Override
	public void run()
	{
		final BaseResponseInfo r = LoginBiz.setPasswordWithToken(
			this.config.getVerifyPasswordUrl(),
			this.config.getVersion(),
			this.config.getAppKey(),
			this.userId,
			this.accessToken,
			this.pwd);
		if (this.handler != null)
		{
			this.handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					LoginBiz$13.this.callback.callback(r);
				}
			});
		}
		else
		{
			this.callback.callback(r);
		}
	}
}
