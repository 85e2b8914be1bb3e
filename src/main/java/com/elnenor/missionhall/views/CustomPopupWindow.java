/*
 * Fades an activity window's alpha between two values over 200 ms. On each animation frame it
 * writes the current value into the window attributes and applies them again.
 */
package com.elnenor.missionhall.views;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.WindowManager;

@Deprecated
public class CustomPopupWindow
{
	static void animateWindowAlpha(final float fromAlpha,final float toAlpha,final Activity activity)
	{
		// The same attributes object is changed and reapplied on every frame, so the window sees
		// each intermediate alpha.
		final WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(fromAlpha, toAlpha);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				attributes.alpha = (float) animation.getAnimatedValue();
				activity.getWindow().setAttributes(attributes);
			}
		});
		valueAnimator.setDuration(200);
		valueAnimator.start();
	}
}
