package cn.garmevio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedDrawable;
import com.nostra13.universalimageloader.core.listener.Callback;

/**
 * The app's rounded image view: the served library's view under the name its callers use. Like
 * ImageViewX, when the bitmap it shows has been recycled elsewhere it draws nothing instead of
 * failing, and tells its Callback once, so the image can be loaded again.
 */
public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView
{
	private Callback recycleCallback;
	private Bitmap reported;

	public RoundedImageView(Context context)
	{
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs)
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
		Bitmap bitmap = null;
		if(drawable instanceof RoundedDrawable)
		{
			bitmap = ((RoundedDrawable) drawable).getSourceBitmap();
		}
		else if(drawable instanceof BitmapDrawable)
		{
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		}
		if(bitmap != null && bitmap.isRecycled())
		{
			if(recycleCallback != null && reported != bitmap)
			{
				reported = bitmap;
				recycleCallback.onBitmapRecycle();
			}
			return;
		}
		super.onDraw(canvas);
	}
}
