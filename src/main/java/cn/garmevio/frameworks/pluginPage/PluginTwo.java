/*
 * Second page of the chain: an opaque white page with one button that opens page 3333 through
 * PluginMain. It clears its children before close and back reach BaseIPage.
 */
package cn.garmevio.frameworks.pluginPage;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import cn.garmevio.frameworks.BaseIPage;

public class PluginTwo extends BaseIPage
{
	public PluginTwo(Context context)
	{
		super(context);

		initViews();
	}

	private void initViews()
	{
		Button button = new Button(getContext());
		button.setText("跳转到第三页面");
		button.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PluginMain.getInstance().openPage(3333, null);
			}
		});
		// 0xffffffff is fully opaque white, so pages beneath do not show through.
		setBackgroundColor(0xffffffff);
		addView(button);
	}

	@Override
	public void onClose()
	{
		removeAllViews();
		super.onClose();
	}

	@Override
	public boolean handleBack()
	{
		removeAllViews();
		return super.handleBack();
	}

	@Override
	public void onRestore()
	{
		super.onRestore();
	}
}
