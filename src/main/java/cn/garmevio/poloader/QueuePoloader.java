/*
 * Registers itself as the Poloader's observer, so each pause, error or completion report can free
 * a slot and dispatch the next waiting task. Pausing keeps the running tasks in their slots, and
 * resuming restarts them without new Dispatchers.
 */
package cn.garmevio.poloader;

import cn.garmevio.poloader.dao.ChunkDao;
import cn.garmevio.poloader.dao.TaskDao;
import cn.garmevio.poloader.entity.TaskInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs at most maxConcurrent Dispatchers; other tasks wait in pendingTasks, first in first out.
 * The queue is changed from the caller's thread and from the threads that finish tasks, under this
 * object's lock, so a waiting task is dispatched once.
 */
public class QueuePoloader
	implements QueueObserver
{
	private final TaskDao taskDao;
	private final ChunkDao chunkDao;
	private final Poloader poloader;
	private final int maxConcurrent;
	private List<TaskInfo> pendingTasks;
	private Map<Integer, Dispatcher> runningDispatchers;
	private boolean paused;

	public QueuePoloader(TaskDao taskDao, ChunkDao chunkDao, Poloader poloader, List<TaskInfo> pendingTasks, int maxConcurrent)
	{
		this.taskDao = taskDao;
		this.chunkDao = chunkDao;
		this.poloader = poloader;
		this.poloader.setObserver(this);
		this.maxConcurrent = maxConcurrent;
		this.pendingTasks = pendingTasks;
		// Keyed by task id, and an entry stays until that task is reported finished, not just
		// until its Dispatcher thread ends.
		this.runningDispatchers = new HashMap<Integer, Dispatcher>(maxConcurrent);
	}

	public synchronized void dispatchPending()
	{
		Dispatcher dispatcher;
		TaskInfo task;
		if (null != pendingTasks)
		{
			while (pendingTasks.size() > 0 && !paused && maxConcurrent > runningDispatchers.size())
			{
				task = pendingTasks.get(0);
				dispatcher = new Dispatcher(task, taskDao, chunkDao, poloader);
				// The slot is taken before the thread starts, so the loop condition sees the new
				// count at once.
				runningDispatchers.put(task.taskId, dispatcher);
				pendingTasks.remove(0);
				dispatcher.start();
			}
		}
	}

	public void pause()
	{
		// Each running task is paused. Their reports arrive while paused is set and are dropped,
		// so their slots stay taken.
		this.paused = true;
		for (Map.Entry<Integer, Dispatcher> dispatcher : runningDispatchers.entrySet())
		{
			int taskId = dispatcher.getKey();
			poloader.pauseTask(taskId);
		}
	}

	public synchronized void resume()
	{
		this.paused = false;
		for (Map.Entry<Integer, Dispatcher> dispatcher : runningDispatchers.entrySet())
		{
			int taskId = dispatcher.getKey();
			// Paused tasks are restarted directly on the Poloader from their saved rows, skipping
			// new Dispatchers, and then free slots are filled.
			poloader.startTask(taskDao.getTask(taskId));
		}
		dispatchPending();
	}

	@Override
	public synchronized void onTaskFinished(int taskId)
	{
		// While paused only the reports of paused tasks (state 3) are dropped, so they keep their slots.
		if (!paused || 3 != taskDao.getTask(taskId).state)
		{
			// The task is taken off the waiting list too, and only a task that holds a slot frees
			// it and pulls in the next one.
			removePending(taskId);
			if (runningDispatchers.containsKey(taskId))
			{
				runningDispatchers.remove(taskId);
				dispatchPending();
			}
		}
	}

	private synchronized void removePending(int taskId)
	{
		TaskInfo task = taskDao.getTask(taskId);
		if ((null != task) && pendingTasks.contains(task))
		{
			pendingTasks.remove(task);
		}
	}

	public synchronized void addPending(int taskId)
	{
		TaskInfo task = taskDao.getTask(taskId);
		if (null != task && !pendingTasks.contains(task))
		{
			pendingTasks.add(task);
			dispatchPending();
		}
	}

	public synchronized void addPendingIds(List<Integer> taskIds)
	{
		boolean added = false;
		for (int taskId : taskIds)
		{
			TaskInfo task = taskDao.getTask(taskId);
			if (null != task)
			{
				if (!pendingTasks.contains(task))
				{
					pendingTasks.add(task);
				}
				// added is set even for tasks already waiting, so dispatchPending runs whenever
				// any of the ids has a row.
				added = true;
			}
		}
		if (added)
		{
			dispatchPending();
		}
	}

	public Poloader getPoloader()
	{
		return poloader;
	}
}
