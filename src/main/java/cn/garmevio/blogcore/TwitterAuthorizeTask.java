/*
 * Fetches a Twitter request token if none is held, then sends the handler what=1 with the
 * authorize URL in obj, or null when no token exists.
 */
package cn.garmevio.blogcore;

import android.os.Handler;
import android.os.Message;

class TwitterAuthorizeTask implements Runnable
{
	TwitterBlog blog;
	Handler handler;
	
	@Override
	public void run()
	{
		blog.fetchRequestToken();
		String authorizeUrl = null;
		if (blog.oauthToken != null)
		{
			authorizeUrl = "https://api.twitter.com/oauth/authorize?oauth_token=" + blog.oauthToken.token;
		}
		Message msg = handler.obtainMessage();
		msg.obj = authorizeUrl;
		msg.what = 1;
		handler.sendMessage(msg);
	}
}
