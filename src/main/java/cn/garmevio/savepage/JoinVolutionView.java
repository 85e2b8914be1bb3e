/*
 * Draws one bitmap, fitted inside a fixed size, through an off-screen cache bitmap. setShapeBitmap
 * wraps the bitmap in a ShapeEx with a fit-to-view scale, and resetCache allocates a cache of
 * viewWidth by viewHeight. requestRedraw marks the cache dirty and invalidates the view. onDraw
 * re-renders the shape into the cache only when it is dirty, and otherwise just copies the cache
 * to the screen. As a result, nothing is drawn before resetCache has run or after recycleCache has
 * run.
 */
package cn.garmevio.savepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.puzzle.ShapeEx;

public class JoinVolutionView extends View{

    /**
     * Fixed size used by onMeasure and by the cache. Only the size-taking constructor sets it;
     * otherwise it is 0, and resetCache then allocates no cache.
     */
    protected int viewWidth;
    protected int viewHeight;

    protected Bitmap cacheBitmap;

    /**
     * True while the cache content is stale; onDraw clears it after each render.
     */
    protected boolean needRedraw = true;

    /**
     * Reset and reused by applyShapeMatrix on every render.
     */
    Matrix matrix = new Matrix();

    protected ShapeEx shape;

    protected PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0,
            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    protected Paint paint = new Paint();

    public JoinVolutionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JoinVolutionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public JoinVolutionView(Context context, int viewW, int viewH) {
        super(context);
        viewWidth = viewW;
        viewHeight = viewH;
    }

    /**
     * 设置图片的rect 已经bitmap
     */
    public void setShapeBitmap(Object obj, Bitmap bitmap){
        shape = new ShapeEx();
        if(bitmap != null){
            shape.bitmap = bitmap;
        }
        // A null argument keeps whatever bitmap ShapeEx already holds, and that bitmap must be
        // non-null for these size reads.
        shape.boundWidth = shape.bitmap.getWidth();
        shape.boundHeight = shape.bitmap.getHeight();
        // The offsets point at the bitmap's centre, which applyShapeMatrix uses as the pivot for
        // scale and rotation.
        shape.offsetX = shape.boundWidth / 2.0f;
        shape.offsetY = shape.boundHeight / 2.0f;
        shape.x = 0;
        shape.y = 0;
        //缩放图片 以适应于view
        float scaleX = viewWidth / shape.boundWidth;
        float scaleY = viewHeight / shape.boundHeight;
        // Using the smaller ratio on both axes keeps the aspect ratio and fits the whole bitmap
        // inside the view.
        shape.scaleX = scaleX > scaleY ? scaleY : scaleX;
        shape.scaleY = shape.scaleX;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cacheBitmap != null) {
            // Rendering happens lazily on draw, so several requestRedraw calls before one frame
            // cost a single render.
            if (needRedraw) {
                renderToCache(cacheBitmap);
                needRedraw = false;
            }
            canvas.save();
            canvas.setDrawFilter(drawFilter);
            paint.reset();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            canvas.drawBitmap(cacheBitmap, 0, 0, paint);
            canvas.restore();
        }
    }

    protected void renderToCache(Bitmap cacheBitmap) {
        Canvas canvas = new Canvas(cacheBitmap);
        canvas.setDrawFilter(drawFilter);

        canvas.drawColor(Color.BLACK);
        // CLEAR wipes the cache before the shape is drawn, so pixels from an earlier render don't
        // remain under it.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if(shape != null) {
            paint.reset();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            applyShapeMatrix(matrix, shape);
            canvas.drawBitmap(shape.bitmap, matrix, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getPointerCount()) {
            case 1:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                }
                break;
        }
        // Always consumes the event, so this view receives the rest of each gesture.
        return true;
    }

    /**
     * Builds the shape-to-view transform: move the bitmap to (x, y), then scale and rotate about
     * its centre (x + offsetX, y + offsetY). For example, with x = y = 0 and a 1080x2160 bitmap,
     * the pivot is (540, 1080).
     */
    protected void applyShapeMatrix(Matrix matrix, ShapeEx shape) {
        float[] points = new float[2];
        points[0] = shape.x + shape.offsetX;
        points[1] = shape.y + shape.offsetY;
        matrix.reset();
        matrix.postTranslate(points[0] - shape.offsetX, points[1] - shape.offsetY);
        matrix.postScale(shape.scaleX, shape.scaleY, points[0], points[1]);
        matrix.postRotate(shape.rotation, points[0], points[1]);
    }

    public void resetCache() {
        recycleCache();
        // A non-positive size leaves cacheBitmap null, so onDraw draws nothing.
        if (viewWidth > 0 && viewHeight > 0) {
            cacheBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
        }
    }

    public void recycleCache() {
        if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
            cacheBitmap.recycle();
            cacheBitmap = null;
        }
    }

    public void requestRedraw() {
        needRedraw = true;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and always takes the fixed size, which lets an
        // enclosing ScrollView scroll a view taller than the screen.
        setMeasuredDimension(viewWidth, viewHeight);
    }
}
