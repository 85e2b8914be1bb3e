/*
 * Holds the state of one group download: its member tasks, the failed ones keyed by uuid, the
 * finished count, a status code and the group callback. MutilDownloader reads and updates all of
 * these.
 */
package cn.garmevio.http.download;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MutilDownLoadTask
{
	public String taskId = "";
	/**
	 * MutilDownloader sets this to 2 while members report progress, 5 on group failure and 6 on
	 * group success.
	 */
	private Integer status = 0;
	public List<DownLoadTask> tasks = new ArrayList<>();
	//存放失败的
	public Map<Long, DownLoadTask> tasksById = new HashMap<>();
	//完成的数量
	public int finishedCount = 0;

	//回调
	public MultiHttpCallBack callBack = null;

	public MultiHttpCallBack getCallBack()
	{
		return callBack;
	}

	public void setCallBack(MultiHttpCallBack callBack)
	{
		this.callBack = callBack;
	}

	public String getTaskId()
	{
		return taskId;
	}


	public Integer getStatus()
	{
		return status;
	}

	public void setStatus(Integer status)
	{
		this.status = status;
	}
}
