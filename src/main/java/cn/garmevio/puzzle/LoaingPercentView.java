/*
 * Draws a circular progress ring: a faint full circle, then the same circle at full opacity
 * clipped to a pie slice whose angle follows a percentage. setClipping rebuilds the slice path and
 * invalidates; onDraw uses it. Size and centre are fixed at construction, not taken from layout.
 */
package cn.garmevio.puzzle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import cn.garmevio.utils.Utils;

public class LoaingPercentView extends View{

    private Paint paint;
    private Path arcPath;//弧形剪切的路径

    private float sweepAngle;
    private int radius;
    private int centerX;
    private int centerY;

    private int viewWidth;
    private int viewHeight;
    private float offsetX;
    private float offsetY;

    public LoaingPercentView(Context context, int width, int height) {
        super(context);
        viewWidth = width;
        viewHeight = height;
        centerX = viewWidth/2;
        centerY = viewHeight/2;
        // Half the height minus 2 dp keeps the 2 dp stroke inside the view.
        radius = centerY - Utils.dpToPx(2);
        initPaint();
    }

    private void initPaint(){
        arcPath = new Path();

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(Utils.dpToPx(2));
        offsetX = 0;
        offsetY = 0;
    }

    /**
     * currentPro is a percentage: 25 gives 90 degrees, drawn clockwise from 270 (the top). The
     * path runs centre, arc, centre, forming the wedge used as the clip.
     */
    public void setClipping(float currentPro) {
        sweepAngle = 360 * currentPro / 100;
        arcPath.reset();
        RectF rectF = new RectF(offsetX, offsetY, offsetX + viewWidth, offsetY + viewHeight);           //RectF类似于Rect，区别在于它是浮点数。
        arcPath.moveTo(rectF.centerX(), rectF.centerY());
        arcPath.addArc(rectF, 270, sweepAngle);
        arcPath.lineTo(rectF.centerX(), rectF.centerY());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setARGB(51,255,255,255);
        canvas.drawCircle(centerX,centerY,radius,paint);
        // At 0 only the faint ring is drawn, so no empty clip is applied.
        if(sweepAngle != 0){
            canvas.clipPath(arcPath);//最后剪切
            paint.setARGB(255,255,255,255);
            canvas.drawCircle(centerX,centerY,radius,paint);
        }
    }
}
