package cn.garmevio.widget.recyclerviewX.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Frame around a scrolling list. In pure scroll mode, dragging the list past its top or bottom
 * moves it by half the drag, and it springs back when let go; no refresh is started.
 */
public class TwinklingRefreshLayout extends FrameLayout
{
	private boolean pureScrollMode = false;
	private final int touchSlop;
	private float downY;
	private float lastY;

	public TwinklingRefreshLayout(Context context)
	{
		this(context, null);
	}

	public TwinklingRefreshLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setPureScrollModeOn(boolean on)
	{
		pureScrollMode = on;
	}

	private View content()
	{
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		View content = content();
		if(!pureScrollMode || content == null)
		{
			return super.onInterceptTouchEvent(ev);
		}
		switch(ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				downY = lastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - downY;
				if((dy > touchSlop && !content.canScrollVertically(-1)) || (dy < -touchSlop && !content.canScrollVertically(1)))
				{
					lastY = ev.getY();
					return true;
				}
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		View content = content();
		if(!pureScrollMode || content == null)
		{
			return super.onTouchEvent(ev);
		}
		switch(ev.getAction())
		{
			case MotionEvent.ACTION_MOVE:
				content.setTranslationY(content.getTranslationY() + (ev.getY() - lastY) / 2);
				lastY = ev.getY();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				content.animate().translationY(0).setDuration(250).start();
				return true;
		}
		return true;
	}
}
