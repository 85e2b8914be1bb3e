package cn.garmevio.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Alert with an optional title, a message and a row of buttons added in order. Each button calls
 * its listener (if any) with this dialog and its index, then closes the dialog.
 */
public class AlertDialog extends Dialog
{
	public TextView titleText;
	public TextView messageText;
	private LinearLayout buttonRow;
	private final float dp;

	public AlertDialog(Context context)
	{
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		dp = context.getResources().getDisplayMetrics().density;
		int pad = (int) (18 * dp);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(8 * dp);
		root.setBackgroundDrawable(bg);

		titleText = new TextView(context);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		titleText.setTextColor(Color.BLACK);
		titleText.setTypeface(Typeface.DEFAULT_BOLD);
		titleText.setGravity(Gravity.CENTER);
		titleText.setPadding(pad, pad, pad, 0);
		titleText.setVisibility(View.GONE);
		root.addView(titleText);

		messageText = new TextView(context);
		messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		messageText.setTextColor(0xff333333);
		messageText.setPadding(pad, pad, pad, pad);
		root.addView(messageText);

		buttonRow = new LinearLayout(context);
		buttonRow.setOrientation(LinearLayout.HORIZONTAL);
		root.addView(buttonRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);

		Window window = getWindow();
		if(window != null)
		{
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	public AlertDialog setTitleText(String title)
	{
		titleText.setText(title);
		titleText.setVisibility(title != null ? View.VISIBLE : View.GONE);
		return this;
	}

	public AlertDialog setMessageText(String message)
	{
		messageText.setText(message);
		return this;
	}

	public AlertDialog setMessage(String message)
	{
		return setMessageText(message);
	}

	public AlertDialog setMessageGravity(int gravity)
	{
		messageText.setGravity(gravity);
		return this;
	}

	/**
	 * Style 1 centres the message; any other value puts it back at the start.
	 */
	public AlertDialog setStyle(int style)
	{
		return setMessageGravity(style == 1 ? Gravity.CENTER : Gravity.START);
	}

	public AlertDialog addButton(String text, final DialogInterface.OnClickListener listener)
	{
		final int which = buttonRow.getChildCount();
		TextView button = new TextView(getContext());
		button.setText(text);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		button.setTextColor(which == 0 ? 0xff1e88e5 : 0xff333333);
		button.setGravity(Gravity.CENTER);
		button.setMinHeight((int) (48 * dp));
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(listener != null)
				{
					listener.onClick(AlertDialog.this, which);
				}
				dismiss();
			}
		});
		buttonRow.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return this;
	}

	public AlertDialog setPositiveButton(String text, DialogInterface.OnClickListener listener)
	{
		return addButton(text, listener);
	}

	public AlertDialog setNegativeButton(String text, DialogInterface.OnClickListener listener)
	{
		return addButton(text, listener);
	}
}
