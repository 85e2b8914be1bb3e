package cn.garmevio.ui;

import android.content.Context;
import android.content.DialogInterface;

import cn.garmevio.widget.UIAlertViewDialogV2;

/**
 * Builder of an alert in the middle of the screen: a title, a message and up to two buttons.
 * create() or build() makes the dialog; each button calls its listener and then closes it.
 */
public class UIAlertViewDialog
{
	private final Context context;
	private String title;
	private String message;
	private String positiveText;
	private String negativeText;
	private DialogInterface.OnClickListener positiveListener;
	private DialogInterface.OnClickListener negativeListener;
	private boolean cancelable = true;

	public UIAlertViewDialog(Context context)
	{
		this.context = context;
	}

	public UIAlertViewDialog setTitle(String title)
	{
		this.title = title;
		return this;
	}

	public UIAlertViewDialog title(String title)
	{
		return setTitle(title);
	}

	public UIAlertViewDialog setMessage(String message)
	{
		this.message = message;
		return this;
	}

	public UIAlertViewDialog message(String message)
	{
		return setMessage(message);
	}

	public UIAlertViewDialog setPositiveButton(String text, DialogInterface.OnClickListener listener)
	{
		positiveText = text;
		positiveListener = listener;
		return this;
	}

	public UIAlertViewDialog positiveButton(String text, DialogInterface.OnClickListener listener)
	{
		return setPositiveButton(text, listener);
	}

	public UIAlertViewDialog setNegativeButton(String text, DialogInterface.OnClickListener listener)
	{
		negativeText = text;
		negativeListener = listener;
		return this;
	}

	public UIAlertViewDialog negativeButton(String text, DialogInterface.OnClickListener listener)
	{
		return setNegativeButton(text, listener);
	}

	public UIAlertViewDialog setCancelable(boolean cancelable)
	{
		this.cancelable = cancelable;
		return this;
	}

	public UIAlertViewDialogV2 create()
	{
		UIAlertViewDialogV2 dialog = new UIAlertViewDialogV2(context, title, message, positiveText, positiveListener, negativeText, negativeListener, false);
		dialog.setCancelable(cancelable);
		return dialog;
	}

	public UIAlertViewDialogV2 build()
	{
		return create();
	}
}
