/*
 * Runs the chunk workers of started tasks and turns their events into task state changes and
 * listener callbacks. tasks and pendingBytes hold per-task progress, and workers maps chunk ids to
 * running Worker threads. startTask fills these maps. onChunkFinished empties workers, and when
 * the last chunk of a task ends it sets state 4 and starts a Rebuilder, which later calls
 * finishTask to set state 5. Pause, error and completion each notify the optional QueueObserver so
 * a queue can free the slot.
 */
package cn.garmevio.poloader;

import cn.garmevio.poloader.dao.ChunkDao;
import cn.garmevio.poloader.dao.TaskDao;
import cn.garmevio.poloader.entity.ChunkInfo;
import cn.garmevio.poloader.entity.TaskInfo;
import cn.garmevio.poloader.listener.PoloadListenerHost;
import cn.garmevio.poloader.utils.FileUtils;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Poloader
{
	private final TaskDao taskDao;
	private final ChunkDao chunkDao;
	private QueueObserver observer;
	private PoloadListenerHost listenerHost;
	private final Map<Integer, Worker> workers;
	private final Map<Integer, TaskInfo> tasks;
	private final Map<Integer, Integer> pendingBytes;
	/**
	 * A task must accumulate more than this many unreported bytes before onProcess is called
	 * again.
	 */
	private final int flushThreshold = 20480;

	public Poloader(TaskDao taskDao, ChunkDao chunkDao, PoloadListenerHost listenerHost)
	{
		this.taskDao = taskDao;
		this.chunkDao = chunkDao;
		this.listenerHost = listenerHost;
		this.workers = new ConcurrentHashMap<Integer, Worker>();
		this.tasks = new ConcurrentHashMap<Integer, TaskInfo>();
		this.pendingBytes = new ConcurrentHashMap<Integer, Integer>();
	}

	// Synchronized with onChunkFinished, so a chunk that ends early waits until all of its task's
	// workers are registered, and only the last chunk to finish starts the join.
	public synchronized void startTask(TaskInfo task)
	{
		// A task that was paused (state 3) is reported to onStart as resumed, with its saved
		// bytesRead.
		boolean resumed = 3 == task.state;
		tasks.put(task.taskId, task);
		pendingBytes.put(task.taskId, 0);
		List<ChunkInfo> chunks = chunkDao.getChunks(task.taskId);
		if (null != chunks)
		{
			task.state = 2;
			taskDao.updateTask(task);
			Long wholeSize;
			Long downloadedSize;
			boolean started = false;
			for (ChunkInfo chunk : chunks)
			{
				wholeSize = new Long(chunk.endOffset - chunk.beginOffset + 1);
				downloadedSize = new Long(FileUtils.getFileSize(task.dirPath, String.valueOf(chunk.chunkId)));
				// A task that cannot resume gets the range 0..0 and restarts every chunk. A
				// resumable chunk skips ahead by the bytes already in its file: range 0..1048575
				// with 300000 bytes on disk restarts at 300000. Chunks whose file already holds
				// the full range start no worker.
				if (!task.resumable)
				{
					chunk.beginOffset = 0;
					chunk.endOffset = 0;
					startWorker(task, chunk);
					started = true;
				}
				else if (!downloadedSize.equals(wholeSize))
				{
					chunk.beginOffset = chunk.beginOffset + downloadedSize;
					startWorker(task, chunk);
					started = true;
				}
			}
			this.listenerHost.onStart(task.taskId, resumed, task.contentLength, resumed ? task.bytesRead : 0);
			// When every chunk was already complete no worker will report, so finishing is
			// triggered here to reach the rebuild.
			if (!started && !chunks.isEmpty())
			{
				onChunkFinished(chunks.get(0));
			}
		}
	}

	private void startWorker(TaskInfo task, ChunkInfo chunk)
	{
		Worker worker = new Worker(task, chunk, this);
		workers.put(chunk.chunkId, worker);
		worker.start();
	}

	public void pauseTask(int taskId)
	{
		TaskInfo taskInfo = taskDao.getTask(taskId);
		// A task already paused is left alone. bytesRead becomes the sum of the chunk file sizes,
		// and each running worker is interrupted and dropped from the map.
		if (null != taskInfo && 3 != taskInfo.state)
		{
			Worker worker;
			long downloaded = 0;
			//本地记录的已下载的大小，不用比较chunk对应表的起始和终点位置
			long currentSize;
			List<ChunkInfo> chunks = chunkDao.getChunks(taskInfo.taskId);
			for (ChunkInfo chunk : chunks)
			{
				currentSize = FileUtils.getFileSize(taskInfo.dirPath, String.valueOf(chunk.chunkId));
				downloaded += currentSize;
				worker = workers.get(chunk.chunkId);
				if (null != worker)
				{
					worker.interrupt();
					workers.remove(chunk.chunkId);
				}
			}
			taskInfo.state = 3;
			taskInfo.bytesRead = downloaded;
			taskDao.updateTask(taskInfo);
			listenerHost.onPause(taskInfo.taskId, taskInfo.url);
			notifyObserver(taskId);
		}
	}

	/**
	 * bytesRead grows on every call, but onProcess fires only once the pending sum passes the
	 * threshold, after which the sum resets. Progress is bytesRead over contentLength as a
	 * percent, so 524288 of 2097152 gives 25.0; non-resumable tasks report -1.
	 */
	public synchronized void updateProgress(int taskId, int piece)
	{
		TaskInfo task = tasks.get(taskId);
		task.bytesRead += piece;
		int pending = pendingBytes.get(taskId);
		pending += piece;
		pendingBytes.put(taskId, pending);
		if (pending > flushThreshold)
		{
			double progressPercent = -1.0;
			if (task.resumable)
			{
				progressPercent = ((float)task.bytesRead / task.contentLength) * 100.0F;
			}
			pendingBytes.put(taskId, 0);
			listenerHost.onProcess(taskId, task.url, progressPercent);
		}
	}

	public synchronized void onChunkFinished(ChunkInfo chunkInfo)
	{
		workers.remove(chunkInfo.chunkId);
		List<ChunkInfo> chunks = chunkDao.getChunks(chunkInfo.taskId);
		for (ChunkInfo chunk : chunks)
		{
			Worker worker = workers.get(chunk.chunkId);
			if (null != worker)
			{
				return;
			}
		}
		// The task is reloaded from the DAO rather than taken from tasks, and the reloaded task
		// and all its chunk rows go to the Rebuilder.
		TaskInfo task = taskDao.getTask(chunkInfo.taskId);
		task.state = 4;
		taskDao.updateTask(task);

		listenerHost.onProcess(task.taskId, task.url, 100.0);
		listenerHost.onDownloadFinish(task.taskId, task.url);

		Rebuilder rebuilder = new Rebuilder(task, chunks, this);
		rebuilder.start();
	}

	/**
	 * Called by the Rebuilder as it begins; it only tells the listener that the rebuild has
	 * started.
	 */
	public void reportError(int taskId, String url)
	{
		listenerHost.onRebuildStart(taskId, url);
	}

	public void finishTask(TaskInfo taskInfo, List<ChunkInfo> chunks)
	{
		// A single chunk was renamed into the final file, so only tasks with several chunks have
		// chunk rows and files to remove.
		if (chunks.size() > 1)
		{
			for (ChunkInfo chunk : chunks)
			{
				chunkDao.deleteByTask(chunk.chunkId);
				FileUtils.deleteFile(taskInfo.dirPath, String.valueOf(chunk.chunkId));
			}
		}
		listenerHost.onRebuildFinish(taskInfo.taskId, taskInfo.url);
		//更新状态
		taskInfo.state = 5;
		taskDao.updateTask(taskInfo);
		notifyFinished(taskInfo);
	}

	public boolean deleteTask(int taskId, boolean withFile)
	{
		boolean success = false;
		TaskInfo task = taskDao.getTask(taskId);
		if (null != task && null != task.url)
		{
			// Pausing first stops the workers before their chunk files are deleted, and it also
			// notifies the observer.
			pauseTask(taskId);
			List<ChunkInfo> unfinished = chunkDao.getChunks(task.taskId);
			String fileName;
			for (ChunkInfo info : unfinished)
			{
				fileName = String.valueOf(info.chunkId);
				FileUtils.deleteFile(task.dirPath, fileName);
				chunkDao.deleteByTask(info.chunkId);
			}
			if (withFile)
			{
				// The final file is dirPath/fileName.suffix, and it is deleted only when it has
				// content.
				fileName = task.fileName + "." + task.suffix;
				long size = FileUtils.getFileSize(task.dirPath, fileName);
				if (size > 0)
				{
					FileUtils.deleteFile(task.dirPath, fileName);
				}
			}
			success = taskDao.deleteTask(task.taskId);
		}
		return success;
	}

	public void notifyFinished(TaskInfo taskInfo)
	{
		listenerHost.onComplete(taskInfo.taskId, taskInfo.url, taskInfo.dirPath + File.separator + taskInfo.fileName + "." + taskInfo.suffix);
		notifyObserver(taskInfo.taskId);
	}

	/**
	 * 主动同步状态
	 *
	 * @param taskId
	 */
	public void syncProgress(int taskId, int error)
	{
		// Recomputes bytesRead from the chunk files on disk so the saved row matches what was
		// written. It then reports the error code, such as 0, 2 or 138 from Dispatcher or 5 from
		// Rebuilder, and frees the queue slot through the observer.
		long bytesRead = 0;
		TaskInfo task = taskDao.getTask(taskId);
		List<ChunkInfo> unfinished = chunkDao.getChunks(taskId);
		for (ChunkInfo info : unfinished)
		{
			bytesRead += FileUtils.getFileSize(task.dirPath, String.valueOf(info.chunkId));
		}
		task.bytesRead = bytesRead;
		taskDao.updateTask(task);
		listenerHost.onError(taskId, task.url, error);
		notifyObserver(taskId);
	}

	public void setObserver(QueueObserver observer)
	{
		this.observer = observer;
	}

	protected void notifyObserver(int taskId)
	{
		if (null != observer)
		{
			observer.onTaskFinished(taskId);
		}
	}

	public void setListenerHost(PoloadListenerHost listenerHost)
	{
		this.listenerHost = listenerHost;
	}
}
