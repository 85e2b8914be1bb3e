/*
 * Runnable that fetches a user's profile with getUserInfo, using the user-info URL, version and
 * app key from APIConfig. It passes the UserInfo to the callback through the handler's post when a
 * handler exists, or directly on the running thread otherwise.
 */
package cn.garmevio.login2;

import android.os.Handler;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.login2.entity.UserInfo;

final class LoginBiz$8 implements Runnable
{
	final String userId;
	final String accessToken;
	final APIConfig config;
	final Handler handler;
	final RequestCallback callback;
	
	LoginBiz$8(String userId, String accessToken, APIConfig config, Handler handler, RequestCallback callback)
	{
		this.userId = userId;
		this.accessToken = accessToken;
		this.config = config;
		this.handler = handler;
		this.callback = callback;
	}
	
	@Override
	public void run()
	{
		final UserInfo result = LoginBiz.getUserInfo(
			this.config.getUserInfoUrl(),
			this.config.getVersion(),
			this.config.getAppKey(),
			this.userId,
			this.accessToken);
		if (this.handler != null)
		{
			this.handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					LoginBiz$8.this.callback.callback(result);
				}
			});
		}
		else
		{
			this.callback.callback(result);
		}
	}
}
