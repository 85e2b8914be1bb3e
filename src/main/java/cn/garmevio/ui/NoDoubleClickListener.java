package cn.garmevio.ui;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that passes on a click only when the one before it is at least
 * MIN_CLICK_DELAY_TIME ms old, so a double tap runs the action once.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener
{
	public static final int MIN_CLICK_DELAY_TIME = 800;

	private long lastClickTime = -MIN_CLICK_DELAY_TIME;

	@Override
	public void onClick(View v)
	{
		long now = SystemClock.elapsedRealtime();
		if(now - lastClickTime >= MIN_CLICK_DELAY_TIME)
		{
			lastClickTime = now;
			onNoDoubleClick(v);
		}
	}

	public abstract void onNoDoubleClick(View v);
}
