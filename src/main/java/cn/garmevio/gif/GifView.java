package cn.garmevio.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays a GIF file (ads, the image viewer). The file is decoded on a worker thread; the listener is
 * told when it is ready, on that thread. Scale type 0 draws the GIF at its own size in the top left,
 * 1 stretches it over the view, 2 fits it into the view, centred.
 */
public class GifView extends View
{
	public interface OnLoadFinishListener
	{
		void onLoadFinish();
	}

	private Movie movie;
	private long startTime;
	private int viewWidth;
	private int viewHeight;
	private int scaleType;
	private OnLoadFinishListener loadListener;
	private Thread loader;

	public GifView(Context context)
	{
		super(context);
	}

	public GifView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/** The size the view measures to; 0 or less measures to the GIF's own size. */
	public void setViewSize(int w, int h)
	{
		viewWidth = w;
		viewHeight = h;
	}

	public void setGifSize(int w, int h)
	{
		setViewSize(w, h);
	}

	public void setDisplaySize(int w, int h)
	{
		setViewSize(w, h);
	}

	public void setScaleType(int type)
	{
		scaleType = type;
		invalidate();
	}

	public void setOnLoadListener(OnLoadFinishListener listener)
	{
		loadListener = listener;
	}

	public void setGifImage(final String path)
	{
		release();
		loader = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Movie m = path == null ? null : Movie.decodeFile(path);
				if (Thread.currentThread() != loader)
				{
					return;
				}
				movie = m;
				startTime = 0;
				postInvalidate();
				post(new Runnable()
				{
					@Override
					public void run()
					{
						requestLayout();
					}
				});
				OnLoadFinishListener l = loadListener;
				if (l != null)
				{
					l.onLoadFinish();
				}
			}
		});
		loader.start();
	}

	/** Stops playing and drops the decoded GIF. */
	public void release()
	{
		loader = null;
		movie = null;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int w = viewWidth;
		int h = viewHeight;
		Movie m = movie;
		if ((w <= 0 || h <= 0) && m != null)
		{
			w = m.width();
			h = m.height();
		}
		setMeasuredDimension(resolveSize(Math.max(w, 0), widthMeasureSpec), resolveSize(Math.max(h, 0), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		Movie m = movie;
		if (m == null || m.width() <= 0 || m.height() <= 0)
		{
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (startTime == 0)
		{
			startTime = now;
		}
		int duration = m.duration();
		m.setTime(duration > 0 ? (int) ((now - startTime) % duration) : 0);

		canvas.save();
		float sx = 1f;
		float sy = 1f;
		float dx = 0f;
		float dy = 0f;
		if (scaleType == 1)
		{
			sx = (float) getWidth() / m.width();
			sy = (float) getHeight() / m.height();
		}
		else if (scaleType == 2)
		{
			sx = sy = Math.min((float) getWidth() / m.width(), (float) getHeight() / m.height());
			dx = (getWidth() - m.width() * sx) / 2f;
			dy = (getHeight() - m.height() * sy) / 2f;
		}
		canvas.translate(dx, dy);
		canvas.scale(sx, sy);
		m.draw(canvas, 0, 0);
		canvas.restore();
		if (duration > 0)
		{
			postInvalidateOnAnimation();
		}
	}
}
