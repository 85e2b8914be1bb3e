/*
 * Draws a 20-unit circular countdown: a white dot under a filled pie slice that grows clockwise
 * from the top. start resets progress and posts a 50 ms tick to the handler; each tick adds 50 ms,
 * recomputes the sweep and redraws until it reaches 360 degrees, then fires the callback once and
 * stops posting. complete jumps elapsed time to the maximum so the next tick finishes.
 */
package cn.garmevio.pageSplashScreen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.view.View;

import cn.garmevio.utils.Utils;

public class FanProgressBar extends View {
    private float elapsedTime = 0;
    /**
     * Countdown length in milliseconds; start replaces 0 with 5000.
     */
    private float maxTime = 5000;
    private  float sweepAngle = 0f;
    private  Handler handler;

    public FanProgressBar(Context context) {
        super(context);
        handler = new Handler();
    }

    public void setMaxTime(float time){
        maxTime = time;
    }

    public void start(final FanProgressCallBack callBack) {
        elapsedTime = 0;
        sweepAngle = 0f;
        if (maxTime == 0) {
            maxTime = 5000;
        }
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    elapsedTime += 50;
                    // With maxTime 5000, the tick at elapsedTime 2500 gives 180 degrees, and the
                    // 100th tick reaches 360.
                    sweepAngle = (elapsedTime / maxTime) * 360;
                    // The callback fires on the tick where sweepAngle reaches 360.
                    if (sweepAngle >= 360) {
                        sweepAngle = 360;
                        if (callBack != null) {
                            callBack.onProgressComplete(0xFF8654);
                        }
                        handler.removeCallbacks(this);
                        invalidate();
                        return;
                    }
                    invalidate();
                    handler.postDelayed(this, 50);
                }
            }, 50);
        }
    }

    /**
     * Takes effect on the next pending tick, which adds 50 more, clamps the sweep to 360 and
     * completes; before start it has no lasting effect because start resets elapsedTime.
     */
    public void complete(){
        elapsedTime = maxTime;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        drawDot(Color.WHITE, Utils.getRealPixel(10), Utils.getRealPixel(10), Utils.getRealPixel(9), canvas);
        // Drawn after the dot, so the slice covers it; -90 starts the arc at the top and useCenter
        // true makes it a wedge.
        drawSector(0xFFFBBFD1, sweepAngle, canvas);
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(Utils.getRealPixel(20), Utils.getRealPixel(20));
	}

    private void drawDot(int color, int x, int y, int radius, Canvas canvas) {
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(x, y, radius, mPaint);
    }

    private void drawSector(int color, float sweepAngle, Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(color);
        RectF oval = new RectF(Utils.getRealPixel(0), Utils.getRealPixel(0), Utils.getRealPixel(20), Utils.getRealPixel(20));
        canvas.drawArc(oval, -90, sweepAngle, true, paint);
    }

    public interface FanProgressCallBack{
        public void onProgressComplete(int adType);
    }
}
