/*
 * RequestTask that publishes an image URL and text for a user through shareToPoco and reports the
 * BaseResponseInfo to the callback. Cancellation is checked before the request is sent and again
 * just before the callback, so a task cancelled during the network call gets no callback.
 */
package cn.garmevio.login2;

import android.os.Handler;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.RequestTask;

final class LoginBiz$15 extends RequestTask
{
	final String userId;
	final String accessToken;
	final String pocoId;
	final String imgUrl;
	final String content;
	final APIConfig config;
	final Handler handler;
	final RequestCallback callback;

	LoginBiz$15(String userId, String accessToken, String pocoId, String imgUrl, String content, APIConfig config, Handler handler, RequestCallback callback)
	{
		this.userId = userId;
		this.accessToken = accessToken;
		this.pocoId = pocoId;
		this.imgUrl = imgUrl;
		this.content = content;
		this.config = config;
		this.handler = handler;
		this.callback = callback;
	}

	@Override
	public void run()
	{
		if(!isCancelled())
		{
			final BaseResponseInfo info = LoginBiz.shareToPoco(
					this.config.getPublishWorldArticleUrl(),
					this.config.getVersion(),
					this.config.getAppKey(),
					this.userId,
					this.accessToken,
					this.pocoId,
					this.imgUrl,
					this.content);
			if (this.handler != null)
			{
				this.handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// Checked again on the handler's thread, because the task may be cancelled
						// between the post and the moment this Runnable runs.
						if(!LoginBiz$15.this.isCancelled())
						{
							LoginBiz$15.this.callback.callback(info);
						}
					}
				});
			}
			else
			{
				if(!isCancelled())
				{
					this.callback.callback(info);
				}
			}
		}
	}
}
