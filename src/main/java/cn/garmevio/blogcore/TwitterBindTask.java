/*
 * Exchanges the verifier for a Twitter access token. Then, on the handler's thread, it dismisses
 * the progress dialog. It calls onBindSuccess only when the token, secret, user id and screen name
 * are all non-empty and a callback is set. Otherwise it sets errorCode and calls onBindFailed if a
 * callback exists.
 */
package cn.garmevio.blogcore;

import android.os.Handler;

class TwitterBindTask implements Runnable
{
	TwitterBlog blog;
	Handler handler;
	
	@Override
	public void run()
	{
		blog.fetchAccessToken();
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if(blog.progressDialog != null)
				{
					blog.progressDialog.dismiss();
					blog.progressDialog = null;
				}
				if(blog.accessToken != null && blog.accessToken.length() > 0 && blog.tokenSecret != null && blog.tokenSecret.length() > 0 && blog.userId != null && blog.userId.length() > 0 && blog.screenName != null && blog.screenName.length() > 0 && blog.callback != null)
				{
					blog.callback.onBindSuccess(blog.accessToken, blog.tokenSecret, blog.userId, blog.screenName);
				}
				else
				{
					blog.errorCode = 16386;
					if(blog.callback != null)
					{
						blog.callback.onBindFailed();
					}
				}
			}
		});
	}
}
