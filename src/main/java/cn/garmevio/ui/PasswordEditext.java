package cn.garmevio.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextWatcher;

/**
 * Password input whose right icon switches between hidden and shown text. Length limits and their
 * reports work as in EditTextWithDel.
 */
public class PasswordEditext extends EditTextWithDel
{
	private Drawable showIcon;
	private Drawable hideIcon;
	private boolean visible = false;

	/**
	 * @param showRes icon shown while the text is visible
	 * @param hideRes icon shown while the text is hidden
	 */
	public PasswordEditext(Context context, int showRes, int hideRes)
	{
		super(context, 0xffffffff, -1);
		showIcon = bounded(getResources().getDrawable(showRes));
		hideIcon = bounded(getResources().getDrawable(hideRes));
		applyVisibility();
	}

	private static Drawable bounded(Drawable d)
	{
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		return d;
	}

	/**
	 * A null watcher (the register page passes one) is not added: the text view would call it on
	 * the first key.
	 */
	@Override
	public void addTextChangedListener(TextWatcher watcher)
	{
		if(watcher != null)
		{
			super.addTextChangedListener(watcher);
		}
	}

	@Override
	public void showDeleteIcon()
	{
		setCompoundDrawables(null, null, visible ? showIcon : hideIcon, null);
	}

	@Override
	protected void onRightIconClick()
	{
		visible = !visible;
		applyVisibility();
	}

	private void applyVisibility()
	{
		int cursor = getSelectionEnd();
		setInputType(InputType.TYPE_CLASS_TEXT | (visible ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
		setSelection(Math.max(cursor, 0));
		showDeleteIcon();
	}
}
