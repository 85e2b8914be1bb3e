/*
 * Receives group download events. Each hook does nothing by default, so a subclass overrides only
 * the events it needs.
 */
package cn.garmevio.http.download;

public abstract class MultiHttpCallBack
{
	//当前是第几个资源现在
	public int index=-1;
	public void onProgress(long total, long current)
	{

	}
	public void onSuccess(String mutilDownLoadTaskID)
	{

	}
	public void onFailure(String mutilDownLoadTaskID, int finishedCount, int downCount)
	{

	}

}
