package cn.garmevio.widget.stagger;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Grid of columns whose items keep their own heights, with header and footer views: the served
 * staggered grid under the name the app uses. middleViewWidth and middleViewHeight hold the size
 * a subclass gives the view it shows between the items and the footer.
 */
public class StaggeredGridView extends com.etsy.android.grid.StaggeredGridView
{
	protected int middleViewWidth;
	protected int middleViewHeight;

	public StaggeredGridView(Context context)
	{
		super(context);
	}

	public StaggeredGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
