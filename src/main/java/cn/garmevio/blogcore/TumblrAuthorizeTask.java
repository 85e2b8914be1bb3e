/*
 * Fetches a Tumblr request token, then sends the handler a message with what=1 whose obj is the
 * authorize URL, or null when no token is held.
 */
package cn.garmevio.blogcore;

import android.os.Handler;
import android.os.Message;

class TumblrAuthorizeTask implements Runnable
{
	TumblrBlog blog;
	Handler handler;
	
	@Override
	public void run() 
	{
		blog.fetchRequestToken();
		String authorizeUrl = null;
		if (blog.oauthToken != null)
		{
			authorizeUrl = "https://www.tumblr.com/oauth/authorize?oauth_token=" + blog.oauthToken.token + "&relogin=true";
		}
		
		Message msg = new Message();
		msg.what = 1;
		msg.obj = authorizeUrl;
		handler.sendMessage(msg);
	}
	
}
