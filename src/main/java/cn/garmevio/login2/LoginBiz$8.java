package cn.garmevio.login2;

import android.os.Handler;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.login2.entity.UserInfo;

/**
 * Runs getUserInfo with the user-info URL and hands the UserInfo to the callback. It goes through
 * the Handler when present, otherwise on the current thread.
 */
final class LoginBiz$8 implements Runnable
{
	final String val$userId;
	final String val$accessToken;
	final APIConfig val$config;
	final Handler val$handler;
	final RequestCallback val$callback;
	
	LoginBiz$8(String userId, String accessToken, APIConfig config, Handler handler, RequestCallback callback)
	{
		this.val$userId = userId;
		this.val$accessToken = accessToken;
		this.val$config = config;
		this.val$handler = handler;
		this.val$callback = callback;
	}
	
	@Override
	public void run()
	{
		final UserInfo result = LoginBiz.getUserInfo(
			this.val$config.getUserInfoUrl(),
			this.val$config.getVersion(),
			this.val$config.getAppKey(),
			this.val$userId,
			this.val$accessToken);
		// callback is called without a null check, so it must be supplied.
		if (this.val$handler != null)
		{
			this.val$handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					LoginBiz$8.this.val$callback.callback(result);
				}
			});
		}
		else
		{
			this.val$callback.callback(result);
		}
	}
}
