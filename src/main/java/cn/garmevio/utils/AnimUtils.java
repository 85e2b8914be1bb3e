/*
 * Slides a view by an x and y offset, treating each offset in [-1, 1] as a fraction of the view's
 * own size and any other value as pixels. With applyLayout, the end listener clears the animation
 * and moves the layout bounds to the end spot; otherwise fill-after keeps the view drawn there.
 * The callback, if any, runs last.
 */
package cn.garmevio.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimUtils
{
	public static interface AnimEndCallBack
	{
		public void onAnimEnd(Animation animation);	
	}

	public static void translateView(final View view, final float offsetX, final float offsetY, long duration, final boolean applyLayout, final AnimEndCallBack callBack)
	{
		// Example: 0.5 means half the width, 2 means two pixels, and 1 means a whole width.
		int typeX = (offsetX <= 1 && offsetX >= -1) ? Animation.RELATIVE_TO_SELF : Animation.ABSOLUTE;
		int typeY = (offsetY <= 1 && offsetY >= -1) ? Animation.RELATIVE_TO_SELF : Animation.ABSOLUTE;
		TranslateAnimation animation = new TranslateAnimation(typeX, 0, typeX, offsetX, typeY, 0, typeY, offsetY);
		animation.setDuration(duration);
		animation.setFillAfter(!applyLayout);
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				if(applyLayout)
				{
					view.clearAnimation();
					int left = view.getLeft();
					int top = view.getTop();
					// offsets within [-1, 1] are fractions of the view size, otherwise pixels
					if(offsetX <= 1 && offsetX >= -1)
					{
						// The sum is truncated to int, so left 0, width 201 and offset 0.5 give
						// 100.
						left += view.getWidth() * offsetX;
					}
					else
					{
						left += offsetX;
					}

					if(offsetY <= 1 && offsetY >= -1)
					{
						top += view.getHeight() * offsetY;
					}
					else
					{
						top += offsetY;
					}

					view.layout(left, top, left + view.getWidth(), top + view.getHeight());
				}
				if(callBack != null)
				{
					callBack.onAnimEnd(animation);
				}
			}

		});
		view.startAnimation(animation);
	}
}
