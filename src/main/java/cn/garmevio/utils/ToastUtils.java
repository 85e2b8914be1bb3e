package cn.garmevio.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short and long toasts, shown on the main thread whichever thread asks.
 */
public class ToastUtils
{
	private static void show(final Context context, final String msg, final int duration)
	{
		if(context == null || msg == null)
		{
			return;
		}
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(context, msg, duration).show();
			}
		};
		if(Looper.myLooper() == Looper.getMainLooper())
		{
			r.run();
		}
		else
		{
			new Handler(Looper.getMainLooper()).post(r);
		}
	}

	public static void showToast(Context context, String msg)
	{
		show(context, msg, Toast.LENGTH_SHORT);
	}

	/** A toast of two lines: a title and its detail. */
	public static void showToast(Context context, String title, String detail)
	{
		showToast(context, title + "\n" + detail);
	}

	public static void showLong(Context context, String msg)
	{
		show(context, msg, Toast.LENGTH_LONG);
	}

	public static void showShort(Context context, String msg)
	{
		showToast(context, msg);
	}

	public static void show(Context context, String msg)
	{
		showToast(context, msg);
	}

	public static void showTip(Context context, String msg)
	{
		showToast(context, msg);
	}

	public static void showMessage(Context context, String msg)
	{
		showToast(context, msg);
	}

	public static void showError(Context context, String msg)
	{
		showToast(context, msg);
	}

	public static void showErrorToast(Context context, String msg)
	{
		showToast(context, msg);
	}
}
