/*
 * FrameLayout host that wraps a single lazily created PluginMain and forwards lifecycle, back,
 * result and key callbacks to it. Building the host creates that PluginMain right away through
 * setEffectData(null), so the context must be an Activity. onRestore does nothing.
 */
package cn.garmevio.frameworks.pluginPage;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import cn.garmevio.frameworks.PluginBase;
import cn.garmevio.pageframework.IPage;

public class TestPage extends FrameLayout implements IPage
{
	private PluginBase main = null;

	public TestPage(Context context)
	{
		super(context);

		setEffectData(null);
	}

	@Override
	public boolean handleBack()
	{
		return getMain().handleBack();
	}

	@Override
	public void onRestore()
	{
	}

	@Override
	public boolean onActivityStarted()
	{
		return getMain().onActivityStarted();
	}

	@Override
	public boolean onActivityResumed()
	{
		return getMain().onActivityResumed();
	}

	@Override
	public boolean onActivityPaused()
	{
		return getMain().onActivityPaused();
	}

	@Override
	public boolean onActivityStopped()
	{
		return getMain().onActivityStopped();
	}

	@Override
	public boolean onActivityDestroyed()
	{
		return getMain().onActivityDestroyed();
	}

	@Override
	public void onClose()
	{
		getMain().onClose();
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		// The answer from PluginMain is dropped, so this always returns false; the key down and
		// key up handlers below do the same.
		getMain().onActivityResult_2(requestCode, resultCode, data);
		return false;
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event)
	{
		getMain().onActivityKeyDown(keyCode, event);
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event)
	{
		getMain().onActivityKeyUp(keyCode, event);
		return false;
	}

	public void setEffectData(Object[] data)
	{
		// Clearing the children first lets the same PluginMain be added again; adding a view that
		// still has a parent throws IllegalStateException.
		removeAllViews();
		PluginBase main = getMain();
		((PluginMain)getMain()).setEffectData(data);
		addView(main);
	}

	private PluginBase getMain()
	{
		// Created on first use and then reused, so every forwarding method talks to the same
		// instance.
		if(main == null)
		{
			main = new PluginMain(getContext());
		}
		return main;
	}
}
