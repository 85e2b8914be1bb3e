package com.nostra13.universalimageloader.core.imageaware;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.Callback;

/**
 * The app's image view (not Universal-Image-Loader's). When the bitmap it shows has been recycled
 * elsewhere it draws nothing instead of failing, and tells its Callback once, so the image can be
 * loaded again.
 */
public class ImageViewX extends ImageView
{
	private Callback recycleCallback;
	private Bitmap reported;

	public ImageViewX(Context context)
	{
		super(context);
	}

	public ImageViewX(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setBmppRecycleCallback(Callback callback)
	{
		recycleCallback = callback;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		Drawable drawable = getDrawable();
		if(drawable instanceof BitmapDrawable)
		{
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if(bitmap != null && bitmap.isRecycled())
			{
				if(recycleCallback != null && reported != bitmap)
				{
					reported = bitmap;
					recycleCallback.onBitmapRecycle();
				}
				return;
			}
		}
		super.onDraw(canvas);
	}
}
