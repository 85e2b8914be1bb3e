package cn.garmevio.login2;

import android.os.Handler;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.login2.entity.AliyunInfo;

/**
 * Runs getAliyunUploadInfo with the Aliyun OSS token URL, which is not the beauty OSS URL that
 * uploadAvatarThumbDefault uses. The result goes to the callback through the Handler when given.
 */
final class LoginBiz$11 implements Runnable
{
	final String val$userId;
	final String val$accessToken;
	final String val$fileBaseNameCount;
	final boolean val$beautySpace;
	final APIConfig val$config;
	final Handler val$handler;
	final RequestCallback val$callback;
	
	LoginBiz$11(
			String userId
			, String accessToken
			, String fileBaseNameCount
			, boolean beautySpace
			, APIConfig config
			, Handler handler
			, RequestCallback callback)
	{
		this.val$userId = userId;
		this.val$accessToken = accessToken;
		this.val$fileBaseNameCount = fileBaseNameCount;
		this.val$beautySpace = beautySpace;
		this.val$config = config;
		this.val$handler = handler;
		this.val$callback = callback;
	}
	
	@Override
	public void run()
	{
		final AliyunInfo r = LoginBiz.getAliyunUploadInfo(
			this.val$config.getAliyunOssTokenUrl(),
			this.val$config.getVersion(),
			this.val$config.getAppKey(),
			this.val$userId,
			this.val$accessToken,
			this.val$fileBaseNameCount,
			this.val$beautySpace);
		// callback is required, since it is called without a null check.
		if (this.val$handler != null)
		{
			this.val$handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					LoginBiz$11.this.val$callback.callback(r);
				}
			});
		}
		else
		{
			this.val$callback.callback(r);
		}
	}
}
