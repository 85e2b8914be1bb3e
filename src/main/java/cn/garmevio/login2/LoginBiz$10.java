/*
 * Runnable that submits a credit action for a user through submitCreditAction, using the
 * credit-trigger URL, version and app key from APIConfig. The parsed CreditInfo goes to the
 * callback on the handler's thread when a handler is set, and otherwise directly on the thread
 * executing run.
 */
package cn.garmevio.login2;

import android.os.Handler;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.login2.entity.CreditInfo;

final class LoginBiz$10 implements Runnable
{
	final String userId;
	final String actionId;
	final String accessToken;
	final APIConfig config;
	final Handler handler;
	final RequestCallback callback;
	
	LoginBiz$10(
		String userId,
		String actionId,
		String accessToken,
		APIConfig config,
		Handler handler,
		RequestCallback callback)
	{
		this.userId = userId;
		this.actionId = actionId;
		this.accessToken = accessToken;
		this.config = config;
		this.handler = handler;
		this.callback = callback;
	}
	
	@Override
	public void run()
	{
		final CreditInfo r = LoginBiz.submitCreditAction(
			this.config.getCreditTriggerUrl(),
			this.config.getVersion(),
			this.config.getAppKey(),
			this.userId,
			this.actionId,
			this.accessToken);
		if (this.handler != null)
		{
			this.handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					LoginBiz$10.this.callback.callback(r);
				}
			});
		}
		else
		{
			this.callback.callback(r);
		}
	}
}
