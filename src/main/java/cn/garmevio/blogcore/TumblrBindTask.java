/*
 * Completes Tumblr binding. It fetches user info, which first exchanges the verifier for an access
 * token and sets blogHost. Then, on the handler's thread, it dismisses the progress dialog. It
 * reports success only if the token, secret, host and user name are all non-empty and a callback
 * is set. Otherwise it sets errorCode and reports failure.
 */
package cn.garmevio.blogcore;

import android.os.Handler;

class TumblrBindTask implements Runnable
{
	TumblrBlog blog;
	Handler handler;
	
	@Override
	public void run() 
	{
		UserInfo userInfo = blog.fetchUserInfo();
		if(userInfo != null)
		{
			blog.userName = userInfo.userName;
		}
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
				
				if(blog.accessToken != null && blog.accessToken.length() > 0 && blog.tokenSecret != null && blog.tokenSecret.length() > 0 && blog.blogHost != null && blog.blogHost.length() > 0 && blog.userName != null && blog.userName.length() > 0 && blog.callback != null)
				{
					blog.callback.onBindSuccess(blog.accessToken, blog.tokenSecret, blog.blogHost, blog.userName);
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
