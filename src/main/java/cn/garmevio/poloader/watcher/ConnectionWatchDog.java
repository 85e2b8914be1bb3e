package cn.garmevio.poloader.watcher;

/**
 * Checks every interval ms whether the connection was fed within the last timeout ms, and
 * cancels it once it was not. Interrupting the thread stops the watch.
 */
public class ConnectionWatchDog extends Thread
{
	private final int interval;
	private final int timeout;
	private final Connection connection;
	private volatile long lastFed;

	public ConnectionWatchDog(int interval, int timeout, Connection connection)
	{
		this.interval = interval;
		this.timeout = timeout;
		this.connection = connection;
		this.lastFed = System.currentTimeMillis();
		setDaemon(true);
	}

	public void feed()
	{
		lastFed = System.currentTimeMillis();
	}

	@Override
	public void run()
	{
		try
		{
			while(!isInterrupted())
			{
				Thread.sleep(interval);
				if(System.currentTimeMillis() - lastFed > timeout)
				{
					connection.cancel();
					return;
				}
			}
		}
		catch(InterruptedException e)
		{
			// stopped by the transfer
		}
	}
}
