package cn.garmevio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that pages and bars are built on.
 */
public class RelativeLayoutX extends RelativeLayout
{
	public RelativeLayoutX(Context context)
	{
		super(context);
	}

	public RelativeLayoutX(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
