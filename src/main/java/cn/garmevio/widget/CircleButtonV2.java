package cn.garmevio.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * Round colour button with a normal and a checked image. A tap calls OnCkickInterface with the
 * button and whether it is checked; the listener decides what becomes checked.
 */
public class CircleButtonV2 extends ImageView
{
	public interface OnCkickInterface
	{
		void onClick(View view, boolean isCheck);
	}

	private final int normalRes;
	private final int checkedRes;
	private boolean checked = false;
	private OnCkickInterface clickInterface;

	public CircleButtonV2(Context context, int normalRes, int checkedRes)
	{
		super(context);
		this.normalRes = normalRes;
		this.checkedRes = checkedRes;
		setScaleType(ScaleType.CENTER_INSIDE);
		setImageResource(normalRes);
		setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(clickInterface != null)
				{
					clickInterface.onClick(CircleButtonV2.this, checked);
				}
			}
		});
	}

	public void setOnclickInterface(OnCkickInterface clickInterface)
	{
		this.clickInterface = clickInterface;
	}

	public void setCheck(boolean check)
	{
		checked = check;
		setImageResource(check ? checkedRes : normalRes);
	}

	public boolean isChecked()
	{
		return checked;
	}

	public boolean isCheck()
	{
		return checked;
	}

	/**
	 * Shows the given image now, without changing the checked state.
	 */
	public void setRes(int res)
	{
		setImageResource(res);
	}
}
