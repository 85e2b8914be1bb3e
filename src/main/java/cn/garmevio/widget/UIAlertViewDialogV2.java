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
 * Dialog of an optional title and message over a row of buttons. Each button calls its listener
 * (if any) with this dialog and DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE, then closes the
 * dialog. Built by Builder as a sheet at the bottom of the screen, or by
 * cn.garmevio.ui.UIAlertViewDialog as an alert in the middle.
 */
public class UIAlertViewDialogV2 extends Dialog
{
	public static class Builder
	{
		private final Context context;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context)
		{
			this.context = context;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener)
		{
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener)
		{
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public UIAlertViewDialogV2 create()
		{
			return new UIAlertViewDialogV2(context, null, null, positiveText, positiveListener, negativeText, negativeListener, true);
		}
	}

	public UIAlertViewDialogV2(Context context, String title, String message,
			String positiveText, DialogInterface.OnClickListener positiveListener,
			String negativeText, DialogInterface.OnClickListener negativeListener, boolean atBottom)
	{
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		float dp = context.getResources().getDisplayMetrics().density;

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(10 * dp);
		root.setBackgroundDrawable(bg);
		int pad = (int) (16 * dp);

		if(title != null)
		{
			TextView titleView = text(context, title, 17, Color.BLACK);
			titleView.setTypeface(Typeface.DEFAULT_BOLD);
			titleView.setPadding(pad, pad, pad, message == null ? pad : 0);
			root.addView(titleView);
		}
		if(message != null)
		{
			TextView messageView = text(context, message, 15, 0xff333333);
			messageView.setPadding(pad, pad, pad, pad);
			root.addView(messageView);
		}

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(atBottom ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		if(atBottom)
		{
			addButton(buttons, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE, 0xff333333, atBottom);
			addButton(buttons, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE, 0xff999999, atBottom);
		}
		else
		{
			addButton(buttons, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE, 0xff999999, atBottom);
			addButton(buttons, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE, 0xff1e88e5, atBottom);
		}
		root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);

		Window window = getWindow();
		if(window != null)
		{
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setGravity(atBottom ? Gravity.BOTTOM : Gravity.CENTER);
			window.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * (atBottom ? 1f : 0.8f)), ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * Same as show(); the name the alert's callers use.
	 */
	public void showDialog()
	{
		show();
	}

	private static TextView text(Context context, String s, int sp, int color)
	{
		TextView view = new TextView(context);
		view.setText(s);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		view.setTextColor(color);
		view.setGravity(Gravity.CENTER);
		return view;
	}

	private void addButton(LinearLayout row, String label, final DialogInterface.OnClickListener listener, final int which, int color, boolean atBottom)
	{
		if(label == null)
		{
			return;
		}
		float dp = getContext().getResources().getDisplayMetrics().density;
		TextView button = text(getContext(), label, 16, color);
		button.setMinHeight((int) (48 * dp));
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(listener != null)
				{
					listener.onClick(UIAlertViewDialogV2.this, which);
				}
				dismiss();
			}
		});
		LinearLayout.LayoutParams lp = atBottom
				? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
				: new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		row.addView(button, lp);
	}
}
