package cn.garmevio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Screen shots: draws the activity's window, or one view, into a new bitmap.
 */
public class ScreenCutUtils
{
	/** Draws the view into a bitmap of its size; null when it has no size yet or memory runs out. */
	public static Bitmap captureView(View view)
	{
		if(view == null || view.getWidth() <= 0 || view.getHeight() <= 0)
		{
			return null;
		}
		try
		{
			Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bmp));
			return bmp;
		}
		catch(OutOfMemoryError e)
		{
			return null;
		}
	}

	public static Bitmap captureScreen(Activity activity)
	{
		if(activity == null)
		{
			return null;
		}
		return captureView(activity.getWindow().getDecorView());
	}

	/** The screen of the activity that the context is, or wraps; null for other contexts. */
	public static Bitmap captureScreen(Context context)
	{
		while(context instanceof ContextWrapper && !(context instanceof Activity))
		{
			context = ((ContextWrapper)context).getBaseContext();
		}
		return context instanceof Activity ? captureScreen((Activity)context) : null;
	}

	public static Bitmap takeScreenShot(Activity activity)
	{
		return captureScreen(activity);
	}

	public static Bitmap getScreenBitmap(Activity activity)
	{
		return captureScreen(activity);
	}

	public static Bitmap getScreenShot(Activity activity)
	{
		return captureScreen(activity);
	}

	public static Bitmap getScreenShot(Context context)
	{
		return captureScreen(context);
	}

	public static Bitmap captureActivity(Activity activity)
	{
		return captureScreen(activity);
	}

	public static Bitmap cutScreen(Activity activity)
	{
		return captureScreen(activity);
	}

	/** The screen, blurred. */
	public static Bitmap getBlurScreenShot(Context context)
	{
		Bitmap shot = captureScreen(context);
		Bitmap blur = Utils.makeBlurBitmap(shot);
		if(shot != null && shot != blur)
		{
			shot.recycle();
		}
		return blur;
	}

	/** The screen made into a page background (blurred and darkened). */
	public static Bitmap captureScreenBackground(Activity activity)
	{
		Bitmap shot = captureScreen(activity);
		Bitmap bg = Utils.makeBackgroundBitmap(shot);
		if(shot != null && shot != bg)
		{
			shot.recycle();
		}
		return bg;
	}
}
