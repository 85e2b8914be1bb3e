package cn.garmevio.widget.percent;

import android.content.Context;
import android.util.AttributeSet;

/**
 * RelativeLayout whose children can be sized in percent of it: the support library's
 * PercentRelativeLayout (and its LayoutParams) under the name the app's layouts use.
 */
public class PercentRelativeLayout extends android.support.percent.PercentRelativeLayout
{
	public PercentRelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
