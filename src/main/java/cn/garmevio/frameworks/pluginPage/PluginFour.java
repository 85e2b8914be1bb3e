/*
 * Last page of the chain: it adds no views, shows a long toast as soon as it is built, and clears
 * its children before close and back pass on to BaseIPage.
 */
package cn.garmevio.frameworks.pluginPage;

import android.content.Context;
import android.widget.Toast;

import cn.garmevio.frameworks.BaseIPage;

public class PluginFour extends BaseIPage
{
	public PluginFour(Context context)
	{
		super(context);
		showToast();
	}

	private void showToast()
	{
		// Uses the application context, so the toast is not bound to this page's own context.
		Toast.makeText(getContext().getApplicationContext(), "最里面的页面了", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onClose()
	{
		removeAllViews();
		super.onClose();
	}

	@Override
	public void onRestore()
	{
		super.onRestore();
	}

	@Override
	public boolean handleBack()
	{
		removeAllViews();
		return super.handleBack();
	}
}
