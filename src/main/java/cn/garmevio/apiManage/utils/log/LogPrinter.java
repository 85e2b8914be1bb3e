package cn.garmevio.apiManage.utils.log;

import android.util.Log;

import timber.log.Timber;

/**
 * The tree that PLog plants: writes every message to logcat under its tag while PLog.enabled is
 * set.
 */
public class LogPrinter extends Timber.DebugTree
{
	@Override
	protected boolean isLoggable(String tag, int priority)
	{
		return PLog.enabled;
	}

	@Override
	protected void log(int priority, String tag, String message, Throwable t)
	{
		super.log(priority, tag == null ? "PLog" : tag, message, t);
	}
}
