/*
 * Moves one download task forward on its own thread according to its stored state. A new task
 * (state 0) is probed over HTTP for its length and extension and split into chunks. It is then
 * handed to Poloader.startTask to start workers, the same as chunked and paused tasks. A
 * downloaded task (state 4) goes straight to a Rebuilder. Probe failures go through
 * Poloader.syncProgress, which also tells a queue that the task is over.
 */
package cn.garmevio.poloader;

import android.webkit.MimeTypeMap;

import cn.garmevio.poloader.dao.ChunkDao;
import cn.garmevio.poloader.dao.TaskDao;
import cn.garmevio.poloader.entity.ChunkInfo;
import cn.garmevio.poloader.entity.TaskInfo;
import cn.garmevio.poloader.utils.FileUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class Dispatcher
	extends Thread
{
	private final TaskInfo task;
	private final TaskDao taskDao;
	private final ChunkDao chunkDao;
	private final Poloader poloader;
	private final long chunkSize = 1048576L;

	public Dispatcher(TaskInfo task, TaskDao taskDao, ChunkDao chunkDao, Poloader poloader)
	{
		this.task = task;
		this.taskDao = taskDao;
		this.chunkDao = chunkDao;
		this.poloader = poloader;
	}

	public void run()
	{
		// State 0 has no break, so after planning succeeds it falls through and starts the task in
		// the same run.
		switch (this.task.state)
		{
			//未开始的任务
			case 0:
				//错误报告工作已经交给probeUrl方法了
				if (probeUrl(task))
				{
					planChunks(task);
				}
				else return;
		    //已分片的任务
			case 1:
		    //暂停的任务
			case 3:
				//清理旧的分片文件
				if (!task.resumable)
				{
					// A task that cannot resume loses its chunk rows and files, and empty chunk
					// files are made again before it starts.
					deleteOldChunks(task);
					prepareChunks(task);
				}
				poloader.startTask(task);
				break;
			//下载完的任务
			case 4:
				List<ChunkInfo> unfinished = chunkDao.getChunks(task.taskId);
				Rebuilder rebuilder = new Rebuilder(task, unfinished, poloader);
				rebuilder.start();
				break;
		}
	}

	/**
	 * 设定好分片数
	 * @param task
	 */
	private void planChunks(TaskInfo task)
	{
		// With no length to split, the task uses one chunk and is marked not resumable.
		if (0 == task.contentLength)
		{
			task.resumable = false;
			task.chunkCount = 1;
		}
		else
		{
			task.resumable = true;
			// Example: a requested count of 16 gives max 8. A 3670016-byte file exceeds 3 x
			// 1048576 but not 4 x 1048576, so chunkCount becomes 6. Files up to 1048576 bytes, or
			// a requested count below 2, keep 1.
			int max = task.chunkCount/2;
			task.chunkCount = 1;
			for (int i = 1; i <= max; i++)
			{
				if (task.contentLength > chunkSize*i)
				{
					task.chunkCount = i * 2;
				}
			}
		}

		// Creates one empty file per planned chunk, named by numbers counting up from the existing
		// chunk row count, then saves the task as state 1.
		int oldChunkCount = chunkDao.countChunks(task);
		deleteChunkFiles(oldChunkCount, task);

		task.state = 1;
		taskDao.updateTask(task);
	}

	/**
	 * 获取下载文件的信息
	 * @param task 本地TaskInfo
	 * @return 是否成功获取下载文件的信息
	 */
	private boolean probeUrl(TaskInfo task)
	{
		// A non-200 response is reported as a connection failure (138).
		boolean success = true;
		HttpURLConnection conn = null;
		try
		{
			URL url = new URL(task.url);
			conn = (HttpURLConnection)url.openConnection();
			if (null == conn)
			{
				//连接为空
				reportError(0);
				success = false;
			}
			else if (HttpURLConnection.HTTP_OK != conn.getResponseCode())
			{
				//连接失败
				reportError(138);
				success = false;
			}
			else
			{
				task.contentLength = conn.getContentLength();
				task.suffix = MimeTypeMap.getFileExtensionFromUrl(task.url);
			}
		}
		catch (MalformedURLException e)
		{
			reportError(2);
			success = false;
		}
		catch (IOException e)
		{
			reportError(138);
			success = false;
		}
		finally
		{
			if (null != conn)
			{
				conn.disconnect();
			}
		}
		return success;
	}

	private void reportError(int error)
	{
		poloader.syncProgress(task.taskId, error);
	}

	/**
	 * 按任务的分片数准备分片文件
	 * @param startIndex 起始索引
	 * @param task 任务信息
	 */
	private void deleteChunkFiles(int startIndex, TaskInfo task)
	{
		//准备分片文件
		int maxIndex = task.chunkCount + startIndex;
		while (startIndex < maxIndex)
		{
			String fileName = String.valueOf(startIndex++);
			FileUtils.createFile(task.dirPath, fileName);
		}
	}

	/**
	 * 删除老的分片数据表和文件
	 * @param task
	 */
	private void deleteOldChunks(TaskInfo task)
	{
		List<ChunkInfo> unfinished = chunkDao.getChunks(task.taskId);
		for (ChunkInfo info : unfinished)
		{
			String fileName = String.valueOf(info.chunkId);
			FileUtils.deleteFile(task.dirPath, fileName);
			chunkDao.deleteByTask(info.chunkId);
		}
	}

	/**
	 * 按分片表中的数量重新准备分片文件
	 * @param task
	 */
	private void prepareChunks(TaskInfo task)
	{
		int oldChunkCount = chunkDao.countChunks(task);
		deleteChunkFiles(oldChunkCount, task);
	}
}
