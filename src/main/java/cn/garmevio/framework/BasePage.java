/*
 * FrameLayout page base that passes the three standard view constructors straight through and
 * gives BaseInterface's onInit hook an empty default, so subclasses override only what they need.
 */
package cn.garmevio.framework;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BasePage extends FrameLayout implements BaseInterface
{
	public BasePage(Context context)
	{
		super(context);
	}

	public BasePage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BasePage(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public void onInit() {
	}
}
