/*
 * Forwards Android animation start and end events to the AnimatorListener in its listener field,
 * which must be set before the animation starts; repeat events are ignored.
 */
package cn.garmevio.framework;

import android.view.animation.Animation;

final class Framework$1
		implements Animation.AnimationListener
{
	AnimatorHolder.AnimatorListener listener;

	@Override
	public void onAnimationStart(Animation animation)
	{
		this.listener.onStart();
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		this.listener.onEnd();
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{}
}
