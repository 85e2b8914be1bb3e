package cn.garmevio.login2;

import android.os.Handler;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.login2.entity.CreditInfo;

/**
 * Runs submitCreditAction against the credit-trigger URL. The constructor takes userId, actionId,
 * accessToken in that order, matching submitCreditAction's parameter order.
 */
final class LoginBiz$10 implements Runnable
{
	final String val$userId;
	final String val$actionId;
	final String val$accessToken;
	final APIConfig val$config;
	final Handler val$handler;
	final RequestCallback val$callback;
	
	LoginBiz$10(
		String userId,
		String actionId,
		String accessToken,
		APIConfig config,
		Handler handler,
		RequestCallback callback)
	{
		this.val$userId = userId;
		this.val$actionId = actionId;
		this.val$accessToken = accessToken;
		this.val$config = config;
		this.val$handler = handler;
		this.val$callback = callback;
	}
	
	@Override
	public void run()
	{
		final CreditInfo r = LoginBiz.submitCreditAction(
			this.val$config.getCreditTriggerUrl(),
			this.val$config.getVersion(),
			this.val$config.getAppKey(),
			this.val$userId,
			this.val$actionId,
			this.val$accessToken);
		// callback is called unchecked on both paths, so it must be non-null.
		if (this.val$handler != null)
		{
			this.val$handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					LoginBiz$10.this.val$callback.callback(r);
				}
			});
		}
		else
		{
			this.val$callback.callback(r);
		}
	}
}
