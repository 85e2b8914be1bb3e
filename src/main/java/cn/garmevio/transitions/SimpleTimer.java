package cn.garmevio.transitions;

import android.os.Handler;
import android.os.Looper;

/**
 * A repeating timer on the main thread: after start(), the listener is called every interval ms
 * with this timer's id until stop(). A new timer is stopped until started.
 */
public class SimpleTimer
{
	public interface TimerEventListener
	{
		void onTimer(int timerId);
	}

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static int nextId = 1;

	private final int id;
	private final int interval;
	private final TimerEventListener listener;
	private boolean stopped = true;

	private final Runnable tick = new Runnable()
	{
		@Override
		public void run()
		{
			if(stopped)
			{
				return;
			}
			handler.postDelayed(this, interval);
			if(listener != null)
			{
				listener.onTimer(id);
			}
		}
	};

	public SimpleTimer(int interval, TimerEventListener listener)
	{
		synchronized(SimpleTimer.class)
		{
			this.id = nextId++;
		}
		this.interval = interval;
		this.listener = listener;
	}

	public void start()
	{
		handler.removeCallbacks(tick);
		stopped = false;
		handler.postDelayed(tick, interval);
	}

	public void stop()
	{
		stopped = true;
		handler.removeCallbacks(tick);
	}

	public boolean isStopped()
	{
		return stopped;
	}
}
