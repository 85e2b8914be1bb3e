/*
 * Runnable that sends a "weixin_open" bind request, including unionId, through
 * TPLoginBiz.requestBind using its fields, leaving out expiry and signed request. It then hands
 * the result to callback, through handler when set, otherwise on the running thread.
 */
package cn.garmevio.login2;

import android.os.Handler;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.login2.entity.TPLoginInfo;

final class TPLoginBiz$2 implements Runnable

{
	APIConfig api;
	String openid;
	String accessToken;
	String refreshToken;
	String unionId;
	Handler handler;
	RequestCallback callback;

	@Override
	public void run()
	{
		final TPLoginInfo info = TPLoginBiz.requestBind(api.getTpAuthUrl(), api.getVersion(), api.getAppKey(), "weixin_open", openid, accessToken, refreshToken, 0, unionId, null);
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
