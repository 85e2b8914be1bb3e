package cn.garmevio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that reports each scroll change, tells whether it sits at the top, the bottom or in
 * between, can have scrolling switched off, and can slow its flings down by a factor.
 */
public class CustomScrollView extends ScrollView
{
	public interface OnBorderListener
	{
		void onTop();

		void onBottom();

		void onMiddle();
	}

	public interface OnScrollListener
	{
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	private OnBorderListener borderListener;
	private OnScrollListener scrollListener;
	private boolean scrollEnabled = true;
	private int velocityDivisor = 1;

	public CustomScrollView(Context context)
	{
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setOnBorderTouchListener(OnBorderListener listener)
	{
		borderListener = listener;
	}

	public void setOnScrollListener(OnScrollListener listener)
	{
		scrollListener = listener;
	}

	public void setScroll(boolean enable)
	{
		scrollEnabled = enable;
	}

	/**
	 * Flings run at 1/divisor of their speed.
	 */
	public void setScrollVelocityY(int divisor)
	{
		velocityDivisor = Math.max(1, divisor);
	}

	@Override
	public void fling(int velocityY)
	{
		super.fling(velocityY / velocityDivisor);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		return scrollEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if(!scrollEnabled)
		{
			return false;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		if(scrollListener != null)
		{
			scrollListener.onScrollChanged(l, t, oldl, oldt);
		}
		if(borderListener != null)
		{
			View content = getChildAt(0);
			if(t <= 0)
			{
				borderListener.onTop();
			}
			else if(content != null && t + getHeight() >= content.getHeight())
			{
				borderListener.onBottom();
			}
			else
			{
				borderListener.onMiddle();
			}
		}
	}
}
