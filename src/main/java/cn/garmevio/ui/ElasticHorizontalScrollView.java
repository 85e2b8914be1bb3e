package cn.garmevio.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Horizontal scroll view whose content follows a drag past either end by half the distance and
 * springs back on release. The content that moves is the one given to setInnerView.
 */
public class ElasticHorizontalScrollView extends HorizontalScrollView
{
	private View inner;
	private float lastX = -1;
	private boolean pulling = false;

	public ElasticHorizontalScrollView(Context context)
	{
		super(context);
	}

	public void setInnerView(View view)
	{
		inner = view;
	}

	public void setContentLayout(LinearLayout layout)
	{
		setInnerView(layout);
	}

	public void setInnerLayout(LinearLayout layout)
	{
		setInnerView(layout);
	}

	public void setChildLayout(LinearLayout layout)
	{
		setInnerView(layout);
	}

	private boolean atStart()
	{
		return getScrollX() <= 0;
	}

	private boolean atEnd()
	{
		return inner == null || getScrollX() >= inner.getWidth() - getWidth();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if(inner == null)
		{
			return super.onTouchEvent(ev);
		}
		switch(ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				lastX = ev.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				if(lastX < 0)
				{
					lastX = ev.getX();
				}
				float dx = ev.getX() - lastX;
				lastX = ev.getX();
				float shift = inner.getTranslationX();
				if(pulling || (dx > 0 && atStart()) || (dx < 0 && atEnd()))
				{
					float next = shift + dx / 2;
					// The pull ends when the content is dragged back past its resting place.
					if(shift != 0 && Math.signum(next) != Math.signum(shift))
					{
						next = 0;
					}
					pulling = next != 0;
					inner.setTranslationX(next);
					if(pulling)
					{
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				lastX = -1;
				if(pulling || inner.getTranslationX() != 0)
				{
					pulling = false;
					inner.animate().translationX(0).setDuration(250).start();
				}
				break;
		}
		return super.onTouchEvent(ev);
	}
}
