package cn.garmevio.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short and long toasts.
 */
public class ToastUtils
{
	public static void showToast(Context context, String msg)
	{
		if(context != null && msg != null)
		{
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/** A toast of two lines: a title and its detail. */
	public static void showToast(Context context, String title, String detail)
	{
		showToast(context, title + "\n" + detail);
	}

	public static void showLong(Context context, String msg)
	{
		if(context != null && msg != null)
		{
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}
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
