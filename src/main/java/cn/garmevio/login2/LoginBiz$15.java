package cn.garmevio.login2;

import android.os.Handler;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.RequestTask;

/**
 * Cancellable task for shareToPoco. Cancelling before run() skips the request. Cancelling after
 * the request but before delivery drops the result without calling back.
 */
final class LoginBiz$15 extends RequestTask
{
	final String val$userId;
	final String val$accessToken;
	final String val$pocoId;
	final String val$imgUrl;
	final String val$content;
	final APIConfig val$config;
	final Handler val$handler;
	final RequestCallback val$callback;

	LoginBiz$15(String userId, String accessToken, String pocoId, String imgUrl, String content, APIConfig config, Handler handler, RequestCallback callback)
	{
		this.val$userId = userId;
		this.val$accessToken = accessToken;
		this.val$pocoId = pocoId;
		this.val$imgUrl = imgUrl;
		this.val$content = content;
		this.val$config = config;
		this.val$handler = handler;
		this.val$callback = callback;
	}

	@Override
	public void run()
	{
		if(!isCancelled())
		{
			final BaseResponseInfo info = LoginBiz.shareToPoco(
					this.val$config.getPublishWorldArticleUrl(),
					this.val$config.getVersion(),
					this.val$config.getAppKey(),
					this.val$userId,
					this.val$accessToken,
					this.val$pocoId,
					this.val$imgUrl,
					this.val$content);
			if (this.val$handler != null)
			{
				this.val$handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// Rechecked on the handler thread, since cancel may come while this post
						// is still queued.
						if(!LoginBiz$15.this.isCancelled())
						{
							LoginBiz$15.this.val$callback.callback(info);
						}
					}
				});
			}
			else
			{
				if(!isCancelled())
				{
					this.val$callback.callback(info);
				}
			}
		}
	}
}
