package cn.garmevio.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.garmevio.gridview.impl.AnimGridView;

/**
 * Frame that holds an AnimGridView filling it.
 */
public class RefreshGridView extends FrameLayout
{
	private final AnimGridView gridView;

	public RefreshGridView(Context context)
	{
		this(context, null);
	}

	public RefreshGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		gridView = new AnimGridView(context);
		addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public AnimGridView getGridView()
	{
		return gridView;
	}
}
