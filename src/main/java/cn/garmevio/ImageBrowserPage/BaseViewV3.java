package cn.garmevio.ImageBrowserPage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.graphics.ShapeEx;

/**
 * A view that turns touches into one-finger drags and two-finger pinches for its subclass. It keeps
 * the touch points (touchX/Y for one finger, touchX1/Y1 and touchX2/Y2 for two) and, through
 * setMoveBase/moveShape, the starting point of a drag of a ShapeEx.
 */
public class BaseViewV3 extends View
{
	public boolean touchEnabled = true;

	protected float touchX;
	protected float touchY;
	protected float touchX1;
	protected float touchY1;
	protected float touchX2;
	protected float touchY2;

	protected float oldTouchX;
	protected float oldTouchY;
	protected float oldShapeX;
	protected float oldShapeY;
	protected float oldScaleX;
	protected float oldScaleY;
	protected float oldDistance;

	public BaseViewV3(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public BaseViewV3(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BaseViewV3(Context context)
	{
		super(context);
	}

	protected void init()
	{
	}

	/** Remembers where a drag of shape starts. */
	protected void setMoveBase(ShapeEx shape, float x, float y)
	{
		oldTouchX = x;
		oldTouchY = y;
		oldShapeX = shape.x;
		oldShapeY = shape.y;
	}

	/** Moves shape by how far the finger went from the drag's start. */
	protected void moveShape(ShapeEx shape, float x, float y)
	{
		shape.x = oldShapeX + x - oldTouchX;
		shape.y = oldShapeY + y - oldTouchY;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!touchEnabled)
		{
			return false;
		}
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				touchX = event.getX();
				touchY = event.getY();
				onTouchDown(event);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				touchX1 = event.getX(0);
				touchY1 = event.getY(0);
				touchX2 = event.getX(1);
				touchY2 = event.getY(1);
				onPointerDown(event);
				break;
			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() > 1)
				{
					onPinchMove(event);
				}
				else
				{
					onTouchMove(event);
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				onMultiTouchMove(event);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				onTouchUp(event);
				break;
		}
		return true;
	}

	protected void onTouchDown(MotionEvent event)
	{
	}

	protected void onTouchMove(MotionEvent event)
	{
	}

	protected void onTouchUp(MotionEvent event)
	{
	}

	/** A second finger went down; touchX1..touchY2 hold both points. */
	protected void onPointerDown(MotionEvent event)
	{
	}

	protected void onPinchMove(MotionEvent event)
	{
	}

	/** A finger of several went up; the others go on. */
	protected void onMultiTouchMove(MotionEvent event)
	{
	}
}
