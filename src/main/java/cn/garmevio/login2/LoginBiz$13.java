package cn.garmevio.login2;

import android.os.Handler;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.RequestCallback;

/**
 * Sends the request through setPasswordWithToken, but to the verify-password URL from APIConfig
 * rather than any set-password URL.
 */
final class LoginBiz$13 implements Runnable
{
	final String val$userId;
	final String val$accessToken;
	final String val$pwd;
	final APIConfig val$config;
	final Handler val$handler;
	final RequestCallback val$callback;

	LoginBiz$13(String userId, String accessToken, String pwd, APIConfig config, Handler handler, RequestCallback callback)
	{
		this.val$userId = userId;
		this.val$accessToken = accessToken;
		this.val$pwd = pwd;
		this.val$config = config;
		this.val$handler = handler;
		this.val$callback = callback;
	}

	@Override
	public void run()
	{
		final BaseResponseInfo r = LoginBiz.setPasswordWithToken(
			this.val$config.getVerifyPasswordUrl(),
			this.val$config.getVersion(),
			this.val$config.getAppKey(),
			this.val$userId,
			this.val$accessToken,
			this.val$pwd);
		// callback is used unchecked, so it must be non-null.
		if (this.val$handler != null)
		{
			this.val$handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					LoginBiz$13.this.val$callback.callback(r);
				}
			});
		}
		else
		{
			this.val$callback.callback(r);
		}
	}
}
