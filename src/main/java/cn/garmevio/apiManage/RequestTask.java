package cn.garmevio.apiManage;

import android.os.Handler;

/**
 * A request run on its own thread that the caller may cancel. Subclasses check isCancelled()
 * before sending and again before delivering the result.
 */
public abstract class RequestTask implements Runnable
{
	private volatile boolean mCancelled;

	public RequestTask()
	{
	}

	public RequestTask(Handler handler, RequestCallback callback)
	{
	}

	public void cancel()
	{
		mCancelled = true;
	}

	public boolean isCancelled()
	{
		return mCancelled;
	}

	public boolean isCanceled()
	{
		return mCancelled;
	}
}
