/*
 * Draws a vertical index of a star followed by A to Z, each letter in its own equal-height row,
 * and reports which letter a finger is over. dispatchTouchEvent turns the touch y into a row and
 * stores it in selectedIndex. It then tells the listener and redraws, and onDraw paints that row
 * blue. While the view is touched it shows a translucent rounded background, and ACTION_UP clears
 * both the background and the selection.
 */
package cn.garmevio.myShare.ChooseCountryAreaCode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.utils.Utils;

public class SideBar extends View
{
	/**
	 * The array order is the row order, and its length of 27 divides the height in both onDraw and
	 * dispatchTouchEvent.
	 */
	public static String[] letters = new String[]
	{"★", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

	private int selectedIndex = -1;
	private OnTouchingLetterChangedListener listener;
	private Paint paint = new Paint();
	private Drawable roundBackground;

	public SideBar(Context context)
	{
		super(context);
		// Integer.MAX_VALUE is 0x7FFFFFFF, which is white at about half opacity.
		roundBackground = createRoundRectDrawable(30, Integer.MAX_VALUE);
	}

	public SideBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		roundBackground = createRoundRectDrawable(30, Integer.MAX_VALUE);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		roundBackground = createRoundRectDrawable(30, Integer.MAX_VALUE);
	}

	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		int height = getHeight();
		int width = getWidth();
		// The reserved strip stays empty at the bottom. For example, height 560 with 20 reserved
		// gives 540 / 27 = 20 px per row, and integer division drops any remainder.
		int singleHeight = (height -Utils.toScreenPixel(20)) / letters.length;
		for (int i = 0; i < letters.length; i++)
		{
			paint.setColor(0xb3000000);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(15.5f);

			if (i == selectedIndex)
			{
				paint.setColor(Color.parseColor("#3399ff"));
				paint.setFakeBoldText(true);
			}
			
			float xc = width / 2 - paint.measureText(letters[i]) / 2;
			// The baseline sits on the bottom edge of row i, at (i + 1) * singleHeight.
			float yc = singleHeight * i + singleHeight;
			canvas.drawText(letters[i], xc, yc, paint);
			// The reset drops the blue and fake bold so the next letter starts plain.
			paint.reset();
		}
	}

	public boolean dispatchTouchEvent(MotionEvent event)
	{
		final int action = event.getAction();
		final float y = event.getY();
		final int oldId = selectedIndex;
		final OnTouchingLetterChangedListener listener = this.listener;
		final int singleHeight = (getHeight() - Utils.toScreenPixel(20)) / letters.length;
		// This uses the same row formula as onDraw, so the index matches the drawn letter. For
		// example, y = 45 with 20 px rows gives c = 2, which is "B".
		final int c = (int) (y / singleHeight);

		switch (action)
		{
			// Only ACTION_UP clears the selection; every other action falls to default.
			case MotionEvent.ACTION_UP:
				setBackgroundDrawable(new ColorDrawable(0));
				selectedIndex = -1;
				invalidate();
				break;
			default:
				setBackgroundColor(Integer.MAX_VALUE);
				setBackgroundDrawable(roundBackground);
				// The listener fires only when the row changes. Rows outside 0 to 26, such as the
				// reserved bottom strip, keep the old selection.
				if (oldId != c)
				{
					if (c >= 0 && c < letters.length)
					{
						if (listener != null)
						{
							listener.onTouchingLetterChanged(letters[c]);
						}
						selectedIndex = c;
						invalidate();
					}
				}
				break;

		}
		return true;
	}

	private Drawable createRoundRectDrawable(float radius, int color)
	{
		float[] outerRadius = new float[]
		{radius, radius, radius, radius, radius, radius, radius, radius};
		// All eight corner radii are equal and there is no inner hole, so this is a solid rounded
		// rectangle.
		ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(outerRadius, null, null));
		drawable.getPaint().setColor(color);
		drawable.getPaint().setStyle(Paint.Style.FILL);

		return drawable;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener m)
	{
		listener = m;
	}

	public interface OnTouchingLetterChangedListener
	{
		public void onTouchingLetterChanged(String s);
	}

}
