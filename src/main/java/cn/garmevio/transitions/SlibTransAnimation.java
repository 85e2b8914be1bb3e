package cn.garmevio.transitions;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * The view animations the pages run, grouped by what they do (the pages name the same move
 * differently):
 * - pop in / out: the view grows from its centre (with an overshoot) or shrinks away;
 * - bottom in / out: the view slides up from below its place, or down out of it;
 * - fade in / out: the view fades in, or fades out while growing;
 * - spin: a loading icon turns until stopAnimation();
 * - shift: the view moves up by a fraction of its height, or back from there.
 * Durations and delays are ms. Each end position is kept after the animation (fill after); an
 * "in" animation makes the view VISIBLE first, as a GONE view never runs one. The caller's
 * listener (may be null) hides a view after an "out" animation where it needs to.
 */
public class SlibTransAnimation
{
	private static final float DEFAULT_TENSION = 1.2f;

	// ---- pop in: scale from 'from' to full size about the centre, after 'delay'

	public static void zoomIn(View view, long duration, long delay, float tension, float from, Animation.AnimationListener listener)
	{
		ScaleAnimation anim = new ScaleAnimation(from, 1f, from, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		run(view, anim, duration, delay, new OvershootInterpolator(tension), listener, true);
	}

	public static void slideIn(View view, long duration, long delay, float tension, float from, Animation.AnimationListener listener)
	{
		zoomIn(view, duration, delay, tension, from, listener);
	}

	public static void slideInDelayed(View view, long duration, long delay, Animation.AnimationListener listener)
	{
		zoomIn(view, duration, delay, DEFAULT_TENSION, 0f, listener);
	}

	public static void scaleInDelayed(View view, long duration, long delay, Animation.AnimationListener listener)
	{
		zoomIn(view, duration, delay, DEFAULT_TENSION, 0f, listener);
	}

	public static void popInDelayed(View view, long duration, long delay, Animation.AnimationListener listener)
	{
		zoomIn(view, duration, delay, DEFAULT_TENSION, 0f, listener);
	}

	public static void showDelayed(View view, long duration, long delay, Animation.AnimationListener listener)
	{
		zoomIn(view, duration, delay, DEFAULT_TENSION, 0f, listener);
	}

	public static void scaleIn(View view, long duration, Animation.AnimationListener listener)
	{
		zoomIn(view, duration, 0, DEFAULT_TENSION, 0f, listener);
	}

	public static void popIn(View view, long duration, Animation.AnimationListener listener)
	{
		zoomIn(view, duration, 0, DEFAULT_TENSION, 0f, listener);
	}

	// ---- pop out: shrink to nothing about the centre

	public static void zoomOut(View view, long duration, Animation.AnimationListener listener)
	{
		ScaleAnimation anim = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		run(view, anim, duration, 0, new AccelerateInterpolator(), listener, false);
	}

	public static void scaleOut(View view, long duration, Animation.AnimationListener listener)
	{
		zoomOut(view, duration, listener);
	}

	public static void popOut(View view, long duration, Animation.AnimationListener listener)
	{
		zoomOut(view, duration, listener);
	}

	public static void slideOut(View view, long duration, Animation.AnimationListener listener)
	{
		zoomOut(view, duration, listener);
	}

	// ---- bottom in: slide up from one own height below to its place

	public static void slideUp(View view, long duration, Animation.AnimationListener listener)
	{
		run(view, moveY(1f, 0f), duration, 0, new DecelerateInterpolator(), listener, true);
	}

	public static void slideUpIn(View view, long duration, Animation.AnimationListener listener)
	{
		slideUp(view, duration, listener);
	}

	public static void showFromBottom(View view, long duration, Animation.AnimationListener listener)
	{
		slideUp(view, duration, listener);
	}

	public static void slideInFromBottom(View view, long duration, Animation.AnimationListener listener)
	{
		slideUp(view, duration, listener);
	}

	public static void showAnimation(View view, long duration, Animation.AnimationListener listener)
	{
		slideUp(view, duration, listener);
	}

	public static void animateIn(View view, long duration, Animation.AnimationListener listener)
	{
		slideUp(view, duration, listener);
	}

	// ---- bottom out: slide down by its own height

	public static void slideDown(View view, long duration, Animation.AnimationListener listener)
	{
		run(view, moveY(0f, 1f), duration, 0, new AccelerateInterpolator(), listener, false);
	}

	public static void slideDownOut(View view, long duration, Animation.AnimationListener listener)
	{
		slideDown(view, duration, listener);
	}

	public static void hideToBottom(View view, long duration, Animation.AnimationListener listener)
	{
		slideDown(view, duration, listener);
	}

	public static void slideOutToBottom(View view, long duration, Animation.AnimationListener listener)
	{
		slideDown(view, duration, listener);
	}

	public static void hideAnimation(View view, long duration, Animation.AnimationListener listener)
	{
		slideDown(view, duration, listener);
	}

	public static void animateHide(View view, long duration, Animation.AnimationListener listener)
	{
		slideDown(view, duration, listener);
	}

	public static void animateOut(View view, long duration, Animation.AnimationListener listener)
	{
		slideDown(view, duration, listener);
	}

	// ---- fade in after 'delay'; fade out while growing to 'toScale'

	public static void showWithAnimation(View view, long duration, long delay, Animation.AnimationListener listener)
	{
		run(view, new AlphaAnimation(0f, 1f), duration, delay, null, listener, true);
	}

	public static void animateIn(View view, long duration, long delay, Animation.AnimationListener listener)
	{
		showWithAnimation(view, duration, delay, listener);
	}

	public static void hideWithAnimation(View view, long duration, long delay, float toScale, Animation.AnimationListener listener)
	{
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new AlphaAnimation(1f, 0f));
		set.addAnimation(new ScaleAnimation(1f, toScale, 1f, toScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		run(view, set, duration, delay, new AccelerateInterpolator(), listener, false);
	}

	public static void animateOut(View view, long duration, long delay, float toScale, Animation.AnimationListener listener)
	{
		hideWithAnimation(view, duration, delay, toScale, listener);
	}

	// ---- spin: one turn per 'duration', until stopAnimation

	public static void rotate(View view, long duration, Animation.AnimationListener listener)
	{
		if(view == null)
		{
			return;
		}
		RotateAnimation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(duration);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setInterpolator(new LinearInterpolator());
		anim.setAnimationListener(listener);
		view.startAnimation(anim);
	}

	public static void startLoading(View view, long duration, Animation.AnimationListener listener)
	{
		rotate(view, duration, listener);
	}

	public static void startRotation(View view, long duration, Animation.AnimationListener listener)
	{
		rotate(view, duration, listener);
	}

	public static void startLoadingAnimation(View view, long duration, Animation.AnimationListener listener)
	{
		rotate(view, duration, listener);
	}

	public static void stopAnimation(View view)
	{
		if(view != null)
		{
			view.clearAnimation();
		}
	}

	// ---- shift by 'ratio' of the view's own height (positive is up)

	/** Moves the view up by ratio of its height and keeps it there. */
	public static void shiftUp(View view, long duration, Animation.AnimationListener listener, float ratio)
	{
		run(view, moveY(0f, -ratio), duration, 0, new DecelerateInterpolator(), listener, false);
	}

	public static void moveUpBy(View view, long duration, Animation.AnimationListener listener, float ratio)
	{
		shiftUp(view, duration, listener, ratio);
	}

	public static void start(View view, long duration, Animation.AnimationListener listener, float ratio)
	{
		shiftUp(view, duration, listener, ratio);
	}

	public static void shiftBy(View view, long duration, Animation.AnimationListener listener, float ratio)
	{
		shiftUp(view, duration, listener, ratio);
	}

	/** Moves a view shifted up by ratio back down to its place. */
	public static void shiftBack(View view, long duration, Animation.AnimationListener listener, float ratio)
	{
		run(view, moveY(-ratio, 0f), duration, 0, new DecelerateInterpolator(), listener, false);
	}

	public static void translateY(View view, long duration, Animation.AnimationListener listener, float ratio)
	{
		shiftBack(view, duration, listener, ratio);
	}

	/**
	 * For content already scrolled up by ratio of the view's height: it is drawn from where it
	 * was and moves up into its new place.
	 */
	public static void translateUp(View view, long duration, Animation.AnimationListener listener, float ratio)
	{
		run(view, moveY(ratio, 0f), duration, 0, new DecelerateInterpolator(), listener, false);
	}

	// ---- shake sideways, e.g. to refuse

	public static void shake(View view, long duration, Animation.AnimationListener listener)
	{
		if(view == null)
		{
			return;
		}
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.05f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		anim.setDuration(duration);
		anim.setInterpolator(new CycleInterpolator(5));
		anim.setAnimationListener(listener);
		view.startAnimation(anim);
	}

	private static TranslateAnimation moveY(float fromRatio, float toRatio)
	{
		return new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, fromRatio, Animation.RELATIVE_TO_SELF, toRatio);
	}

	private static void run(View view, Animation anim, long duration, long delay, Interpolator interpolator, Animation.AnimationListener listener, boolean show)
	{
		if(view == null)
		{
			return;
		}
		anim.setDuration(duration);
		anim.setStartOffset(delay);
		if(interpolator != null)
		{
			anim.setInterpolator(interpolator);
		}
		anim.setFillAfter(true);
		anim.setAnimationListener(listener);
		if(show)
		{
			view.setVisibility(View.VISIBLE);
		}
		view.startAnimation(anim);
	}
}
