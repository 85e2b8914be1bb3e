/*
 * Looks up the Tencent profile on a worker thread, copies name and nick into the blog, then posts
 * back through handler to dismiss the dialog and report bind success or failure.
 */
package cn.garmevio.blogcore;

import android.os.Handler;

class TengXunUserInfoTask implements Runnable
{
	@Override
	public void run()
	{
		// 获取用户信息
		UserInfo user = blog.fetchUserInfo();
		if(user != null)
		{
			blog.userName = user.accessToken; // 用户名
			blog.nickName = user.userName; // 用户昵称
		}

		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// 消除进度条
				if(blog.progressDialog != null)
				{
					blog.progressDialog.dismiss();
					blog.progressDialog = null;
				}

				// 回调结果
				if(blog.accessToken != null && blog.accessToken.length() > 0 && blog.expiresIn != null && blog.expiresIn.length() > 0 && blog.uid != null && blog.uid.length() > 0 && blog.userName != null && blog.userName.length() > 0 && blog.nickName != null && blog.nickName.length() > 0 && blog.bindCallback != null)
				{
					// 绑定成功后，流程OK，直接处理结果回调
					blog.bindCallback.onBindSucceeded(blog.accessToken, blog.expiresIn, blog.uid, blog.userName, blog.nickName);
				}
				else
				{
					// Success needs token, expiry, uid, userName and nickName all non-empty plus a
					// callback; anything less reports failure.
					blog.errorCode = 16386;

					// 回调服务器访问失败
					if(blog.bindCallback != null)
					{
						blog.bindCallback.onBindFailed();
					}
				}
			}
		});
	}

	/**
	 * Both fields must be set before run; the handler decides which thread runs the dialog and
	 * callback code.
	 */
	Handler handler;
	TengXunBlog blog;
}
