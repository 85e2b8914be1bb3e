/*
 * Runnable that requests upload details through getAliyunUploadInfo at the URL from
 * getAliyunOssTokenUrl. It passes the resulting AliyunInfo to the callback, posting it through the
 * handler when one exists and calling it inline on the running thread otherwise.
 */
package cn.garmevio.login2;

import android.os.Handler;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.login2.entity.AliyunInfo;

final class LoginBiz$11 implements Runnable
{
	final String userId;
	final String accessToken;
	final String fileBaseNameCount;
	/**
	 * getAliyunUploadInfo sends this to the server as the string "true" or "false", not as a JSON
	 * boolean.
	 */
	final boolean beautySpace;
	final APIConfig config;
	final Handler handler;
	final RequestCallback callback;
	
	LoginBiz$11(
			String userId
			, String accessToken
			, String fileBaseNameCount
			, boolean beautySpace
			, APIConfig config
			, Handler handler
			, RequestCallback callback)
	{
		this.userId = userId;
		this.accessToken = accessToken;
		this.fileBaseNameCount = fileBaseNameCount;
		this.beautySpace = beautySpace;
		this.config = config;
		this.handler = handler;
		this.callback = callback;
	}
	
	@Override
	public void run()
	{
		final AliyunInfo r = LoginBiz.getAliyunUploadInfo(
			this.config.getAliyunOssTokenUrl(),
			this.config.getVersion(),
			this.config.getAppKey(),
			this.userId,
			this.accessToken,
			this.fileBaseNameCount,
			this.beautySpace);
		if (this.handler != null)
		{
			this.handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					LoginBiz$11.this.callback.callback(r);
				}
			});
		}
		else
		{
			this.callback.callback(r);
		}
	}
}
