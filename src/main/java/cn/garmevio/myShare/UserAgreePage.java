package cn.garmevio.myShare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.Utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * The user agreement, read from the asset UserAgreement/agreement.txt, under a bar that closes
 * the page.
 */
public class UserAgreePage extends RelativeLayout implements IPage
{
	public UserAgreePage(Context context)
	{
		super(context);
		setBackgroundColor(Color.WHITE);
		TextView back = new TextView(context);
		back.setId(1);
		back.setText("< 用户协议");
		back.setTextColor(0xff333333);
		back.setBackgroundColor(0xffeeeeee);
		back.setGravity(Gravity.CENTER_VERTICAL);
		back.setPadding(Utils.getRealPixel(24), 0, 0, 0);
		back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MainActivity.instance.closePage(UserAgreePage.this);
			}
		});
		addView(back, new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(90)));

		ScrollView scrollView = new ScrollView(context);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.BELOW, 1);
		addView(scrollView, lp);
		TextView text = new TextView(context);
		text.setTextColor(0xff333333);
		text.setPadding(Utils.getRealPixel(24), Utils.getRealPixel(24), Utils.getRealPixel(24), Utils.getRealPixel(24));
		scrollView.addView(text);
		try
		{
			InputStream in = context.getAssets().open("UserAgreement/agreement.txt");
			text.setText(FileUtils.readStream(in));
			in.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean handleBack()
	{
		return false;
	}

	@Override
	public void onClose()
	{
	}

	@Override
	public void onRestore()
	{
	}

	@Override
	public boolean onActivityResumed()
	{
		return false;
	}

	@Override
	public boolean onActivityPaused()
	{
		return false;
	}

	@Override
	public boolean onActivityStarted()
	{
		return false;
	}

	@Override
	public boolean onActivityStopped()
	{
		return false;
	}

	@Override
	public boolean onActivityDestroyed()
	{
		return false;
	}

	@Override
	public boolean onActivityKeyDown(int keycode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		return false;
	}
}
