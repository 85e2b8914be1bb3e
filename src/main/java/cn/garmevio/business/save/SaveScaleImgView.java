/*
 * Shows a bitmap stretched to the view's full width, with its height taken from the bitmap's
 * aspect ratio, and falls back to plain View behavior when no bitmap is set. onMeasure reports
 * that derived height, plus padding in some cases, so the layout reserves room for it. onDraw
 * scales the whole bitmap into the same width-by-height box. Both setters call requestLayout
 * because a new bitmap changes the measured height.
 */
package cn.garmevio.business.save;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class SaveScaleImgView extends View {
    private Bitmap image;

    public SaveScaleImgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SaveScaleImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SaveScaleImgView(Context context) {
        super(context);
    }

    public void setImageBitmap(Bitmap bmp) {
        this.image = bmp;
        this.requestLayout();
    }

    public void setImageResource(int resId) {
        image = BitmapFactory.decodeResource(this.getResources(), resId);
        this.requestLayout();
    }

    protected void onDraw(Canvas canvas) {
        if (image == null) {
            super.onDraw(canvas); //没有设置图片，直接走系统默认。
        } else {
            int w = this.getWidth();
            // Integer math truncates: a 1200x800 bitmap in a 600-pixel-wide view gives h =
            // 600*800/1200 = 400.
            int h = w * image.getHeight() / image.getWidth();
            //设置抗锯齿
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));

            Rect src = new Rect(0, 0, image.getWidth(), image.getHeight());
            // The target box starts at the view's origin, so padding neither offsets nor shrinks
            // the drawn image.
            Rect dst = new Rect(0, 0, w, h);
            canvas.drawBitmap(image, src, dst, null);
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (image == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec); //没有设置图片，直接走系统默认。
            return;
        } else {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            // Height is derived from the spec width before any padding is added, matching the
            // height onDraw will use.
            int h = w * image.getHeight() / image.getWidth();
            int minWidth = this.getSuggestedMinimumWidth();
            int minHeight = this.getSuggestedMinimumHeight();
            int padLeft = this.getPaddingLeft();
            int padRight = this.getPaddingRight();
            int padTop = this.getPaddingTop();
            int padBottom = this.getPaddingBottom();
            // 加上内边距后超过最小尺寸时才计入内边距，否则保持原尺寸
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                    && w + padLeft + padRight > minWidth) {
                // Width padding is added only in UNSPECIFIED mode; under EXACTLY or AT_MOST a spec
                // width of 600 stays 600 even with 10+10 padding.
                w = w + padLeft + padRight;
            }
            // Height padding is added in every mode, but only when the padded height exceeds the
            // suggested minimum height.
            if (h + padTop + padBottom > minHeight) {
                h = h + padTop + padBottom;
            }
            this.setMeasuredDimension(w, h);
        }
    }
}
