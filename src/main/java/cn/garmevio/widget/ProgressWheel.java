package cn.garmevio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Busy indicator: an arc that turns round while spinning, and nothing once stopped.
 */
public class ProgressWheel extends View
{
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private boolean spinning = false;
	private float angle = 0;
	private long lastFrame;

	public ProgressWheel(Context context)
	{
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
		paint.setColor(0xff5588ff);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void spin()
	{
		spinning = true;
		lastFrame = System.currentTimeMillis();
		invalidate();
	}

	public void stopSpinning()
	{
		spinning = false;
		invalidate();
	}


	@Override
	protected void onDraw(Canvas canvas)
	{
		if(!spinning)
		{
			return;
		}
		float stroke = paint.getStrokeWidth();
		float size = Math.min(getWidth(), getHeight()) - stroke;
		bounds.set((getWidth() - size) / 2f, (getHeight() - size) / 2f, (getWidth() + size) / 2f, (getHeight() + size) / 2f);
		long now = System.currentTimeMillis();
		angle = (angle + (now - lastFrame) * 0.36f) % 360;
		lastFrame = now;
		canvas.drawArc(bounds, angle, 270, false, paint);
		postInvalidateOnAnimation();
	}
}
