package cn.garmevio.pageSetting;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewAnimator;

/**
 * Holds the settings panels and slides between them: switchToNext brings a panel in from the
 * right, switchToPrevious brings one back from the left.
 */
public class CustomViewSwitcher extends ViewAnimator {

    private static final long DURATION = 300;

    public CustomViewSwitcher(Context context) {
        super(context);
    }

    public void setFirstView(View view) {
        removeAllViews();
        addView(view);
        setInAnimation(null);
        setOutAnimation(null);
        setDisplayedChild(0);
    }

    public void switchToNext(View view) {
        show(view, 1);
    }

    public void switchToPrevious(View view) {
        show(view, -1);
    }

    private void show(View view, int direction) {
        if (view == null || view == getCurrentView()) {
            return;
        }
        if (indexOfChild(view) < 0) {
            addView(view);
        }
        setInAnimation(slide(direction, 0));
        setOutAnimation(slide(0, -direction));
        setDisplayedChild(indexOfChild(view));
    }

    private static Animation slide(float fromX, float toX) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
        animation.setDuration(DURATION);
        return animation;
    }
}
