/*
 * Image view that draws a held bitmap scaled to the view's width and shifted up in proportion to
 * the view's y position on screen, so the image drifts as the view scrolls. The parallax and
 * radius values come from XML attributes. setBitmap and setBitmapForParallax store the bitmap and
 * its size and request a redraw. onDraw then rebuilds the source and destination rectangles on
 * every frame. The scale depends on viewWidth, recorded in onMeasure, so a bitmap set before
 * measuring gets scale 0 until onDraw recomputes it. Below Lollipop the drawing is clipped to a
 * rounded rectangle.
 */
package com.elnenor.missionhall.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.elnenor.missionhall.R;
import com.elnenor.missionhall.utils.common.Logger;

public class MyParallaxView extends android.support.v7.widget.AppCompatImageView
{
	public static final String TAG = MyParallaxView.class.getSimpleName();
	/**
	 * When true, onDraw prints the rectangle and size values as text over the image.
	 */
	private static Boolean debugEnabled = false;
	private Rect srcRect;
	private Canvas canvas;
	private Paint paint;
	private float scale;
	private int screenHeight;
	private Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
	private int offsetFactor;
	/**
	 * The radius is 10 pixels unless the radius attribute is given.
	 */
	private int radius = 10;
	/**
	 * The parallax is 0 unless the XML attribute sets it; setBitmap overwrites it with 0.5.
	 */
	private float parallax;
	private Rect dstRect;
	private Bitmap bitmap;
	private int bitmapWidth;
	private int bitmapHeight;
	private int viewWidth;
	private int viewHeight;

	public MyParallaxView(Context context)
	{
		this(context, null);
	}

	public MyParallaxView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public MyParallaxView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MyParallaxView, defStyleAttr, 0);
		int n = a.getIndexCount();
		Logger.debug(TAG, "MyParallaxView: " + n);
		// Only attributes actually present in the XML are visited, so a missing attribute keeps
		// its field default.
		for (int i = 0; i < n; ++i)
		{
			int attr = a.getIndex(i);
			if (attr == R.styleable.MyParallaxView_parallax)
			{
				parallax = a.getFloat(attr, 0.5f);
				Logger.debug(TAG, "MyParallaxView: " + parallax);
			} else if (attr == R.styleable.MyParallaxView_radius)
			{
				radius = a.getDimensionPixelSize(attr, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
				Logger.debug(TAG, "MyParallaxView: " + radius);
			}
		}
		a.recycle();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		dstRect = new Rect();
		// Below API 18, canvas.clipPath is not supported with hardware acceleration, so the view
		// falls back to software drawing.
		if (Build.VERSION.SDK_INT < 18)
		{
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// These are the sizes the parent requested, not the final measured size; an UNSPECIFIED
		// spec yields 0.
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		Logger.debug(TAG, "onMeasure:  width" + viewWidth + "\t height" + viewHeight);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setBitmap(Bitmap bitmap)
	{
		Log.i(TAG, "setBitmap: ");
		if (bitmap != null)
		{
			this.bitmap = bitmap;
			bitmapWidth = bitmap.getWidth();
			bitmapHeight = bitmap.getHeight();
			Logger.debug(TAG, "setBitmap:        bitmapWidth " + bitmapWidth + "\tbitmapHeight" + bitmapHeight);
			// The scale maps bitmap width to view width; for example, a 1080-pixel view and a
			// 540-pixel bitmap give 2.0.
			scale = viewWidth * 1.0f / bitmapWidth;
			parallax = 0.5f;
			Logger.debug(TAG, "setBitmap: " + (bitmapWidth * 1.0f) / bitmapHeight);
		}
		postInvalidate();
	}

	public void setBitmapForParallax(Bitmap bitmap, int i)
	{
		if (bitmap != null)
		{
			this.bitmap = bitmap;
			bitmapWidth = bitmap.getWidth();
			bitmapHeight = bitmap.getHeight();
			scale = viewWidth * 1.0f / bitmapWidth;
			Logger.debug(TAG, "setBitmap: " + bitmapHeight + "\t" + parallax);

				// A bitmap 330 pixels tall or less gets parallax 0, so it is drawn without
				// shifting and its whole height is the source. Taller bitmaps keep the current
				// parallax.
				if (bitmapHeight <= 330)
				{
					parallax = 0f;
				}
		}
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{

		super.onDraw(canvas);
		this.canvas = canvas;
		Path path = new Path();
		RectF rect = new RectF();
		int[] location = new int[2];
		getLocationOnScreen(location);
		srcRect = new Rect();
		if (bitmap != null)
		{
			// The height is read from the bitmap again on each frame, while the width keeps the
			// value stored when the bitmap was set.
			bitmapHeight = bitmap.getHeight();
			scale = viewWidth * 1.0f / bitmapWidth;
			float disHall = bitmapHeight * 1.0f * scale / screenHeight;
			float dis1 = offsetFactor * disHall;
			// The shift is (screen y / screen height) × scaled height × (scaled height / screen
			// height) × parallax. Example: screen 2000, bitmap 1000×600, view width 1080 gives
			// scale 1.08 and scaled height 648. At y 1000 with parallax 0.5 the shift is 0.5 × 648
			// × 0.324 × 0.5 ≈ 52.5.
			double dis = location[1] * 1.0 / screenHeight * (bitmap.getHeight() * scale) * disHall * parallax;
			// The top sits a further 10 pixels above the shifted position. The example gives top
			// -62 and bottom (int)(648 - 52.5) = 595.
			dstRect.top = (int) -dis - 10;
			dstRect.bottom = (int) (bitmapHeight * scale - dis);
			dstRect.left = 0;
			dstRect.right = viewWidth;
			Logger.debug(TAG, "onDraw:    rect.with" + viewWidth + "\tdis.hall" + bitmapHeight * scale);
			srcRect.top = 0;
			srcRect.left = 0;
			srcRect.right = bitmapWidth;
			// With parallax 0 the whole bitmap is the source. Otherwise the source height is
			// (viewHeight / scale) / parallax; for example, view height 200, scale 1.08 and
			// parallax 0.5 give 370.
			srcRect.bottom = parallax == 0 ? bitmapHeight : (int) ((viewHeight / scale) / parallax);
			Logger.debug(TAG, "onDraw:    rect.right" + bitmapWidth + "\trect.bottom" + ((viewHeight / scale) / parallax));
			// Only below Lollipop does this method clip the canvas to a rounded rectangle of the
			// view's size with radius corners.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			{
				rect.top = 0;
				rect.left = 0;
				rect.bottom = viewHeight;
				rect.right = viewWidth;
				path.addRoundRect(rect, new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, Path.Direction.CW);
				canvas.clipPath(path);
			}
			// Drawing a recycled bitmap throws, so such a bitmap is skipped.
			if (!bitmap.isRecycled())
			{
				// Below API 18 the whole bitmap is stretched into the destination and srcRect is
				// ignored.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
				{
					canvas.drawBitmap(bitmap, null, dstRect, paint);
				} else
				{
					canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
				}
			}
			if (debugEnabled)
			{
				paint.setTextSize(26);
				canvas.drawText("" + srcRect.top, 50, 50, paint);
				canvas.drawText("" + srcRect.bottom, 150, 50, paint);
				canvas.drawText("" + dstRect.top, 250, 50, paint);
				canvas.drawText("" + dstRect.bottom, 350, 50, paint);
				canvas.drawText("" + viewWidth, 450, 50, paint);
				canvas.drawText("" + bitmapWidth, 50, 150, paint);
				canvas.drawText("" + bitmapHeight, 150, 150, paint);
				canvas.drawText("" + scale * bitmapHeight, 250, 150, paint);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// This only suggests a collection to the runtime; the view still holds its bitmap field.
		System.gc();
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
	}
}
