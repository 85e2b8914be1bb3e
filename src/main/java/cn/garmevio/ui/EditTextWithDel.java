package cn.garmevio.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Single-line input with a delete icon at its right end that clears the text. The icon shows while
 * the field has focus and holds text. Optional limits: a maximum length, counted with each non-ASCII
 * character as two, and a ban on spaces; a rejected input is reported to OnCustomLimitListener
 * (1: space, 2: too long).
 */
public class EditTextWithDel extends EditText
{
	public interface OnCustomLimitListener
	{
		void onCustomLimit(int type, String content);
	}

	public static final int LIMIT_BLANK = 1;
	public static final int LIMIT_LENGTH = 2;

	protected Drawable rightIcon;
	private int maxLength = -1;
	private boolean allowBlank = true;
	private OnCustomLimitListener limitListener;

	/**
	 * @param textColor the text colour
	 * @param iconRes the delete icon, or -1 for none
	 */
	public EditTextWithDel(Context context, int textColor, int iconRes)
	{
		super(context);
		setSingleLine(true);
		setBackgroundDrawable(null);
		setTextColor(textColor);
		if(iconRes != -1 && iconRes != 0)
		{
			rightIcon = getResources().getDrawable(iconRes);
			rightIcon.setBounds(0, 0, rightIcon.getIntrinsicWidth(), rightIcon.getIntrinsicHeight());
		}
		setFilters(new InputFilter[]{limitFilter});
		addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				if(hasFocus())
				{
					showDeleteIcon();
				}
			}
		});
	}

	public void setOnCustomLimitListener(OnCustomLimitListener listener)
	{
		limitListener = listener;
	}

	public void setCursorDrawable(int res)
	{
		setTextCursorDrawable(res);
	}

	public void setMaxLengthLimit(int maxLength)
	{
		this.maxLength = maxLength;
	}

	public void setAllowBlank(boolean allowBlank)
	{
		this.allowBlank = allowBlank;
	}

	/**
	 * Shows the delete icon when there is text, else hides it.
	 */
	public void showDeleteIcon()
	{
		setCompoundDrawables(null, null, length() > 0 ? rightIcon : null, null);
	}

	public void showDelIcon()
	{
		showDeleteIcon();
	}

	public void showDelete()
	{
		showDeleteIcon();
	}

	protected void onRightIconClick()
	{
		setText("");
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
	{
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if(focused)
		{
			showDeleteIcon();
		}
		else if(getCompoundDrawables()[2] == rightIcon)
		{
			setCompoundDrawables(null, null, null, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		Drawable shown = getCompoundDrawables()[2];
		if(shown != null && event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() >= getWidth() - getPaddingRight() - shown.getBounds().width())
		{
			onRightIconClick();
			return true;
		}
		return super.onTouchEvent(event);
	}

	private static int measure(CharSequence s)
	{
		int n = 0;
		for(int i = 0; i < s.length(); i++)
		{
			n += s.charAt(i) < 0x80 ? 1 : 2;
		}
		return n;
	}

	private final InputFilter limitFilter = new InputFilter()
	{
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
		{
			CharSequence in = source.subSequence(start, end);
			if(!allowBlank && in.toString().contains(" "))
			{
				report(LIMIT_BLANK, in.toString());
				in = in.toString().replace(" ", "");
			}
			if(maxLength > 0)
			{
				int kept = measure(dest) - measure(dest.subSequence(dstart, dend));
				int room = maxLength - kept;
				if(measure(in) > room)
				{
					report(LIMIT_LENGTH, in.toString());
					StringBuilder fit = new StringBuilder();
					for(int i = 0; i < in.length(); )
					{
						int next = i + Character.charCount(Character.codePointAt(in, i));
						if(measure(fit) + measure(in.subSequence(i, next)) > room)
						{
							break;
						}
						fit.append(in, i, next);
						i = next;
					}
					return fit.toString();
				}
			}
			return in.length() == end - start ? null : in;
		}
	};

	private void report(int type, String content)
	{
		if(limitListener != null)
		{
			limitListener.onCustomLimit(type, content);
		}
	}
}
