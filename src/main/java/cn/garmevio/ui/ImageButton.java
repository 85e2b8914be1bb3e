package cn.garmevio.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image button that shows one image normally and another while pressed.
 */
public class ImageButton extends ImageView
{
	public ImageButton(Context context)
	{
		super(context);
	}

	public ImageButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ImageButton(Context context, int normalRes, int pressedRes)
	{
		super(context);
		setButtonImage(normalRes, pressedRes);
	}

	public void setButtonImage(int normalRes, int pressedRes)
	{
		Drawable normal = normalRes != 0 ? getResources().getDrawable(normalRes) : null;
		Drawable pressed = pressedRes != 0 ? getResources().getDrawable(pressedRes) : null;
		setStateImages(normal, pressed);
	}

	public void setButtonImages(int normalRes, int pressedRes)
	{
		setButtonImage(normalRes, pressedRes);
	}

	public void setImages(int normalRes, int pressedRes)
	{
		setButtonImage(normalRes, pressedRes);
	}

	/**
	 * Null for both clears the image.
	 */
	public void setButtonBitmaps(Bitmap normal, Bitmap pressed)
	{
		setStateImages(normal != null ? new BitmapDrawable(getResources(), normal) : null,
				pressed != null ? new BitmapDrawable(getResources(), pressed) : null);
	}

	public void setMyScaleType(ScaleType scaleType)
	{
		setScaleType(scaleType);
	}

	private void setStateImages(Drawable normal, Drawable pressed)
	{
		if(normal == null && pressed == null)
		{
			setImageDrawable(null);
			return;
		}
		StateListDrawable states = new StateListDrawable();
		if(pressed != null)
		{
			states.addState(new int[]{android.R.attr.state_pressed}, pressed);
		}
		states.addState(new int[]{}, normal != null ? normal : pressed);
		setImageDrawable(states);
	}
}
