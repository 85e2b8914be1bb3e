package cn.garmevio.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's rounded image view: the served library's view under the name its callers use.
 */
public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView
{
	public RoundedImageView(Context context)
	{
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
