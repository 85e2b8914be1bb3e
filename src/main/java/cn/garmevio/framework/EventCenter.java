/*
 * Keeps one process-wide, ordered list of OnEventListener callbacks behind static methods, with
 * each add and remove locking the list itself; a Handler bound to the main Looper is created with
 * the class.
 */
package cn.garmevio.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class EventCenter
{
	public interface OnEventListener
{
        void onEvent(int eventID, Object[] params);
	}

	final static ArrayList<OnEventListener> listeners = new ArrayList<>();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void addListener(OnEventListener listener)
	{
		addListenerAt(listener, false);
	}

	public static void addListenerAt(OnEventListener listener, boolean first)
	{
		synchronized (listeners)
		{
			// A listener that is already registered stays where it is, even when first is true.
			if(!listeners.contains(listener))
			{
				if(first)
				{
					listeners.add(0, listener);
				}
				else
				{
					listeners.add(listener);
				}
			}
		}
	}

	public static void removeListener(OnEventListener listener)
	{
		synchronized (listeners)
		{
			listeners.remove(listener);
		}
	}

}
