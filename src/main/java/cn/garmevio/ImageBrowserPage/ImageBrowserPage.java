/*
 * A full-screen page that shows one image and closes when tapped. GIF paths go to a GifView that
 * is sized to the screen, with a spinner shown until the GIF finishes loading. Any other path goes
 * to SimplePreviewV2, which handles zooming and panning. dispatchTouchEvent watches every gesture
 * before the children see it and calls the activity's back action when a press is released without
 * moving. The IPage lifecycle hooks do nothing; onClose releases the GIF view and hands the page
 * to LeakWatcher.
 */
package cn.garmevio.ImageBrowserPage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.garmevio.exception.LeakWatcher;
import cn.garmevio.gif.GifView;
import cn.garmevio.jane.R;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.utils.Utils;

public class ImageBrowserPage extends RelativeLayout implements IPage
{
	private RelativeLayout container;
	private SimplePreviewV2 preview;
	private GifView gifView;
	private ProgressBar loadingBar;

	/**
	 * Where the last ACTION_DOWN landed and whether the finger has since strayed more than 10 px
	 * on either axis; together these tell a tap from a drag.
	 */
	private float downX = 0.0f;
	private float downY = 0.0f;
	private boolean moved = false;

	private Activity activity;

	public ImageBrowserPage(Context context)
	{
		super(context);
		// The cast means the page must be built with an Activity context, or construction throws
		// ClassCastException.
		activity = (Activity) context;
		initViews(context);
	}

	private void initViews(Context context)
	{
		// Layering: the container fills the page and the preview fills the container. The GIF view
		// and loading bar sit centred on top and stay hidden until setImage shows them for a GIF.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		container = new RelativeLayout(context);
		container.setBackgroundResource(R.drawable.photofactory_bk);
		addView(container, layoutParams);

		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		preview = new SimplePreviewV2(context);
		container.addView(preview, layoutParams);

		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		gifView = new GifView(context);
		// Default GIF box of 280x400 scaled through Utils.getRealPixel; setImage replaces it only
		// for GIFs wider than 250 px.
		gifView.setViewSize(Utils.getRealPixel(280), Utils.getRealPixel(400));
		gifView.setScaleType(2);
		container.addView(gifView, layoutParams);
		gifView.setVisibility(View.GONE);

		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingBar = new ProgressBar(context);
		container.addView(loadingBar, layoutParams);
		loadingBar.setVisibility(View.GONE);

		preview.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				activity.onBackPressed();
			}
		});
	}

	/**
	 * Runs before any child receives the event, so tap detection works whichever child consumes
	 * it. Example: down at (100,100) then a move to (108,105) is still a tap; a move to (100,112)
	 * sets moved, since 12 > 10. The event is always passed on to super, so preview gestures keep
	 * working.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				downX = x;
				downY = y;
				moved = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(x - downX) > 10 || Math.abs(y - downY) > 10)
				{
					moved = true;
				}
				break;
			// Only a release with no move over 10 px counts as a tap and goes back.
			case MotionEvent.ACTION_UP:
				if (!moved)
				{
					activity.onBackPressed();
				}
				break;
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * source must be non-null. A GIF is chosen by extension alone, exactly ".gif" or ".GIF"; a
	 * path ending in ".Gif" goes to the preview.
	 */
	public void setImage(String source)
	{
		if (source.endsWith(".gif") || source.endsWith(".GIF"))
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A bounds-only decode fills outWidth and outHeight without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(source, options);
			// Example on a 1080x1920 screen with a 2160x1000 GIF: width is clamped to 1080 and
			// height becomes 1000*1080/2160 = 500, which is below 1920, so the view is 1080x500.
			// Each clamp recomputes the other side from the original size, which keeps the aspect
			// ratio, with integer division truncating.
			if (options.outWidth > 250)
			{
				int width = options.outWidth;
				int height = options.outHeight;
				if (width > Utils.getScreenWidth())
				{
					width = Utils.getScreenWidth();
					height = options.outHeight * width / options.outWidth;
				}
				if (height > Utils.getScreenHeight())
				{
					height = Utils.getScreenHeight();
					width = options.outWidth * height / options.outHeight;
				}
				gifView.setViewSize(width, height);
				gifView.requestLayout();
			}
			// The GIF replaces the preview, and the spinner shows until the load callback hides
			// it.
			gifView.setGifImage(source);
			gifView.setVisibility(View.VISIBLE);
			preview.setVisibility(View.GONE);
			loadingBar.setVisibility(View.VISIBLE);
			gifView.setOnLoadListener(new GifView.OnLoadFinishListener()
			{
				@Override
				public void onLoadFinish()
				{
					new Handler().post(new Runnable()
					{
						@Override
						public void run()
						{
							loadingBar.setVisibility(View.GONE);
						}
					});
				}
			});
		}
		else
		{
			// Non-GIF sources are decoded and fitted by the preview; the GIF view and spinner stay
			// hidden.
			preview.setSource(source);
		}
	}

	/**
	 * This and the IPage hooks below do no work, and each returns false.
	 */
	@Override
	public boolean handleBack()
	{
		return false;
	}

	@Override
	public boolean onActivityStopped()
	{
		return false;
	}

	@Override
	public boolean onActivityPaused()
	{
		return false;
	}

	@Override
	public boolean onActivityDestroyed()
	{
		return false;
	}

	@Override
	public boolean onActivityStarted()
	{
		return false;
	}

	@Override
	public boolean onActivityResumed()
	{
		return false;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public void onClose()
	{
		// Frees the GIF view before the page is given to LeakWatcher's watcher.
		gifView.release();
		LeakWatcher.getRefWatcher(getContext()).watch(this);
	}

	@Override
	public void onRestore()
	{

	}
}
