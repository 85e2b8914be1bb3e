/*
 * Animation listener that shows page.panel when its animation starts and clears the animation when
 * it ends; page must be set beforehand.
 */
package cn.garmevio.pageShare;

import android.view.View;
import android.view.animation.Animation;

class LoginWeiXinPage$4 implements Animation.AnimationListener {
    LoginWeiXinPage page;

    @Override
    public void onAnimationStart(Animation animation) {
        page.panel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        page.panel.clearAnimation();
    }
}
