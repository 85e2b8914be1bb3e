package cn.garmevio.qrcodepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture that one finger moves and two fingers scale under a crop area (the view less
 * def_space_size on each side); getCutBitmap returns what the crop area shows.
 */
public class CutQRIconView extends View
{
	private Bitmap bitmap;
	private Matrix matrix = new Matrix();
	private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private int spaceSize;
	private float maxSize = 2f;
	private boolean gifAsJpgOrPng;
	private float lastX, lastY, lastDistance;
	private float minScale = 1f;

	public CutQRIconView(Context context)
	{
		super(context);
	}

	public void setDef_space_size(int size)
	{
		spaceSize = size;
	}

	/**
	 * How many times the fitted size the picture may be scaled up to.
	 */
	public void setDef_max_size(int size)
	{
		maxSize = size;
	}

	/**
	 * Whether a GIF is taken as its first frame, like a JPEG or PNG.
	 */
	public void setGifAsJpgOrPng(boolean value)
	{
		gifAsJpgOrPng = value;
	}

	public void setImagePath(String path)
	{
		if(path != null && path.toLowerCase().endsWith(".gif") && !gifAsJpgOrPng)
		{
			return;
		}
		bitmap = BitmapFactory.decodeFile(path);
		fit();
		invalidate();
	}

	private void fit()
	{
		matrix.reset();
		if(bitmap == null || getWidth() == 0)
		{
			return;
		}
		minScale = Math.max((getWidth() - 2f * spaceSize) / bitmap.getWidth(), (getHeight() - 2f * spaceSize) / bitmap.getHeight());
		matrix.postScale(minScale, minScale);
		matrix.postTranslate((getWidth() - bitmap.getWidth() * minScale) / 2, (getHeight() - bitmap.getHeight() * minScale) / 2);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if(bitmap != null)
		{
			canvas.drawBitmap(bitmap, matrix, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(bitmap == null)
		{
			return false;
		}
		if(event.getPointerCount() >= 2)
		{
			float distance = (float)Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
			if(event.getActionMasked() == MotionEvent.ACTION_MOVE && lastDistance > 0)
			{
				float[] values = new float[9];
				matrix.getValues(values);
				float scale = values[Matrix.MSCALE_X];
				float factor = Math.max(minScale / scale, Math.min(minScale * maxSize / scale, distance / lastDistance));
				matrix.postScale(factor, factor, getWidth() / 2f, getHeight() / 2f);
			}
			lastDistance = distance;
		}
		else if(event.getActionMasked() == MotionEvent.ACTION_MOVE && lastDistance == 0)
		{
			matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
		}
		if(event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_UP)
		{
			lastDistance = 0;
		}
		lastX = event.getX();
		lastY = event.getY();
		invalidate();
		return true;
	}

	/**
	 * What the crop area shows, as a width x height bitmap; null with no picture.
	 */
	public Bitmap getCutBitmap(int width, int height)
	{
		if(bitmap == null)
		{
			return null;
		}
		Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Matrix m = new Matrix(matrix);
		m.postTranslate(-spaceSize, -spaceSize);
		m.postScale(width / (getWidth() - 2f * spaceSize), height / (getHeight() - 2f * spaceSize));
		canvas.drawBitmap(bitmap, m, paint);
		return out;
	}
}
