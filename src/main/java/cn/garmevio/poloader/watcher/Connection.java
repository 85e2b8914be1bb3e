package cn.garmevio.poloader.watcher;

/**
 * A transfer that a ConnectionWatchDog may cancel when it stalls.
 */
public interface Connection
{
	void cancel();
}
