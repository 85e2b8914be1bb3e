package cn.garmevio.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

/**
 * Repeating timers on the main thread: startTimer returns an id, and the listener is called every
 * interval until the id is cancelled.
 */
public class TimerFactory
{
	public interface OnTimerListener
	{
		void onTimer();
	}

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static final SparseArray<Runnable> timers = new SparseArray<Runnable>();
	private static int nextId = 1;

	public static synchronized int startTimer(final OnTimerListener listener, final int interval)
	{
		final int id = nextId++;
		Runnable tick = new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(TimerFactory.class)
				{
					if(timers.get(id) != this)
					{
						return;
					}
					handler.postDelayed(this, interval);
				}
				listener.onTimer();
			}
		};
		timers.put(id, tick);
		handler.postDelayed(tick, interval);
		return id;
	}

	public static synchronized void cancelTimer(int id)
	{
		Runnable tick = timers.get(id);
		if(tick != null)
		{
			handler.removeCallbacks(tick);
			timers.remove(id);
		}
	}
}
