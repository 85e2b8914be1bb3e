/*
 * Shows a rounded translucent bubble holding a title, a "+" and a value as the content of a
 * CustomToast at the top centre of the screen. The constructor builds the views and the toast, and
 * setTexts fills in the title and value. showToast shows the toast and starts the entrance
 * animation: the bubble drops and straightens, then the "+" and the value fade and slide in one
 * after the other.
 */
package cn.garmevio.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.utils.DrawableUtils;
import cn.garmevio.utils.Utils;

public class CustomerPointToast extends LinearLayout
{
	private TextView titleView;
	private TextView plusView;
	private TextView valueView;
	private LinearLayout bubble;
	public CustomerPointToast(Context context)
	{
		super(context);
		initViews();
	}
	private void initViews()
	{
		RelativeLayout.LayoutParams lp1;
		LinearLayout.LayoutParams lp2;
		
		// A screen-wide area 350 units tall gives the bubble room to animate in from above. The
		// bubble itself sits 186 units down, centred horizontally.
		lp1 = new RelativeLayout.LayoutParams(Utils.getScreenW(), Utils.getRealPixel(350));
		RelativeLayout rl  = new RelativeLayout(getContext());
		addView(rl ,lp1);
		
		lp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp1.topMargin = Utils.getRealPixel(186);
		bubble = new LinearLayout(getContext());
		bubble.setBackgroundDrawable(DrawableUtils.createFullRoundDrawable(0x9e000000, Utils.getRealPixel(45)));
		bubble.setPadding(Utils.getRealPixel(20), Utils.getRealPixel(15), Utils.getRealPixel(20), Utils.getRealPixel(15));
		rl.addView(bubble, lp1);
		
		lp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleView = new TextView(getContext());
		titleView.setTextColor(0xffffffff);
		titleView.setTextSize(14);
		bubble.addView(titleView, lp2);
		
		lp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp2.leftMargin = Utils.getRealPixel(8);
		plusView = new TextView(getContext());
		plusView.setTextColor(0xffffffff);
		plusView.setTextSize(16);
		plusView.setText("+");
		bubble.addView(plusView, lp2);
		
		lp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		valueView = new TextView(getContext());
		valueView.setTextColor(0xffffffff);
		valueView.setTextSize(16);
		bubble.addView(valueView, lp2);
		
		createToast();
	}
	public void setTexts(String title, String value)
	{
		titleView.setText(title);
		valueView.setText(value);
	}
	private AnimationSet createBubbleAnimation()
	{
		TranslateAnimation ta;
		AlphaAnimation aa;
		AnimationSet as;
		
		as = new AnimationSet(true);
		aa = new AlphaAnimation(0.5f, 1.0f);
		aa.setFillAfter(true);
		aa.setDuration(300);
		as.addAnimation(aa);
		// Starts one own height above its place and slides down, while the alpha rises from half
		// to full over 300 ms.
		ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
		ta.setFillAfter(true);
		ta.setStartOffset(100);
		ta.setDuration(200);
		as.addAnimation(ta);
		
		return as;
	}
	public void playAnimation(int animDuration)
	{
		TranslateAnimation ta;
		RotateAnimation ra;
		AnimationSet as;
		
		as = new AnimationSet(true);
		// The bubble starts 1.5 of its own height above its place and drops in. At the same time
		// it rotates from -10 degrees to 0 about the vertical middle of its left edge.
		ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1.5f, Animation.RELATIVE_TO_SELF, 0);
		ta.setDuration(animDuration);
		as.addAnimation(ta);
		ra = new RotateAnimation(-10f, 0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(animDuration);
		as.setFillAfter(true);
		as.addAnimation(ra);
		bubble.startAnimation(as);
		
		as = createBubbleAnimation();
		if(as != null)
		{
			// Offsets count from this call. With animDuration 800 the bubble moves during 0–800
			// ms, the "+" starts at 900 ms and the value at 1200 ms.
			as.setStartOffset(animDuration + 100);
			plusView.startAnimation(as);
		}
		as = createBubbleAnimation();
		if(as != null)
		{
			as.setStartOffset(animDuration + 400);
			valueView.startAnimation(as);
		}
	}
	
	private CustomToast toast;
	private void createToast()
	{
		toast = new CustomToast(getContext());
        toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
        // The whole layout becomes the toast's view. 3000 is not a platform constant, so
        // CustomToast keeps the toast up for 3000 ms by re-showing it on its timer.
        toast.setView(this);
        toast.setDuration(3000);
	}
	/**
	 * Before setTexts both text views are empty except the "+". The animation starts together with
	 * show, so it plays as the toast appears.
	 */
	public void showToast()
	{
		if(toast != null)
		{
			toast.show();
			playAnimation(800);
		}
	}
}
