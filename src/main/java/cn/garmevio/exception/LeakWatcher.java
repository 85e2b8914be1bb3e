/*
 * Keeps one shared RefWatcher. getRefWatcher creates it on first use from the context's
 * application, and install replaces it directly. Its watch methods accept an object and an
 * optional name but do nothing with them.
 */
package cn.garmevio.exception;

import android.app.Application;
import android.content.Context;

public class LeakWatcher
{
	private static final String className = LeakWatcher.class.getName();

	private static Application application;
	private static RefWatcher refWatcher;

	public static RefWatcher getRefWatcher(Context context)
	{
		if(refWatcher == null)
		{
			Application application = (Application)context.getApplicationContext();
			install(application);
		}
		return refWatcher;
	}

	public static void install(Application application)
	{
		LeakWatcher.application = application;
		refWatcher = new RefWatcher();
	}

	public static class RefWatcher
	{
		public void watch(Object object)
		{
			watch(object, "");
		}

		public void watch(Object object, String name)
		{
			//do nothing
		}
	}
}
