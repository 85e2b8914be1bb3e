/*
 * Root of the plugin: on construction it records the screen metrics, opens page 1111 and calls its
 * "showText" through invoke. Page ids asked of the framework are resolved through PageLoader.
 */
package cn.garmevio.frameworks.pluginPage;

import android.app.Activity;
import android.content.Context;

import cn.garmevio.frameworks.PluginBase;
import cn.garmevio.frameworks.module.IModule;
import cn.garmevio.frameworks.module.PageLoader;
import cn.garmevio.frameworks.utils.Utils;
import cn.garmevio.pageframework.IPage;

public class PluginMain extends PluginBase
{
	private Object[] effectData = null;

	public PluginMain(Context context)
	{
		super(context);

		init(context);
	}

	private void init(Context context)
	{
		// The context must be an Activity, or this cast throws.
		Utils.initScreenInfo((Activity)context);

		// The page opened for 1111 must also be an IModule, or the cast fails before showText
		// runs.
		IModule one = (IModule)openPage(1111, null);
		one.invoke("showText", "广场页");
	}

	public void setEffectData(Object[] data)
	{
		// Stored here only; nothing in this class reads it.
		this.effectData = data;
	}

	@Override
	protected IPage createPage(int pid, Object[] data)
	{
		return openPage(pid, data);
	}

	@Override
	protected IPage createPageFromLoader(int pid)
	{
		return PageLoader.getPage(pid, getContext());
	}

	@Override
	public boolean onActivityDestroyed()
	{
		return false;
	}
}
