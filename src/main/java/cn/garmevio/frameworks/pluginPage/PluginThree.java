/*
 * Third page of the chain: one button that opens page 4444 through PluginMain. It clears its
 * children before close and back go on to BaseIPage.
 */
package cn.garmevio.frameworks.pluginPage;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import cn.garmevio.frameworks.BaseIPage;

public class PluginThree extends BaseIPage
{
	public PluginThree(Context context)
	{
		super(context);

		initViews();
	}

	private void initViews()
	{
		Button button = new Button(getContext());
		button.setText("跳转到第四页面");
		button.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PluginMain.getInstance().openPage(4444, null);
			}
		});
		addView(button);
	}

	@Override
	public void onRestore()
	{
		super.onRestore();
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
		// The button is removed first; the result still comes from BaseIPage.
		removeAllViews();
		return super.handleBack();
	}
}
