package cn.garmevio.widget;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

/**
 * Frame around a check box drawn with two images, one unchecked and one checked. The check box is
 * its only child; checking, its listener and clickability are handed to it.
 */
public class CheckBoxV1 extends FrameLayout
{
	private final CheckBox checkBox;

	public CheckBoxV1(Context context)
	{
		super(context);
		checkBox = new CheckBox(context);
		checkBox.setBackgroundDrawable(null);
		addView(checkBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
	}

	public void setImages(int uncheckedRes, int checkedRes)
	{
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[]{android.R.attr.state_checked}, getResources().getDrawable(checkedRes));
		states.addState(new int[]{}, getResources().getDrawable(uncheckedRes));
		checkBox.setButtonDrawable(states);
	}

	public CompoundButton getCompoundButton()
	{
		return checkBox;
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener)
	{
		checkBox.setOnCheckedChangeListener(listener);
	}

	public void setChecked(boolean checked)
	{
		checkBox.setChecked(checked);
	}

	@Override
	public void setClickable(boolean clickable)
	{
		super.setClickable(clickable);
		if(checkBox != null)
		{
			checkBox.setClickable(clickable);
		}
	}
}
