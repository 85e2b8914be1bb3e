package cn.garmevio.utils;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * The spinning loading icon.
 */
public class AnimationUtils
{
	/** Turns the image once per duration ms around its centre; repeatCount -1 turns it until cleared. */
	public static void startLoadingAnimation(ImageView view, long duration, int repeatCount)
	{
		if(view == null)
		{
			return;
		}
		RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(duration);
		rotate.setInterpolator(new LinearInterpolator());
		rotate.setRepeatCount(repeatCount < 0 ? Animation.INFINITE : repeatCount);
		view.startAnimation(rotate);
	}
}
