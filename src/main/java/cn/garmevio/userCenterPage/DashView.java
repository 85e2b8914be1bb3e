package cn.garmevio.userCenterPage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.View;

/**
 * The dashed white outline drawn over the crop frame of EditHeadIconImgPage, so that the user
 * sees which part of the picture is kept.
 */
public class DashView extends View
{
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DashView(Context context)
	{
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xffffffff);
		paint.setStrokeWidth(Math.max(1f, density));
		paint.setPathEffect(new DashPathEffect(new float[]{6 * density, 4 * density}, 0));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		float half = paint.getStrokeWidth() / 2;
		canvas.drawRect(half, half, getWidth() - half, getHeight() - half, paint);
	}
}
