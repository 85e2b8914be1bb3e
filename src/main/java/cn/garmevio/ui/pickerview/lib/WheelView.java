package cn.garmevio.ui.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import cn.garmevio.ui.pickerview.adapter.NumericWheelAdapter;
import cn.garmevio.ui.pickerview.listener.OnItemSelectedListener;

/**
 * Vertical wheel of text items. Dragging or flinging scrolls it; it then settles on the item
 * nearest the middle line, which is drawn larger and darker, and tells OnItemSelectedListener.
 * A cyclic wheel runs past its last item back to the first.
 */
public class WheelView extends View
{
	private static final int VISIBLE_ITEMS = 7;

	private NumericWheelAdapter adapter;
	private OnItemSelectedListener listener;
	private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final OverScroller scroller;
	private final GestureDetector gestures;
	private boolean cyclic = true;
	private boolean customTextSize = false;
	private int gravity = Gravity.CENTER;
	private float textSize;
	private int itemHeight;
	/** Scroll offset in pixels; item i sits at i * itemHeight. */
	private float offset = 0;
	private int selected = 0;

	public WheelView(Context context)
	{
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
		centerPaint.setColor(0xff2a2a2a);
		outerPaint.setColor(0xffa8a8a8);
		applyTextSize();
		scroller = new OverScroller(context);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDown(MotionEvent e)
			{
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy)
			{
				offset = clamp(offset + dy);
				invalidate();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy)
			{
				int min = cyclic ? Integer.MIN_VALUE / 2 : 0;
				int max = cyclic ? Integer.MAX_VALUE / 2 : (count() - 1) * itemHeight;
				scroller.fling(0, (int) offset, 0, (int) -vy, 0, 0, min, max);
				postInvalidateOnAnimation();
				return true;
			}
		});
	}

	public void setAdapter(NumericWheelAdapter adapter)
	{
		this.adapter = adapter;
		setCurrentItem(Math.min(selected, Math.max(count() - 1, 0)));
		requestLayout();
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener)
	{
		this.listener = listener;
	}

	public void setCyclic(boolean cyclic)
	{
		this.cyclic = cyclic;
	}

	public void setGravity(int gravity)
	{
		this.gravity = gravity;
		invalidate();
	}

	public void setCustomTextSizeEnable(boolean enable)
	{
		customTextSize = enable;
	}

	/**
	 * Text size in sp; used only after setCustomTextSizeEnable(true).
	 */
	public void setTextSize(int sp)
	{
		if(customTextSize && sp > 0)
		{
			textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
			applyTextSize();
			offset = selected * itemHeight;
			requestLayout();
			invalidate();
		}
	}

	public int getCurrentItem()
	{
		return selected;
	}

	public void setCurrentItem(int index)
	{
		scroller.forceFinished(true);
		selected = Math.max(0, Math.min(index, Math.max(count() - 1, 0)));
		offset = selected * itemHeight;
		invalidate();
	}

	private void applyTextSize()
	{
		centerPaint.setTextSize(textSize * 1.1f);
		outerPaint.setTextSize(textSize);
		itemHeight = (int) (textSize * 2.4f);
	}

	private int count()
	{
		return adapter != null ? adapter.getItemsCount() : 0;
	}

	private float clamp(float value)
	{
		if(cyclic || count() == 0)
		{
			return value;
		}
		return Math.max(0, Math.min(value, (count() - 1) * itemHeight));
	}

	private int wrap(int index)
	{
		int n = count();
		return ((index % n) + n) % n;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec)
	{
		float widest = 0;
		for(int i = 0; i < count(); i++)
		{
			widest = Math.max(widest, centerPaint.measureText(adapter.getItem(i)));
		}
		int width = resolveSize((int) widest + itemHeight + getPaddingLeft() + getPaddingRight(), widthSpec);
		int height = resolveSize(itemHeight * VISIBLE_ITEMS, heightSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean handled = gestures.onTouchEvent(event);
		int action = event.getAction();
		if((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished())
		{
			settle();
		}
		return handled || super.onTouchEvent(event);
	}

	@Override
	public void computeScroll()
	{
		if(scroller.computeScrollOffset())
		{
			offset = clamp(scroller.getCurrY());
			postInvalidateOnAnimation();
			if(scroller.isFinished())
			{
				settle();
			}
		}
	}

	/**
	 * Moves to the nearest item and reports it.
	 */
	private void settle()
	{
		if(count() == 0)
		{
			return;
		}
		int index = Math.round(offset / itemHeight);
		offset = index * itemHeight;
		if(cyclic)
		{
			index = wrap(index);
			offset = index * itemHeight;
		}
		selected = index;
		invalidate();
		if(listener != null)
		{
			listener.onItemSelected(index);
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int n = count();
		if(n == 0)
		{
			return;
		}
		float middle = getHeight() / 2f;
		int first = (int) Math.floor(offset / itemHeight) - VISIBLE_ITEMS / 2 - 1;
		int last = first + VISIBLE_ITEMS + 2;
		canvas.drawLine(0, middle - itemHeight / 2f, getWidth(), middle - itemHeight / 2f, outerPaint);
		canvas.drawLine(0, middle + itemHeight / 2f, getWidth(), middle + itemHeight / 2f, outerPaint);
		for(int i = first; i <= last; i++)
		{
			if(!cyclic && (i < 0 || i >= n))
			{
				continue;
			}
			float centerY = middle + i * itemHeight - offset;
			boolean center = Math.abs(centerY - middle) < itemHeight / 2f;
			Paint paint = center ? centerPaint : outerPaint;
			String text = adapter.getItem(wrap(i));
			float textWidth = paint.measureText(text);
			float x;
			int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
			if(horizontal == Gravity.LEFT)
			{
				x = getPaddingLeft() + itemHeight / 3f;
			}
			else if(horizontal == Gravity.RIGHT)
			{
				x = getWidth() - getPaddingRight() - textWidth - itemHeight / 3f;
			}
			else
			{
				x = (getWidth() - textWidth) / 2f;
			}
			Paint.FontMetrics fm = paint.getFontMetrics();
			canvas.drawText(text, x, centerY - (fm.ascent + fm.descent) / 2f, paint);
		}
	}
}
