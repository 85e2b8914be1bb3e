/*
 * Paints one bitmap, held in a ShapeEx and fitted to a fixed size, by rendering it into an RGB_565
 * buffer only when flagged dirty and copying that buffer on every draw. Callers must run
 * setSourceBitmap, then createBuffer, then requestRedraw; until a buffer exists onDraw paints
 * nothing. The size comes only from the constructor and onMeasure ignores the parent's limits.
 * Every touch is consumed without any action.
 */
package cn.garmevio.business.save;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.puzzle.ShapeEx;

public class JoinVolutionView extends View
{
    protected ShapeEx shape;
    protected Bitmap bitmap;
    /**
     * Set by requestRedraw and cleared once the buffer is rendered; while false, onDraw only
     * copies the existing buffer.
     */
    protected boolean needsRedraw = true;

    protected int viewWidth;
    protected int viewHeight;


    /**
     * Reused for each render so no matrix is allocated per draw.
     */
    Matrix matrix = new Matrix();

    protected PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    protected Paint paint = new Paint();


    /**
     * Only this constructor sets the size; the XML ones leave it 0, so createBuffer makes no
     * buffer and onMeasure reports 0x0.
     */
    public JoinVolutionView(Context context, int vWidth, int vHeight)
    {
        super(context);
        viewWidth = vWidth;
        viewHeight = vHeight;
    }

    public JoinVolutionView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public JoinVolutionView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void setSourceBitmap(Object source, Bitmap sourceBitmap)
    {
        // source is not read; each call replaces the shape, so sourceBitmap must be non-null
        // because the new shape has no other bitmap.
        shape = new ShapeEx();
        if (sourceBitmap != null)
        {

            shape.bitmap = sourceBitmap;

        }

        shape.boundWidth = shape.bitmap.getWidth();
        shape.boundHeight = shape.bitmap.getHeight();

        // The bitmap centre, used by computeShapeMatrix as the pivot for scaling and rotation.
        shape.offsetX = shape.boundWidth / 2f;
        shape.offsetY = shape.boundHeight / 2f;

        shape.x = 0;
        shape.y = 0;

        float scaleW = viewWidth / shape.boundWidth;
        float scaleH = viewHeight / shape.boundHeight;
        // The smaller ratio wins so the whole bitmap fits: 540x540 in a 1080x1620 view gives 2 and
        // 3, so scale 2 on both axes.
        shape.scaleX = scaleW > scaleH ? scaleH : scaleW;
        shape.scaleY = shape.scaleX;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (bitmap != null)
        {
            // The costly matrix render happens only after requestRedraw; plain invalidates reuse
            // the buffer.
            if (needsRedraw)
            {
                renderToBitmap(bitmap);
                needsRedraw = false;
            }

            canvas.save();
            canvas.setDrawFilter(drawFilter);
            paint.reset();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            canvas.drawBitmap(bitmap, 0, 0, paint);
            canvas.restore();
        }
    }

    protected void renderToBitmap(Bitmap output)
    {
        Canvas canvas = new Canvas(output);
        canvas.setDrawFilter(drawFilter);
        // Wipes the buffer first so nothing from an earlier render remains.
        canvas.drawColor(0xFF000000);
        canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);

        if (shape != null)
        {
            paint.reset();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            computeShapeMatrix(matrix, shape);
            canvas.drawBitmap(shape.bitmap, matrix, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Always returns true so the view keeps receiving the whole gesture, which
        // JoinImgBroeswePage's tap check needs for the up event.
        switch (event.getPointerCount())
        {
            case 1:
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        break;

                    case MotionEvent.ACTION_MOVE:
                        break;

                    case MotionEvent.ACTION_UP:
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        break;
                }
                break;
        }
        return true;
    }

    protected void computeShapeMatrix(Matrix matrix, ShapeEx shape)
    {
        // The post calls append, so the bitmap is moved by (x, y), then scaled and rotated about
        // its centre; with x = y = 0 and scale 2, a 540x540 bitmap spans -270 to 810 on both axes.
        float[] tmp = {shape.x + shape.offsetX, shape.y + shape.offsetY};

        matrix.reset();
        matrix.postTranslate(tmp[0] - shape.offsetX, tmp[1] - shape.offsetY);
        matrix.postScale(shape.scaleX, shape.scaleY, tmp[0], tmp[1]);
        matrix.postRotate(shape.rotation, tmp[0], tmp[1]);
    }


    public void createBuffer()
    {
        // Frees any old buffer first so repeated calls hold one buffer at most.
        recycleBitmap();
        if (viewWidth > 0 && viewHeight > 0)
        {
            bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
        }
    }

    public void recycleBitmap()
    {
        if (bitmap != null && !bitmap.isRecycled())
        {
            bitmap.recycle();
            // Nulled after recycling so onDraw's null check stops any draw from a freed buffer.
            bitmap = null;
        }
    }


    public void requestRedraw()
    {
        needsRedraw = true;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Reports the constructor size whatever the parent allows, which lets a ScrollView hold
        // the full image height.
        setMeasuredDimension(viewWidth, viewHeight);
    }
}
