/*
 * Public entry point that creates download tasks in the database and starts them. It owns one
 * DBHelper shared by both DAOs, a standalone Poloader, and at most one QueuePoloader. Once the
 * queue is created, the field is never cleared, and later start requests are added to it. addTask
 * resolves the folder, file name and thread count and inserts the row. The start methods hand rows
 * to the queue, which runs Dispatchers, while dispatchTask runs a Dispatcher directly on the
 * standalone Poloader.
 */
package cn.garmevio.poloader;

import android.content.Context;
import android.text.TextUtils;

import cn.garmevio.poloader.dao.ChunkDao;
import cn.garmevio.poloader.dao.DBHelper;
import cn.garmevio.poloader.dao.TaskDao;
import cn.garmevio.poloader.dao.impl.ChunkDaoImpl;
import cn.garmevio.poloader.dao.impl.TaskDaoImpl;
import cn.garmevio.poloader.entity.TaskInfo;
import cn.garmevio.poloader.exception.QueuePoloaderInProgressException;
import cn.garmevio.poloader.listener.PoloadListener;
import cn.garmevio.poloader.listener.PoloadListenerHost;
import cn.garmevio.poloader.name.FileNameGenerator;
import cn.garmevio.poloader.name.Md5FileNameGenerator;
import cn.garmevio.poloader.utils.SDCardUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PoloadManager
{
	private final TaskDao taskDao;
	private final ChunkDao chunkDao;
	private final String saveDir;
	//每个任务允许的最大线程数，可供用户调整
	private final int maxThreads;
	private final FileNameGenerator fileNameGenerator;
	private Context context;
	private PoloadListenerHost listenerHost;
	private final DBHelper dbHelper;
	private final Poloader poloader;
	private QueuePoloader queuePoloader;

	public PoloadManager(Context context)
	{
		// Defaults to /Poload under the SD card root and at most 16 threads per task.
		this(context, "/Poload", 16);
	}

	/**
	 * 管理PoLoader
	 *
	 * @param context   context对象
	 * @param saveDir   下载路径名，相对SDCard Root
	 * @param threadCnt 每个任务允许的最大线程数，超出范围时取16
	 */
	public PoloadManager(Context context, String saveDir, int threadCnt)
	{
		this.context = context;
		this.dbHelper = new DBHelper(this.context);
		this.taskDao = new TaskDaoImpl();
		this.taskDao.setDbHelper(this.dbHelper);
		this.chunkDao = new ChunkDaoImpl();
		this.chunkDao.setDbHelper(dbHelper);
		// Until setListener is called, the host wraps a null listener.
		this.listenerHost = new PoloadListenerHost(null);
		this.poloader = new Poloader(taskDao, chunkDao, listenerHost);
		File file = new File(SDCardUtils.getSdCardRoot(), saveDir);
		if (!file.exists())
		{
			file.mkdirs();
		}
		this.saveDir = file.getAbsolutePath();
		// Requests outside 1..16 become 16, so 0 and 20 both give 16 while 8 stays 8.
		this.maxThreads = threadCnt <= 0 || threadCnt > 16 ? 16 : threadCnt;
		this.fileNameGenerator = new Md5FileNameGenerator();
	}

	/**
	 * 设置监听器
	 *
	 * @param listener 监听器实现
	 */
	public void setListener(PoloadListener listener)
	{
		listenerHost = new PoloadListenerHost(listener);
		// The queue's Poloader gets the new host too, and a queue created later is built with it
		// from listenerHost.
		poloader.setListenerHost(listenerHost);
		if (null != queuePoloader)
		{
			queuePoloader.getPoloader().setListenerHost(listenerHost);
		}
	}

	/**
	 * 下载数据库中已存在的任务，按照状态过滤下载
	 *
	 * @param maxQueued 最大同时下载的数量
	 * @param state     要下载的任务的状态
	 * @throws QueuePoloaderInProgressException 队列已存在
	 */
	public void startQueue(int maxQueued, int state) throws QueuePoloaderInProgressException
	{
		// Only one queue may exist; the other start methods add to it through addPending instead
		// of throwing.
		if (null != queuePoloader)
			throw new QueuePoloaderInProgressException();

		Poloader queueLoader = new Poloader(taskDao, chunkDao, listenerHost);
		List<TaskInfo> tasks = taskDao.getTasksByState(state);
		queuePoloader = new QueuePoloader(taskDao, chunkDao, queueLoader, tasks, maxQueued);
		queuePoloader.dispatchPending();
	}

	/**
	 * 队列下载任务
	 *
	 * @param maxQueued 最大同时下载的数量
	 * @param tasks     要下载的任务列表
	 */
	public void startQueueTasks(int maxQueued, List<Task> tasks) throws QueuePoloaderInProgressException
	{
		if (null != queuePoloader)
			throw new QueuePoloaderInProgressException();

		List<TaskInfo> pending = new ArrayList<TaskInfo>();
		for (Task task : tasks)
		{
			// Tasks for which addTask returns 0, meaning an empty url, are left out of the queue.
			int taskId = addTask(task);
			if (taskId > 0)
			{
				pending.add(taskDao.getTask(taskId));
			}
		}
		Poloader queueLoader = new Poloader(taskDao, chunkDao, listenerHost);
		queuePoloader = new QueuePoloader(taskDao, chunkDao, queueLoader, pending, maxQueued);
		queuePoloader.dispatchPending();
	}

	/**
	 * 暂停队列下载
	 */
	public void pause()
	{
		if (null != queuePoloader)
		{
			queuePoloader.pause();
		}
	}

	/**
	 * 继续队列下载
	 */
	public void resume()
	{
		if (null != queuePoloader)
		{
			queuePoloader.resume();
		}
	}

	/**
	 * 下载单个任务，独立的
	 *
	 * @param task
	 */
	public void startTask(Task task)
	{
		int taskId = addTask(task);
		if (taskId > 0)
		{
			startTaskById(taskId);
		}
	}

	/**
	 * 下载某个已存在的任务，独立的
	 *
	 * @param taskId
	 */
	public void startTaskById(int taskId)
	{
		// With a queue in place the task joins it; otherwise a new queue is made with this task
		// and room for two at once.
		if (null != queuePoloader)
		{
			queuePoloader.addPending(taskId);
		}
		else
		{
			TaskInfo taskInfo = taskDao.getTask(taskId);
			if (null != taskInfo)
			{
				Poloader queueLoader = new Poloader(taskDao, chunkDao, listenerHost);
				List<TaskInfo> tasks = new ArrayList<TaskInfo>();
				tasks.add(taskInfo);
				queuePoloader = new QueuePoloader(taskDao, chunkDao, queueLoader, tasks, 2);
				queuePoloader.dispatchPending();
			}
		}
	}

	/**
	 * 下载一组任务，独立的
	 *
	 * @param tasks
	 */
	public void startTasks(List<Task> tasks)
	{
		List<Integer> taskIds = new ArrayList<Integer>();
		for (Task task : tasks)
		{
			int taskId = addTask(task);
			if (taskId > 0)
			{
				taskIds.add(taskId);
			}
		}
		startTaskIds(taskIds);
	}

	/**
	 * 下载一组已存在的任务，独立的
	 *
	 * @param taskIds
	 */
	public void startTaskIds(List<Integer> taskIds)
	{
		if (null != queuePoloader)
		{
			queuePoloader.addPendingIds(taskIds);
		}
		else
		{
			List<TaskInfo> tasks = new ArrayList<TaskInfo>();
			for (int taskId : taskIds)
			{
				// Ids with no stored row are skipped, and the new queue allows two tasks at once.
				TaskInfo taskInfo = taskDao.getTask(taskId);
				if (null != taskInfo)
				{
					tasks.add(taskInfo);
				}
			}
			Poloader queueLoader = new Poloader(taskDao, chunkDao, listenerHost);
			queuePoloader = new QueuePoloader(taskDao, chunkDao, queueLoader, tasks, 2);
			queuePoloader.dispatchPending();
		}
	}

	/**
	 * 删除下载队列中的任务
	 *
	 * @param taskId
	 * @param deleteFile
	 * @return
	 */
	public boolean deleteQueuedTask(int taskId, boolean deleteFile)
	{
		// Acts on the queue's Poloader, whose workers are not in the standalone Poloader's map,
		// and returns false when no queue exists.
		return null != queuePoloader ? queuePoloader.getPoloader().deleteTask(taskId, deleteFile) : false;
	}

	/**
	 * 暂停下载队列中的某个任务
	 *
	 * @param taskId
	 */
	public void pauseQueuedTask(int taskId)
	{
		if (null != queuePoloader)
		{
			queuePoloader.getPoloader().pauseTask(taskId);
		}
	}

	/**
	 * 删除某个任务
	 *
	 * @param taskId   任务id
	 * @param withFile 是否连同下载好的文件一起删除
	 * @return 是否删除成功
	 */
	public boolean deleteTask(int taskId, boolean withFile)
	{
		// Uses the standalone Poloader, which pauses the task first and then removes its chunk
		// rows and files and the task row.
		return poloader.deleteTask(taskId, withFile);
	}

	/**
	 * 停止下载某个任务
	 *
	 * @param taskId 任务id
	 */
	public void pauseTask(int taskId)
	{
		poloader.pauseTask(taskId);
	}

	/**
	 * 重开某个任务
	 *
	 * @param task
	 * @throws IOException 文件IO错误
	 */
	public void restartTask(Task task) throws IOException
	{
		// Adds a fresh task, then dispatches it right away on the standalone Poloader.
		int taskId = addTask(task);
		dispatchTask(taskId);
	}

	/**
	 * 开始某个任务
	 *
	 * @param taskId 任务id
	 * @throws IOException 错误
	 */
	public void dispatchTask(int taskId) throws IOException
	{
		// Id 0 is what addTask returns for an empty url, so nothing starts then. The Dispatcher
		// runs on the standalone Poloader, outside any queue limit.
		if (0 != taskId)
		{
			TaskInfo taskInfo = taskDao.getTask(taskId);
			Dispatcher dispatcher = new Dispatcher(taskInfo, taskDao, chunkDao, poloader);
			dispatcher.start();
		}
	}

	/**
	 * param:
	 * task.url 远端文件网址
	 * task.relatedDir 相对根文件夹的路径，为空时使用默认下载路径
	 * task.filename 文件名，为空时由url生成
	 * task.threadCount 当前文件分段下载线程数目
	 * task.ignoreDuplicated 重复的任务如何处理，true直接删除原先的重下，false为重复命名
	 *
	 * @param task 任务信息
	 * @return int 新建的任务的id，url为空时返回0
	 */
	public int addTask(Task task)
	{
		int taskId = 0;
		if (!TextUtils.isEmpty(task.url))
		{
			String url = task.url;
			String folderPath;
			// An empty relatedDir uses saveDir; otherwise the folder is resolved under the SD card
			// root and created when missing.
			if (TextUtils.isEmpty(task.relatedDir))
			{
				folderPath = saveDir;
			}
			else
			{

				File file = new File(SDCardUtils.getSdCardRoot(), task.relatedDir);
				folderPath = file.getAbsolutePath();
				if (!file.exists())
				{
					file.mkdirs();
				}
				else if (!file.isDirectory())
				{
					file.mkdirs();
				}
			}
			String filename = task.filename;
			if (TextUtils.isEmpty(filename))
			{
				filename = fileNameGenerator.generate(url);
			}
			int threadCount = clampThreads(task.threadCount);
			// When ignoreDuplicated is false a free name is picked; when it is true, a task
			// already holding the name is deleted with its file first.
			if (!task.ignoreDuplicated)
			{
				filename = uniqueFileName(filename);
			}
			else
			{
				deleteExisting(filename);
			}
			TaskInfo taskInfo = new TaskInfo(url, folderPath, filename, threadCount, 0, 0L, task.extra);
			// The inserted row id is narrowed to int and returned as the task id.
			taskId = (int)taskDao.insertTask(taskInfo);
		}
		return taskId;
	}

	/**
	 * Zero or negative requests get 2, and requests above maxThreads are cut to it. With
	 * maxThreads 16, 0 gives 2, 24 gives 16 and 5 stays 5.
	 */
	private int clampThreads(int requested)
	{
		if (requested <= 0)
		{
			return 2;
		}
		if (requested > maxThreads)
		{
			return maxThreads;
		}
		return requested;
	}

	/**
	 * Suffixes _0, _1 and so on are tried on the base name, so if report and report_0 exist,
	 * report_1 is returned.
	 */
	private String uniqueFileName(String filename)
	{
		int i = 0;
		String name = filename;
		while (hasTask(name))
		{
			name = filename + "_" + i++;
		}
		return name;
	}

	private void deleteExisting(String filename)
	{
		// The delete goes through the standalone Poloader and also removes the downloaded file.
		if (hasTask(filename))
		{
			// 强制删掉旧任务
			TaskInfo oldTask = taskDao.findByUrl(filename);
			poloader.deleteTask(oldTask.taskId, true);
		}
	}

	private boolean hasTask(String name)
	{
		return taskDao.exists(name);
	}

	public void close()
	{
		// Closes the DBHelper that both DAOs were given in the constructor.
		this.dbHelper.close();
	}
}
