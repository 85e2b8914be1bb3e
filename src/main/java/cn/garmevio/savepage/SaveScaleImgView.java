/*
 * Draws a bitmap stretched to the view's width, with its height following the image's aspect
 * ratio, and measures itself to match. Setting an image requests a new layout so onMeasure
 * recomputes the height. With no image, both measuring and drawing fall back to the plain View
 * behaviour.
 */
package cn.garmevio.savepage;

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

    public void setImageBitmap(Bitmap image) {
        this.image = image;
        this.requestLayout();
    }

    public void setImageResource(int resId) {
        // Decodes the resource at full size on the calling thread.
        image = BitmapFactory.decodeResource(getResources(), resId);
        this.requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image == null) {
            super.onDraw(canvas);
            return;
        }

        int w = getWidth();
        // Same aspect formula as onMeasure. For example, a 640x100 image in a 720 px wide view is
        // drawn 720*100/640 = 112 px tall.
        int h = w * image.getHeight() / image.getWidth();

        // draw image
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // The whole source image is mapped into the top-left w by h rectangle.
        Rect src = new Rect(0, 0, image.getWidth(), image.getHeight());
        Rect dst = new Rect(0, 0, w, h);
        canvas.drawBitmap(image, src, dst, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (image == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // 计算高度
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is derived from the offered width, not from the height spec.
        int height = width * image.getHeight() / image.getWidth();

        // control width
        int minw = getSuggestedMinimumWidth();
        int minh = getSuggestedMinimumHeight();
        int pl = getPaddingLeft();
        int pr = getPaddingRight();
        int pt = getPaddingTop();
        int pb = getPaddingBottom();
        // Horizontal padding is added only when the parent imposes no width, and only if the
        // padded width exceeds the suggested minimum.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED && pl + width + pr > minw) {
            width += (pl + pr);
        }
        // Vertical padding is added whenever the padded height exceeds the suggested minimum.
        if (pt + height + pb > minh) {
            height += (pt + pb);
        }
        setMeasuredDimension(width, height);
    }

}
