/*
 * Text view whose height follows its width. When a positive ratio is set, measuring ignores the
 * height spec and makes the height equal to the width times the ratio. A ratio of zero or below,
 * including the initial 0.0, keeps normal TextView measuring.
 */
package cn.garmevio.widget.stagger.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class DynamicHeightTextView extends TextView
{
	private double m_heightRatio;

	public DynamicHeightTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public DynamicHeightTextView(Context context)
	{
		super(context);
	}

	public void setHeightRatio(double ratio)
	{
		// An unchanged ratio skips the relayout; a new value calls requestLayout so that onMeasure
		// applies it.
		if (ratio != m_heightRatio)
		{
			m_heightRatio = ratio;
			requestLayout();
		}
	}

	public double getHeightRatio()
	{
		return m_heightRatio;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{

		if (m_heightRatio > 0.0)
		{
			// set the text views size according to the height ratio
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// The cast truncates toward zero, e.g. width 200 with ratio 0.75 gives 150, and with
			// ratio 0.333 gives 66.
			int height = (int) (width * m_heightRatio);
			setMeasuredDimension(width, height);
		}
		else
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
