/*
 * Runnable that sends a Sina bind request through TPLoginBiz.requestBind using the fields set on
 * it. It then passes the result to callback, posted through handler when one is set, otherwise on
 * the running thread.
 */
package cn.garmevio.login2;

import android.os.Handler;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.login2.entity.TPLoginInfo;

final class TPLoginBiz$1 implements Runnable

{
	APIConfig api;
	String openid;
	String accessToken;
	String refreshToken;
	Handler handler;
	RequestCallback callback;

	@Override
	public void run()
	{
		final TPLoginInfo info = TPLoginBiz.requestBind(api.getTpAuthUrl(), api.getVersion(), api.getAppKey(), "sina", openid, accessToken, refreshToken, 0, null, null);
		if(handler != null)
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					callback.callback(info);
				}
			});
		}
		else
		{
			callback.callback(info);
		}
	}
}
