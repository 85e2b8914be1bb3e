package cn.garmevio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every change of its scroll position.
 */
public class MyScrollView extends ScrollView
{
	public interface OnScrollChangedListener
	{
		void onScrollChanged(ScrollView scrollView, int x, int y, int oldX, int oldY);
	}

	private OnScrollChangedListener listener;

	public MyScrollView(Context context)
	{
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY)
	{
		super.onScrollChanged(x, y, oldX, oldY);
		if(listener != null)
		{
			listener.onScrollChanged(this, x, y, oldX, oldY);
		}
	}
}
