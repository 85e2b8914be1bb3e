package cn.garmevio.login2;

import android.os.Handler;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.login2.entity.LoginInfo;

/**
 * Runs loginByVerifyCode against the register URL from the given APIConfig. The result goes to the
 * callback on the Handler's thread if one is given, else on the thread running run().
 */
final class LoginBiz$1 implements Runnable
{
	final String val$zoneNum;
	final String val$phone;
	final String val$verifyCode;
	final APIConfig val$config;
	final Handler val$handler;
	final RequestCallback val$callback;
	
	LoginBiz$1(
		String zoneNum,
		String phone,
		String verifyCode,
		APIConfig config,
		Handler handler,
		RequestCallback callback)
	{
		this.val$zoneNum = zoneNum;
		this.val$phone = phone;
		this.val$verifyCode = verifyCode;
		this.val$config = config;
		this.val$handler = handler;
		this.val$callback = callback;
	}
	
	@Override
	public void run()
	{
		final LoginInfo result = LoginBiz.loginByVerifyCode(
			this.val$config.getRegisterUrl(),
			this.val$config.getVersion(),
			this.val$config.getAppKey(),
			this.val$zoneNum,
			this.val$phone,
			this.val$verifyCode);
		// callback must be non-null, because it is called here without a check on either path.
		if (this.val$handler != null)
		{
			this.val$handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					LoginBiz$1.this.val$callback.callback(result);
				}
			});
		}
		else
		{
			this.val$callback.callback(result);
		}
	}
}
