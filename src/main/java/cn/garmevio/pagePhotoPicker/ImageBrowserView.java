/*
 * Shows one picked image full screen: a GIF path is drawn by a GifView sized to fit the screen,
 * and any other path goes to a SimplePreviewV2. Both views and a centred progress bar sit in one
 * background container, built once in the constructor with the GIF view and spinner hidden. For
 * GIFs, setImage shows the spinner, and the GIF view's load-finish callback hides it again through
 * the view's Handler. A tap that does not drag closes the page by calling the main activity's
 * onBackPressed, while all touches still reach the children for zooming or panning.
 */
package cn.garmevio.pagePhotoPicker;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.garmevio.ImageBrowserPage.SimplePreviewV2;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.gif.GifView;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.utils.Utils;

public class ImageBrowserView extends RelativeLayout
{
	private RelativeLayout container;
	private SimplePreviewV2 preview;
	private GifView gifView;
	private String tag = "ImageBrowserView";
	private Activity activity;
	private float downX = 0f;
	private float downY = 0f;
	private boolean moved = false;
	private Context context;
	/**
	 * Created while the view is being constructed, so posted work runs on that thread's looper.
	 */
	Handler handler = new Handler();
	private ProgressBar progressBar;

	public ImageBrowserView(Context context)
	{
		super(context);
		this.context = context;
		// Taken from the static MainActivity instance rather than from the passed context.
		activity = MainActivity.instance;
		initLayout();
	}

	private void initLayout()
	{
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		container = new RelativeLayout(context);
		container.setBackgroundResource(R.drawable.photofactory_bk);
		addView(container, layoutParams);
		LayoutParams pi = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		preview = new SimplePreviewV2(context);
		container.addView(preview, pi);

		//添加设置gif的Imageview
		LayoutParams pa = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pa.addRule(RelativeLayout.CENTER_IN_PARENT);
		gifView = new GifView(context);
		// Default GIF box, kept for GIFs too narrow to pass the width filter in setImage.
		gifView.setGifSize(Utils.getRealPixel(280), Utils.getRealPixel(400));
		gifView.setScaleType(2);
		container.addView(gifView, pa);
		// The GIF view and the spinner stay hidden until setImage is given a GIF path.
		gifView.setVisibility(GONE);

		LayoutParams progressParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		progressParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar = new ProgressBar(context);

		container.addView(progressBar, progressParam);
		progressBar.setVisibility(GONE);
	}

	/**
	 * Records the down point and marks the gesture as moved once it drifts more than 10 px on
	 * either axis. An up without movement counts as a tap and leaves the page.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		float x = ev.getX();
		float y = ev.getY();
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_MOVE)
		{
			// Example: down at (100,100), move to (105,108) is still a tap; move to (112,100)
			// marks it moved.
			if (Math.abs(x - downX) > 10f || Math.abs(y - downY) > 10f)
			{
				moved = true;
			}
		}
		else if (action == MotionEvent.ACTION_DOWN)
		{
			downX = x;
			downY = y;
			moved = false;
		}
		else if (action == MotionEvent.ACTION_UP)
		{
			if (!moved)
			{
				MainActivity.instance.onBackPressed();
			}
		}
		// The event is always passed on, so a tap reaches the children too before the page closes.
		return super.dispatchTouchEvent(ev);
	}

	public void setImage(String path)
	{
		// Only the lowercase and uppercase extensions are matched; a mixed-case ".Gif" takes the
		// still-image path.
		if (path.endsWith(".gif") || path.endsWith(".GIF"))
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds only outWidth and outHeight are filled; no pixels are
			// decoded.
			BitmapFactory.decodeFile(path, options);
			// GIFs 250 px wide or less keep the previous GifView size instead of being refitted.
			if (options.outWidth > 250)//过滤掉非常小的图片
			{
				int outWidth = options.outWidth;
				int outHeight = options.outHeight;

				// Fit to the screen while keeping the aspect ratio, width first and then height.
				// Example: a 2160x1000 GIF on a 1080x1920 screen gives 1080 x 1080*1000/2160 =
				// 500, and the height check then leaves it alone.
				if (outWidth > Utils.getScreenW())
				{
					outWidth = Utils.getScreenW();
					outHeight = outWidth * options.outHeight / options.outWidth;
				}
				if (outHeight > Utils.getScreenH())
				{
					outHeight = Utils.getScreenH();
					outWidth = outHeight * options.outWidth / options.outHeight;
				}
				gifView.setGifSize(outWidth, outHeight);//根据原图大小重新设置控件大小
				gifView.requestLayout();
			}
			// The preview is hidden and the spinner shown until the load-finish callback fires.
			gifView.setGifImage(path);//设置gif图片
			gifView.setVisibility(VISIBLE);
			preview.setVisibility(GONE);
			progressBar.setVisibility(VISIBLE);
			gifView.setOnLoadListener(new GifView.OnLoadFinishListener()
			{
				@Override
				public void onLoadFinish()
				{
					// The spinner is hidden through the handler, so the change runs on the
					// handler's thread whichever thread reports the load.
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							progressBar.setVisibility(GONE);
						}
					});
				}
			});
		}
		else
		{
			PLog.verbose(tag, "pic  -- " + path);
			preview.setSource(path);
		}

	}

	/**
	 * Frees the still-image preview's resources; the GIF view is left untouched.
	 */
	public void clearPreview()
	{
		PLog.verbose("recycleBmb2", "清除ViewPage 中的 mPreview.ClearAll() ");
		if (preview != null)
		{
			preview.recycleResources();
		}
	}
}
