/*
 * A dialog page whose panel drops in from above and fades in when show runs, then slides down and
 * fades out when hide runs. Back presses reach handleBack, which starts hide unless an animation
 * is running or the panel is already closed. The animating and closed flags keep a second back
 * press from starting hide again. When hide finishes, the panel is gone and the listener gets onOk
 * or onCancel, depending on okPressed set by the button listener. Back is then pressed once more,
 * and because closed is now true, handleBack returns false.
 */
package cn.garmevio.pageDialog;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.ui.ImageButton;

public class TipCancelOkPage extends RelativeLayout implements IPage{
    protected TipCancelOkPage()
    {
        super(null);
    }


    public interface Listener {
        public void onOk();
        public void onCancel();
    }
    private RelativeLayout panel;
    /**
     * These fields are package-private so the click listener can compare the clicked view against
     * them by identity.
     */
    ImageButton okButton;
    ImageButton cancelButton;
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }
    /**
     * Set for the whole length of the hide animation; while it is set, handleBack consumes back
     * presses without doing anything.
     */
    boolean animating;
    /**
     * Becomes true only when the hide animation ends, and hide resets it to false when it starts.
     */
    boolean closed;
    /**
     * Written by the click listener and read when hide ends to pick the callback. It starts false,
     * so a back press with no button pressed reports cancel.
     */
    boolean okPressed;

    final void show() {
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(300);


        // The start offset is minus (top + height), which puts the panel's bottom edge at the
        // parent's top: for top 100 and height 400 the panel starts 500 px up, so its bottom sits
        // at 0.
        TranslateAnimation trans = new TranslateAnimation(0, 0, -panel.getTop() - panel.getHeight(), 0);
        trans.setDuration(300);
        trans.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The panel becomes visible only once the drop-in starts, so it does not flash at
                // its final place first.
                panel.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                panel.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // AnimationSet(false) lets each child keep its own interpolator; fillAfter holds the end
        // state until onAnimationEnd clears it.
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(alpha);
        set.addAnimation(trans);
        set.setFillAfter(true);
        panel.startAnimation(set);
    }

    private void hide() {
        animating = true;
        closed = false;

        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        alpha.setDuration(200);

        // Slides down by top + height: for top 100 and height 400, the panel moves 500 px lower
        // while it fades out.
        TranslateAnimation trans = new TranslateAnimation(0, 0, 0, panel.getTop() + panel.getHeight());
        trans.setDuration(200);
        trans.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The panel is hidden first, so clearing the fill-after transform cannot show it
                // back at its resting place.
                panel.setVisibility(GONE);
                panel.clearAnimation();

                animating = false;
                closed = true;

                if(listener != null)
                {
                    if(okPressed) {
                        listener.onOk();
                    } else {
                        listener.onCancel();

                    }

                }

                // By now closed is true, so this back press reaches handleBack, which returns
                // false instead of starting hide again.
                MainActivity.instance.onBackPressed();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        AnimationSet set = new AnimationSet(false);
        set.addAnimation(alpha);
        set.addAnimation(trans);
        set.setFillAfter(true);
        panel.startAnimation(set);

    }

    /**
     * Three cases: while animating, the press is consumed and ignored; while open, it starts hide
     * and is consumed; once closed, it returns false so the press is not consumed.
     */
    @Override public boolean handleBack() {
        if (!animating) {
            if(!closed) {
                hide();
                return true;
            }
            else
            {
                return false;
            }
        }
        return true;
    }

    /**
     * None of the activity lifecycle, result or key hooks act here; each returns false, so none of
     * them consumes the event.
     */
    @Override
    public boolean onActivityStopped() {
        return false;
    }

    @Override
    public boolean onActivityPaused() {
        return false;
    }

    @Override
    public boolean onActivityDestroyed() {
        return false;
    }

    @Override
    public boolean onActivityStarted() {
        return false;
    }

    @Override
    public void onRestore() {

    }

    @Override
    public boolean onActivityResumed() {
        return false;
    }

    @Override
    public void onClose() {

    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        return false;

    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
}
