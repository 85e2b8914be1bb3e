/*
 * Schedules file downloads through HttpConnect using integer states on each DownLoadTask: 4
 * queued, 12 waiting for a slot, 2 running, 3 paused, 5 failed and 6 finished. Single downloads
 * share the singleton's task list and running map, capped at five, and addTask, pauseTask and the
 * completion callbacks each call startWaitingTasks to fill free slots. Group downloads go through
 * downloadMulti, resumeMulti and pauseMulti. scheduleMulti keeps a separate running map per call,
 * so the cap of five applies within each group rather than across groups. Each finished or failed
 * member updates the group counters and reschedules, and the group callback receives progress,
 * success or failure.
 */
package cn.garmevio.http.download;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import cn.garmevio.apiManage.utils.log.PLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MutilDownloader
{
	private static MutilDownloader ins;

	private List<DownLoadTask> tasks = new ArrayList<>();//网络执行队列
	/**
	 * Keyed by each task's uuid. Its size is the number of single downloads in progress, which
	 * startWaitingTasks caps at five.
	 */
	private Map<Long, DownLoadTask> runningTasks = new HashMap<>();//运行中队列
	private List<DownLoadTask> waitingTasks = new ArrayList<DownLoadTask>();//等待队列
	private int maxConcurrent = 5;

	private List<MutilDownLoadTask> multiTasks = new ArrayList<>();//多文件下载任务列表。
	private Map<Long, MutilDownLoadTask> multiTasksById = new HashMap<>();//多文件下载任务列表。
	/**
	 * Guards finishedCount updates in resumeMulti and in the unzip branch of scheduleMulti.
	 */
	private Object lock = new Object();

	/**
	 * The instance is created lazily, with a second null check inside the class lock.
	 */
	public static MutilDownloader getInstance()
	{
		if(ins == null)
		{
			synchronized(MutilDownloader.class)
			{
				if(ins == null)
				{
					ins = new MutilDownloader();
				}
			}
		}
		return ins;
	}


	/**
	 * Pauses the task, drops it from the running map and starts the next waiting task, then
	 * removes it from the list.
	 */
	public void removeTask(DownLoadTask task)
	{
		synchronized(tasks)
		{
			if(task != null)
			{
				pauseTask(task, true);
				tasks.remove(task);
			}
		}
	}

	//返回任务在队列中的位置，不能下载时返回-1
	public int addTask(DownLoadTask task)
	{
		int result = -1;
		if(task == null)
		{
			return result;
		}
		synchronized(tasks)
		{
			int i = 0;
			int size = tasks.size();
			int ret = 0;
			// Looks for an entry with the same id. A match that is queued, waiting, running or
			// finished (4, 12, 2, 6) refuses the task (ret 2). A paused or failed match (3, 5) is
			// restarted in place (ret 1). No match adds the task (ret 0). Because && binds tighter
			// than ||, an empty id on the new task matches the first entry of a non-empty list.
			for(; i < size; ++i)
			{
				DownLoadTask templateTask = tasks.get(i);
				if(task.id.equals("") || templateTask.id.equals(task.id) && (templateTask.getDownloadState() == 2 || templateTask.getDownloadState() == 6 || templateTask.getDownloadState() == 4 || templateTask.getDownloadState() == 12))
				{
					//正在下载 或 下载完成
					ret = 2;
					break;
				}else if(templateTask.id.equals(task.id) && (templateTask.getDownloadState() == 3 || templateTask.getDownloadState() == 5))
				{
					//暂停 或 失败
					ret = 1;
					break;
				}
			}
			if(ret == 0)
			{
				//没查到，说明新增
				task.setDownloadState(4);
				PLog.log("HTTPDOWN", "添加下载=>" + task.getId());
				tasks.add(task);
				// Any connection left on the task object is cancelled before scheduling starts a
				// new one.
				final HttpConnect downHttp = task.getDownHttp();
				if(downHttp != null)
				{
					downHttp.cancel();
				}

				startWaitingTasks(task);
				return tasks.size() - 1;
			}else if(ret == 1)
			{
				//更新已有任务状态为重新下载
				DownLoadTask templateTask = tasks.get(i);
				if(templateTask != null && templateTask.getDownHttp() != null)
				{
					templateTask.getDownHttp().cancel();
				}
				PLog.log("HTTPDOWN", "重新下载=>" + templateTask.getId());
				templateTask.setDownloadState(4);
				// The list entry is reset to 4, but startWaitingTasks receives the caller's
				// object. So when all slots are full, the caller's object is marked 12 while the
				// list entry stays 4.
				startWaitingTasks(task);
				return i;
			}else
			{
				PLog.log("HTTPDOWN", "不能下载");
			}
		}
		return result;
	}

	//把等待任务添加到执行任务里面
	public void startWaitingTasks(DownLoadTask curTask)
	{
		// Walks the whole list from the start and starts each task in state 4 or 12 while fewer
		// than five are running. Once the map is full, only curTask is marked 12, and other
		// waiting entries keep their state. Example: with four running and the new task queued
		// behind an older one, the older task takes the last slot and the new task is marked 12.
		int size = tasks.size();
		for(int i = 0; i < size; i++)
		{
			if(tasks.get(i).getDownloadState() == 4 || tasks.get(i).getDownloadState() == 12)
			{
				if(runningTasks.size() < 5)
				{
					final DownLoadTask downloadTask = tasks.get(i);
					downloadTask.setDownloadState(2);
					// The uuid is assigned once, from the low 64 bits of a random UUID, and keys
					// the running map for the task's whole life.
					if(downloadTask.getUuid() == null)
					{
						downloadTask.setUuid(UUID.randomUUID().getLeastSignificantBits());
					}
					if(downloadTask.getUuid() != null)
					{
						this.runningTasks.put(downloadTask.getUuid(), downloadTask);
					}
					// A fresh HttpConnect is used for each start. It is stored on the task after
					// the download call so that pauseTask and addTask can pause or cancel it.
					HttpConnect downHttp = new HttpConnect();
					// Unzip tasks go through downloadWithFilter with the task's unzip path and
					// filter. Other tasks use a plain download.
					if(downloadTask.isUnZip())
					{
						downHttp.downloadWithFilter(downloadTask.getDownloadUrl(), downloadTask.getDownloadFilePath(), downloadTask.getUnZipPath(), downloadTask.isUnZip(), downloadTask.getUnZipFilter(), new HttpCallBack()
						{
							@Override
							public void onStart()
							{
								PLog.log("HTTPDOWN", "onPreStart");
								PLog.log("HTTPDOWN", "开始下载" + downloadTask.getId());
								super.onStart();
							}

							@Override
							public void onProgress(long total, long current)
							{
								PLog.log("HTTPDOWN", downloadTask.getId() + "已经下载字节数" + current);
								PLog.log("HTTPDOWN", downloadTask.getId() + "总共字节==>" + total);
								downloadTask.setProgressCount(total);
								downloadTask.setCurrentProgress(current);
								downloadTask.setDownloadState(2);
								super.onProgress(total, current);
							}

							@Override
							public void onFileSaved(File file)
							{
								PLog.log("HTTPDOWN", "onSuccess");

								PLog.log("HTTPDOWN", "下载成功" + file.getAbsolutePath());


								// Marking the task 6 and freeing its slot before
								// startWaitingTasks(null) lets the next queued task take that
								// slot.
								downloadTask.setDownloadState(6);

								runningTasks.remove(downloadTask.getUuid());

								PLog.log("HTTPDOWN", "下载下一个资源");
								startWaitingTasks(null);
								super.onFileSaved(file);
							}

							@Override
							public void onError(Throwable error, int code, String message)
							{
								PLog.log("HTTPDOWN", "onFailure");
								PLog.log("HTTPDOWN", "下载失败，错误代码是：" + message);

								downloadTask.setDownloadState(5);

								runningTasks.remove(downloadTask.getUuid());

								// Blocks the callback's thread for one second before scheduling.
								// The failed task stays in the list in state 5, so a later addTask
								// with the same id restarts it.
								SystemClock.sleep(1000);
								PLog.log("HTTPDOWN", "下载下一个资源");
								startWaitingTasks(null);
								super.onError(error, code, message);
							}
						});
					}else
					{
						downHttp.download(downloadTask.getDownloadUrl(), downloadTask.getDownloadFilePath(), new HttpCallBack()
						{
							@Override
							public void onStart()
							{
								super.onStart();

							}

							@Override
							public void onProgress(long total, long current)
							{
								PLog.log("HTTPDOWN", downloadTask.getId() + "总共字节==>" + total + "\n已经下载字节数" + current);
								downloadTask.setProgressCount(total);
								downloadTask.setCurrentProgress(current);
								downloadTask.setDownloadState(2);
								super.onProgress(total, current);
							}

							@Override
							public void onFileSaved(File file)
							{

								// Same completion steps as the unzip branch: mark the task
								// finished, free its slot and start the next waiting task.
								downloadTask.setDownloadState(6);

								runningTasks.remove(downloadTask.getUuid());

								PLog.log("HTTPDOWN", "下载下一个资源");
								startWaitingTasks(null);
								super.onFileSaved(file);
							}

							@Override
							public void onError(Throwable error, int code, String message)
							{
								PLog.log("HTTPDOWN", "onFailure");
								PLog.log("HTTPDOWN", "下载失败，错误代码是：" + message);

								downloadTask.setDownloadState(5);

								runningTasks.remove(downloadTask.getUuid());

								SystemClock.sleep(1000);
								PLog.log("HTTPDOWN", "下载下一个资源");
								startWaitingTasks(null);
								super.onError(error, code, message);
							}
						});
					}
					downloadTask.setDownHttp(downHttp);
				}else
				{
					if(curTask != null)
					{
						curTask.setDownloadState(12);
					}
				}
			}
		}
	}


	//暂停下载
	private void pauseTask(final DownLoadTask task, boolean isCancelled)
	{
		// Only a task found in the running map by its uuid can be paused. A queued or waiting task
		// is left unchanged, and the failure is only logged.
		DownLoadTask mTask = this.runningTasks.get(task.getUuid());
		if(mTask != null)
		{
			PLog.log("HTTPDOWN", "暂停下载：" + mTask.getId());
			mTask.setDownloadState(3);

			if(mTask.getDownHttp() != null)
			{
				mTask.getDownHttp().pause();
				mTask.getDownHttp().cancel();
			}

			// Without isCancelled, the paused task keeps its entry in the running map and still
			// counts toward the limit of five.
			if(isCancelled)
			{
				this.runningTasks.remove(mTask.getUuid());
			}
			// Rescans so that a freed slot goes to the next waiting task.
			startWaitingTasks(null);
		}else
		{
			PLog.log("HTTPDOWN", "暂停失败,原因是未知的下载状态");
		}
	}


	//下载多个
	public void downloadMulti(final MutilDownLoadTask multiTask, MultiHttpCallBack callBack)
	{
		final List<DownLoadTask> tasks = multiTask.tasks;
		// The callback is stored before the null check, so it is kept even when there is nothing
		// to run.
		multiTask.setCallBack(callBack);

		if(tasks == null)
		{
			return;
		}
		// Each call passes a new map, so this run counts its running members apart from the
		// singleton's map and from earlier runs of the same group.
		scheduleMulti(multiTask, new HashMap<Long, DownLoadTask>());

	}


	// 继续下载当前taskId 的多个
	public void resumeMulti(MutilDownLoadTask multiTask, final MultiHttpCallBack callBack)
	{
		if(multiTask == null || multiTask.tasks == null)
		{
			return;
		}
		List<DownLoadTask> tasks = multiTask.tasks;
		for(int i = 0; i < tasks.size(); i++)
		{
			DownLoadTask task = tasks.get(i);
			// Paused and failed members go back to queued (4) so that downloadMulti starts them.
			if(task.getDownloadState() == 3 || task.getDownloadState() == 5)
			{
				PLog.log("UUUUU", "重新下载==>" + task.getId());
				if(task.getDownloadState() == 5)
				{
					PLog.log("UUUUU", "失败开始下载==>" + task.getId());
				}
				task.setDownloadState(4);
			}else if(task.getDownloadState() == 6)
			{
				// A finished member whose file is gone is queued again and taken off
				// finishedCount, so success waits until it downloads once more. Example: three
				// members all finished with one file deleted leaves finishedCount at 2, and that
				// member is downloaded again.
				if(!(new File(task.getDownloadFilePath()).exists()))
				{
					//文件已不存在，重新下载
					task.setDownloadState(4);
					if(multiTask.finishedCount > 0)
					{
						synchronized(lock)
						{
							multiTask.finishedCount--;
						}
					}
				}
			}
		}
		if(callBack != null)
		{
			// When every member is already finished, the status becomes 6, the callback is kept
			// and success is posted to the main thread without scheduling anything.
			if(multiTask.finishedCount >= multiTask.tasks.size())
			{
				multiTask.setStatus(6);
				multiTask.setCallBack(callBack);
				final MutilDownLoadTask finalMultiTask = multiTask;

				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						PLog.log("LOADING", "自己回调");
						callBack.onSuccess(finalMultiTask.getTaskId());
					}
				});

				return;
			}

		}

		// Without a callback, this path is taken even when all members are finished. scheduleMulti
		// then finds nothing to start.
		downloadMulti(multiTask, callBack);
	}


	//暂停当前taskId 的多个下载
	public void pauseMulti(MutilDownLoadTask multiTask)
	{
		// Running, queued and waiting members (2, 4, 12) become paused (3), and their connections
		// are paused and cancelled. Finished and failed members are left as they are.
		List<DownLoadTask> tasks = multiTask.tasks;
		for(int i = 0; i < tasks.size(); i++)
		{
			DownLoadTask task = tasks.get(i);
			if(task.getDownloadState() == 2)
			{
				PLog.log("UUUUU", "停止正在下载==>" + task.getId());
				task.setDownloadState(3);

				if(task.getDownHttp() != null)
				{
					task.getDownHttp().pause();
					task.getDownHttp().cancel();
				}

			}else if(task.getDownloadState() == 4 || task.getDownloadState() == 12)
			{
				PLog.log("UUUUU", "停止下载==>" + task.getId());
				task.setDownloadState(3);

				if(task.getDownHttp() != null)
				{
					task.getDownHttp().pause();
					task.getDownHttp().cancel();
				}

			}
		}
		// Clearing the callback silences group events from downloads still finishing, until
		// resumeMulti or downloadMulti sets a new one.
		multiTask.setCallBack(null);
	}

	//把等待任务添加到执行任务里面
	public void scheduleMulti(final MutilDownLoadTask multiTask, Map<Long, DownLoadTask> runningTasks)
	{
		// Every callback of this run shares this map, so each finished or failed member frees its
		// slot before scheduleMulti runs again with the same map.
		final Map<Long, DownLoadTask> myRunningTasks = runningTasks;
		List<DownLoadTask> tasks = multiTask.tasks;
		int size = tasks.size();
		for(int i = 0; i < size; i++)
		{
			final DownLoadTask downloadTask = tasks.get(i);
			// Each pass scans the whole member list and starts queued or waiting members until
			// five in this map are running. Members in other states are skipped.
			if((tasks.get(i).getDownloadState() == 4 || tasks.get(i).getDownloadState() == 12) && myRunningTasks.size() < 5)
			{
				downloadTask.setDownloadState(2);
				if(downloadTask.getUuid() == null)
				{
					downloadTask.setUuid(UUID.randomUUID().getLeastSignificantBits());
				}
				if(downloadTask.getUuid() != null)
				{
					myRunningTasks.put(downloadTask.getUuid(), downloadTask);
				}

				HttpConnect downHttp = new HttpConnect();
				if(downloadTask.isUnZip())
				{
					downHttp.downloadWithUnzip(downloadTask.getDownloadUrl(), downloadTask.getDownloadFilePath(), downloadTask.getUnZipPath(), downloadTask.isUnZip(), new HttpCallBack()
					{
						@Override
						public void onStart()
						{
							PLog.log("HTTPDOWN", "开始下载" + downloadTask.getId());
							super.onStart();
						}

						@Override
						public void onProgress(long total, long current)
						{
							downloadTask.setProgressCount(total);
							downloadTask.setCurrentProgress(current);
							downloadTask.setDownloadState(2);

							MultiHttpCallBack call = multiTask.getCallBack();
							multiTask.setStatus(2);
							if(call != null)
							{
								// Group progress counts members, not bytes: the total is the
								// member count, and current is finished plus failed. Example: four
								// members with one finished and one failed report onProgress(4, 2)
								// on every byte update from the others.
								call.onProgress(multiTask.tasks.size(), multiTask.finishedCount + multiTask.tasksById.size());
							}
							super.onProgress(total, current);

						}

						@Override
						public void onFileSaved(File file)
						{
							downloadTask.setDownloadState(6);
							myRunningTasks.remove(downloadTask.getUuid());
							// A member that succeeds after an earlier failure is removed from the
							// failed map, so it is counted only once.
							multiTask.tasksById.remove(downloadTask.getUuid());
							synchronized(lock)
							{
								multiTask.finishedCount = multiTask.finishedCount + 1;
							}
							MultiHttpCallBack call = multiTask.getCallBack();
							// Success needs finishedCount to reach the member count. Failure is
							// reported once the failed and finished members together account for
							// every member. Example: three members, two finished and one failed,
							// give onFailure(taskId, 2, 1).
							if(multiTask.finishedCount >= multiTask.tasks.size())
							{
								multiTask.setStatus(6);
								if(call != null)
								{
									PLog.log("LOADING", "监听器回调");
									call.onSuccess(multiTask.getTaskId());
								}
							}else if(call != null && multiTask.tasksById.size() > 0 && (multiTask.tasksById.size() + multiTask.finishedCount == multiTask.tasks.size()))
							{
								multiTask.setStatus(5);
								call.onFailure(multiTask.getTaskId(), multiTask.finishedCount, multiTask.tasksById.size());
							}
							downloadTask.setDownHttp(null);
							downloadTask.cancel();

							// Rescheduling with the same map lets the slot just freed go to the
							// next queued member.
							scheduleMulti(multiTask, myRunningTasks);
							super.onFileSaved(file);
						}

						@Override
						public void onError(Throwable error, int code, String message)
						{
							PLog.log("HTTPDOWN", "onFailure");
							PLog.log("HTTPDOWN", "下载失败，错误代码是：" + message);

							downloadTask.setDownloadState(5);

							myRunningTasks.remove(downloadTask.getUuid());

							SystemClock.sleep(1000);
							PLog.log("HTTPDOWN", "下载下一个资源");
							// The failed member is recorded by uuid before the check, so it counts
							// toward the failure total.
							multiTask.tasksById.put(downloadTask.getUuid(), downloadTask);
							MultiHttpCallBack call = multiTask.getCallBack();
							if(call != null && multiTask.tasksById.size() > 0 && (multiTask.tasksById.size() + multiTask.finishedCount == multiTask.tasks.size()))
							{
								multiTask.setStatus(5);
								call.onFailure(multiTask.getTaskId(), multiTask.finishedCount, multiTask.tasksById.size());
							}
							downloadTask.setDownHttp(null);
							downloadTask.cancel();
							scheduleMulti(multiTask, myRunningTasks);
							super.onError(error, code, message);
						}
					});
				}else
				{
					downHttp.download(downloadTask.getDownloadUrl(), downloadTask.getDownloadFilePath(), new HttpCallBack()
					{
						@Override
						public void onStart()
						{
							PLog.log("HTTPDOWN", "开始下载" + downloadTask.getId());
							super.onStart();
						}

						@Override
						public void onProgress(long total, long current)
						{
							downloadTask.setProgressCount(total);
							downloadTask.setCurrentProgress(current);
							downloadTask.setDownloadState(2);
							MultiHttpCallBack call = multiTask.getCallBack();
							if(call != null)
							{
								// In this branch the status becomes 2 only when a callback is set.
								multiTask.setStatus(2);
								call.onProgress(multiTask.tasks.size(), multiTask.finishedCount + multiTask.tasksById.size());

							}
							super.onProgress(total, current);

						}

						@Override
						public void onFileSaved(File file)
						{
							PLog.log("HTTPDOWN", "下载成功" + file.getAbsolutePath());
							downloadTask.setDownloadState(6);
							myRunningTasks.remove(downloadTask.getUuid());
							multiTask.tasksById.remove(downloadTask.getUuid());
							multiTask.finishedCount = multiTask.finishedCount + 1;
							PLog.log("HTTPDOWN", "下载下一个资源");

							MultiHttpCallBack call = multiTask.getCallBack();
							// Here success requires a callback and an exact match with the member
							// count. Without a callback, the status is not set to 6.
							if(call != null && multiTask.finishedCount == multiTask.tasks.size())
							{
								multiTask.setStatus(6);
								PLog.log("LOADING", "下载成功回调");
								call.onSuccess(multiTask.getTaskId());
							}else if(call != null && multiTask.tasksById.size() > 0 && (multiTask.tasksById.size() + multiTask.finishedCount == multiTask.tasks.size()))
							{
								multiTask.setStatus(5);
								call.onFailure(multiTask.getTaskId(), multiTask.finishedCount, multiTask.tasksById.size());
							}
							downloadTask.setDownHttp(null);
							downloadTask.cancel();

							scheduleMulti(multiTask, myRunningTasks);
							super.onFileSaved(file);
						}

						@Override
						public void onError(Throwable error, int code, String message)
						{
							PLog.log("HTTPDOWN", "onFailure");
							PLog.log("HTTPDOWN", "下载失败，错误代码是：" + message);
							downloadTask.setDownloadState(5);
							myRunningTasks.remove(downloadTask.getUuid());

							SystemClock.sleep(1000);
							PLog.log("HTTPDOWN", "下载下一个资源");
							// Same failure bookkeeping as the unzip branch: record the failure,
							// report onFailure once every member is accounted for, then
							// reschedule.
							multiTask.tasksById.put(downloadTask.getUuid(), downloadTask);
							MultiHttpCallBack call = multiTask.getCallBack();
							if(call != null && multiTask.tasksById.size() > 0 && (multiTask.tasksById.size() + multiTask.finishedCount == multiTask.tasks.size()))
							{
								multiTask.setStatus(5);
								call.onFailure(multiTask.getTaskId(), multiTask.finishedCount, multiTask.tasksById.size());
							}
							downloadTask.setDownHttp(null);
							downloadTask.cancel();

							scheduleMulti(multiTask, myRunningTasks);
							super.onError(error, code, message);
						}
					});
				}
				// The connection is stored so that pauseMulti can pause and cancel this member.
				downloadTask.setDownHttp(downHttp);
			}
		}
	}

}
