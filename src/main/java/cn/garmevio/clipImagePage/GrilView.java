package cn.garmevio.clipImagePage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crop square of ClipPage: the image fills the square at least, is moved with one finger and
 * zoomed with two, and a 3x3 grid is laid over it while it is touched. clipBitmap cuts the part of
 * an image that the square shows.
 */
public class GrilView extends View
{
	public interface ControlCallback
	{
		void onControlStart();

		void onControlEnd();
	}

	/** The grid over the image; shown while the image is being moved or zoomed. */
	public class Overlay
	{
		boolean visible;

		public void reset()
		{
			visible = false;
			invalidate();
		}
	}

	public final Overlay overlay = new Overlay();
	private final int clipWidth;
	private final int clipHeight;
	private final Matrix matrix = new Matrix();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint gridPaint = new Paint();
	private Bitmap image;
	private ControlCallback controlCallback;
	private float lastX, lastY, lastDistance;

	public GrilView(Context context, int clipWidth, int clipHeight)
	{
		super(context);
		this.clipWidth = clipWidth;
		this.clipHeight = clipHeight;
		gridPaint.setColor(0xCCFFFFFF);
		gridPaint.setStrokeWidth(2);
	}

	public void setControlCallback(ControlCallback callback)
	{
		controlCallback = callback;
	}

	public void setImage(Bitmap bmp)
	{
		image = bmp;
	}

	/** Scales the image to just cover the square and centres it. */
	public void resetImage()
	{
		matrix.reset();
		if(image != null && !image.isRecycled())
		{
			float s = Math.max((float) clipWidth / image.getWidth(), (float) clipHeight / image.getHeight());
			matrix.setScale(s, s);
			matrix.postTranslate((clipWidth - image.getWidth() * s) / 2f, (clipHeight - image.getHeight() * s) / 2f);
		}
	}

	public void refresh()
	{
		invalidate();
	}

	public void clearImage()
	{
		image = null;
		invalidate();
	}

	public void release()
	{
		if(image != null && !image.isRecycled())
		{
			image.recycle();
		}
		image = null;
	}

	/**
	 * The part of src that the square shows, at the square's size. src is the shown image or
	 * another decode of it at any size; null when there is no image.
	 */
	public Bitmap clipBitmap(Bitmap src)
	{
		if(src == null || src.isRecycled() || image == null)
		{
			return null;
		}
		Matrix inverse = new Matrix();
		if(!matrix.invert(inverse))
		{
			return null;
		}
		RectF r = new RectF(0, 0, clipWidth, clipHeight);
		inverse.mapRect(r);
		float k = (float) src.getWidth() / image.getWidth();
		int left = Math.max(0, Math.round(r.left * k));
		int top = Math.max(0, Math.round(r.top * k));
		int right = Math.min(src.getWidth(), Math.round(r.right * k));
		int bottom = Math.min(src.getHeight(), Math.round(r.bottom * k));
		if(right <= left || bottom <= top)
		{
			return null;
		}
		Bitmap crop = Bitmap.createBitmap(src, left, top, right - left, bottom - top);
		Bitmap out = Bitmap.createScaledBitmap(crop, clipWidth, clipHeight, true);
		if(crop != out && crop != src)
		{
			crop.recycle();
		}
		return out;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if(image != null && !image.isRecycled())
		{
			canvas.drawBitmap(image, matrix, paint);
		}
		if(overlay.visible)
		{
			for(int i = 1; i < 3; i++)
			{
				canvas.drawLine(clipWidth * i / 3f, 0, clipWidth * i / 3f, clipHeight, gridPaint);
				canvas.drawLine(0, clipHeight * i / 3f, clipWidth, clipHeight * i / 3f, gridPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(image == null)
		{
			return false;
		}
		switch(event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				overlay.visible = true;
				if(controlCallback != null) controlCallback.onControlStart();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				lastDistance = distance(event);
				break;
			case MotionEvent.ACTION_MOVE:
				if(event.getPointerCount() > 1)
				{
					float d = distance(event);
					if(lastDistance > 0 && d > 0)
					{
						float s = d / lastDistance;
						matrix.postScale(s, s, (event.getX(0) + event.getX(1)) / 2f, (event.getY(0) + event.getY(1)) / 2f);
					}
					lastDistance = d;
				}
				else
				{
					matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
					lastX = event.getX();
					lastY = event.getY();
				}
				keepCovered();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				lastDistance = 0;
				int keep = event.getActionIndex() == 0 ? 1 : 0;
				lastX = event.getX(keep);
				lastY = event.getY(keep);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				overlay.visible = false;
				if(controlCallback != null) controlCallback.onControlEnd();
				break;
		}
		invalidate();
		return true;
	}

	/** Keeps the image at least as large as the square and the square inside the image. */
	private void keepCovered()
	{
		RectF r = new RectF(0, 0, image.getWidth(), image.getHeight());
		matrix.mapRect(r);
		float s = Math.max(clipWidth / r.width(), clipHeight / r.height());
		if(s > 1)
		{
			matrix.postScale(s, s, r.centerX(), r.centerY());
			r.set(0, 0, image.getWidth(), image.getHeight());
			matrix.mapRect(r);
		}
		float dx = r.left > 0 ? -r.left : (r.right < clipWidth ? clipWidth - r.right : 0);
		float dy = r.top > 0 ? -r.top : (r.bottom < clipHeight ? clipHeight - r.bottom : 0);
		matrix.postTranslate(dx, dy);
	}

	private static float distance(MotionEvent event)
	{
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
