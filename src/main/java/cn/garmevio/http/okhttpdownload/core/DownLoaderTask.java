package cn.garmevio.http.okhttpdownload.core;

import okhttp3.Call;

/**
 * A download under way, which may be cancelled.
 */
public class DownLoaderTask
{
	private final Call call;

	DownLoaderTask(Call call)
	{
		this.call = call;
	}

	public void cancel()
	{
		call.cancel();
	}

	public boolean isCanceled()
	{
		return call.isCanceled();
	}
}
