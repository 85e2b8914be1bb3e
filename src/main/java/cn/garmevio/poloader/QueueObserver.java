/*
 * Receives Poloader's reports that a task paused, failed or completed.
 */
package cn.garmevio.poloader;

public interface QueueObserver
{
	public void onTaskFinished(int taskId);
}
