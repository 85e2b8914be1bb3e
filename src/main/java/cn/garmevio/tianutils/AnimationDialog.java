/*
 * Shows a frame animation in a transparent full-screen dialog that the user cannot cancel, with
 * one AnimationView filling it. show() starts playback and dismiss() stops it. When the last frame
 * ends, the dialog dismisses itself and then forwards onFinish.
 */
package cn.garmevio.tianutils;

import android.app.Activity;
import android.widget.FrameLayout;

import cn.garmevio.pocolibs.R;

import java.util.ArrayList;

public class AnimationDialog extends FullScreenDlg
{
	/**
	 * Subclasses the view's frame type so callers can build frame lists through the dialog class
	 * alone.
	 */
	public static class AnimFrameData extends AnimationView.AnimFrameData
	{
        public AnimFrameData() {
            super();
        }

        public AnimFrameData(Object src, long duration, boolean tap) {
            super(src, duration, tap);
        }
	}
	
	public interface Callback extends AnimationView.Callback {
	}
	
	protected AnimationView animationView;
	protected Callback callback;

	public AnimationDialog(Activity context, Callback callback)
	{
		super(context, R.style.MyTheme_Dialog_Transparent_Fullscreen);
		this.callback = callback;
		setCancelable(false);
		ShareData.init(context);
		
		animationView = new AnimationView(context);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		addView(animationView, lp);
	}
	
	public void playFrames(ArrayList<AnimFrameData> frames)
	{
		// The wrapper dismisses before calling the caller's onFinish, so the view is already
		// stopped when onFinish runs.
		animationView.setFrames(frames, new AnimationView.Callback() {
			@Override public void onNext() {
				if (callback != null) callback.onNext();
			}
			@Override public void onFinish() {
				dismiss();
				if (callback != null) callback.onFinish();
			}
		});
	}

    public void setGravity(int mode) {
        if (animationView != null) animationView.setGravity(mode);
    }

	// Dialog event ----------------------------------------------------------------
	
	@Override public void show()
	{
		super.show();
		startAnimation();
	}

	protected void startAnimation()
	{
		if (animationView != null)
		{
			animationView.start();
		}
	}

	@Override public void dismiss()
	{
		// Stopping first recycles the current bitmap and ends the decoder thread before the window
		// goes away.
		stopAnimation();
		super.dismiss();
	}

	protected void stopAnimation()
	{
		if (animationView != null)
		{
			animationView.stop();
		}
	}
	
}
