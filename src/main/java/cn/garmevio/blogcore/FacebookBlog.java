package cn.garmevio.blogcore;

import android.content.Context;

/**
 * Base of the Facebook blog: its context and the last error code.
 */
public class FacebookBlog
{
	public Context context;
	public int errorCode;

	public FacebookBlog(Context context)
	{
		this.context = context;
	}
}
