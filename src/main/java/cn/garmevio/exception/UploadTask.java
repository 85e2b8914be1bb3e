/*
 * Runnable that uploads its content through UploadException and prints the returned status code.
 */
package cn.garmevio.exception;

import android.content.Context;

final class UploadTask implements Runnable
{
	Context context;
	String content;

	@Override
	public void run()
	{
		NetCore.NetMsg netMsg = UploadException.upload(context, content);
		if(netMsg != null)
		{
			System.out.println(netMsg.statusCode);
		}
	}
}
