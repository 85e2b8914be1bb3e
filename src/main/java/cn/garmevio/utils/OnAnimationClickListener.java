/*
 * Gives a view a press-shrink and release-bounce scale animation, and delivers the click to
 * subclasses through onClick. All three animators share scaleUpdateListener, which writes each
 * animated value to both scale axes of targetView, so targetView must be set before any animator
 * starts. The release and bounce animators clear clickable when they start and set it back when
 * they end. Only the release animator calls onClick, at its end.
 */
package cn.garmevio.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * 适用于点击的回弹动画监听
 */

public abstract class OnAnimationClickListener implements View.OnTouchListener {

    protected View targetView;
    protected float pressedScale = 0.94f;
    protected int pressDuration = 300;
    protected int releaseDuration = 300;
    protected boolean clickable = true;
    protected boolean animating = false;

    public abstract void onClick(View v);

    protected ValueAnimator.AnimatorUpdateListener scaleUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float f = (float) animation.getAnimatedValue();
            targetView.setScaleX(f);
            targetView.setScaleY(f);
        }
    };
    /**
     * Field initializers run in order, so pressedScale is already 0.94 here. Changing it or the
     * durations after construction does not alter the animators already built.
     */
    protected ValueAnimator pressAnimator = ValueAnimator.ofFloat(1f, pressedScale);
    protected ValueAnimator releaseAnimator;
    protected ValueAnimator bounceAnimator;

    public OnAnimationClickListener() {
        pressAnimator.setDuration(releaseDuration);
        pressAnimator.addUpdateListener(scaleUpdateListener);
        releaseAnimator = ValueAnimator.ofFloat(pressedScale, 1f);
        releaseAnimator.setDuration(releaseDuration);
        releaseAnimator.addUpdateListener(scaleUpdateListener);
        releaseAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // The click fires only after the bounce back to scale 1 has finished.
                onClick(targetView);
                clickable = true;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                clickable = false;
            }
        });
        releaseAnimator.setInterpolator(new DecelerateInterpolator());
        bounceAnimator = ValueAnimator.ofFloat(pressedScale, 1f);
        bounceAnimator.setDuration(releaseDuration);
        bounceAnimator.addUpdateListener(scaleUpdateListener);
        bounceAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                clickable = false;

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                clickable = true;
            }
        });
    }
}
