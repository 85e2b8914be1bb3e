package cn.garmevio.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Linear page that slides in from the right when it is attached, and slides out on its way back.
 * startExit() is meant for handleBack(): the first call starts the slide and returns true (back
 * handled); when the slide ends it presses back again, and that second call returns false so the
 * page is closed.
 */
public class PageAnimationLinerLayout extends LinearLayout
{
	static final int DURATION = 300;

	private boolean exiting = false;
	private boolean exited = false;

	public PageAnimationLinerLayout(Context context)
	{
		super(context);
	}

	public PageAnimationLinerLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		exiting = false;
		exited = false;
		setTranslationX(getResources().getDisplayMetrics().widthPixels);
		animate().translationX(0).setDuration(DURATION).setListener(null).start();
	}

	public boolean startExit()
	{
		if(exited)
		{
			return false;
		}
		if(!exiting)
		{
			exiting = true;
			animate().translationX(getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels)
					.setDuration(DURATION).withEndAction(new Runnable()
					{
						@Override
						public void run()
						{
							exited = true;
							if(getContext() instanceof Activity)
							{
								((Activity) getContext()).onBackPressed();
							}
						}
					}).start();
		}
		return true;
	}
}
