/*
 * Builds a full-screen page with a centred box holding a message and one or two image buttons,
 * slides the box in from above, and closes it through the activity's back handling. A button click
 * records which side was pressed and calls MainActivity.instance.onBackPressed(), and handleBack
 * then runs the exit path. Below API 16 that path closes at once; otherwise it first plays a 150
 * ms slide-down fade. Both exit paths end with the same steps: hide the box, call onBackPressed
 * once more, free the background bitmap and report onLeftClick or onRightClick to the listener.
 * The click handler, the exit animation and handleBack share the animating and dismissed flags,
 * which decide whether a back press is consumed.
 */
package cn.garmevio.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.Utils;

public class CustomDialog extends RelativeLayout implements IPage
{
	/**
	 * Size of the box in design units, scaled by Utils.getRealPixel. The message area takes 309 of
	 * the 404 units of height and the button row takes 94.
	 */
	private int dialogWidth = Utils.getRealPixel(520);
	private int dialogHeight = Utils.getRealPixel(404);

	/**
	 * Reused for every child added in initViews, with a new instance created before each addView,
	 * so no two views share one params object.
	 */
	private RelativeLayout.LayoutParams layoutParams = null;

	private Context context;

	private RelativeLayout container = null;
	private ImageButton leftButton = null;
	private ImageButton rightButton = null;

	private String message;
	private String leftText;
	private String rightText;

	// 点击左边按钮还是右边按钮
	private boolean leftClicked = true;

	/**
	 * Both buttons share this handler. Because leftClicked starts as true, a dialog closed by the
	 * Back key rather than by a button reports onLeftClick.
	 */
	private OnClickListener clickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The click does not close the dialog directly: it records the side and hands the
			// close to the activity's back handling, so clicks and the Back key share one exit
			// path.
			if(v == leftButton)
			{
				leftClicked = true;
				animating = false;
				MainActivity.instance.onBackPressed();
			}
			else if(v == rightButton)
			{
				leftClicked = false;
				animating = false;
				MainActivity.instance.onBackPressed();
			}
		}
	};

	// 是否正在执行动画
	private boolean animating = false;
	// 是否已隐藏
	private boolean dismissed = false;

	/**
	 * A null background falls back to R.drawable.puzzle_bg, and a null leftText gives a single
	 * full-width right button. On API above 16 the bitmap is recycled when the dialog closes, so
	 * the caller must not draw it afterwards.
	 */
	public CustomDialog(Context context, Bitmap background, String message, String leftText, String rightText, Listener listener)
	{
		super(context);

		this.context = context;

		this.background = background;
		this.message = message;
		this.leftText = leftText;
		this.rightText = rightText;

		this.listener = listener;

		initViews();

		// This first call runs before layout, when getTop() and getHeight() are still 0, so the
		// slide has no distance. The call registered in initViews restarts the animation once layout
		// values can be read.
		showAnimation();
	}

	/**
	 * Same as the other constructor but with no listener; setListener can supply one any time
	 * before the dialog closes.
	 */
	public CustomDialog(Context context, Bitmap background, String message, String leftText, String rightText)
	{
		super(context);

		this.context = context;

		this.background = background;
		this.message = message;
		this.leftText = leftText;
		this.rightText = rightText;

		initViews();

		showAnimation();
	}

	private Bitmap background;
	private Listener listener;

	public void setListener(Listener listener)
	{
		this.listener = listener;
	}

	/**
	 * Builds the tree: this view carries the background and holds the container. The container
	 * holds the message TextView (id 7) and a LinearLayout button row placed below it. The row
	 * holds one RelativeLayout cell per button, and each cell stacks an ImageButton and a
	 * same-sized label.
	 */
	private void initViews()
	{
		// 设置背景图片
		if(background != null)
		{
			Drawable bd = Utils.bitmapToDrawable(background);
			// If the conversion yields null the view is left with no background, unlike a null
			// bitmap, which uses the resource.
			if(bd != null)
			{
				setBackgroundDrawable(bd);
			}
		}
		else
		{
			setBackgroundResource(R.drawable.puzzle_bg);
		}

		layoutParams = new RelativeLayout.LayoutParams(dialogWidth, dialogHeight);

		container = new RelativeLayout(context);
		// Hidden until the slide-in starts; onAnimationStart in showAnimation makes it visible.
		container.setVisibility(INVISIBLE);
		layoutParams.addRule(CENTER_HORIZONTAL);
		// Centres the box vertically and then raises it by getRealPixel(56); CENTER_HORIZONTAL
		// handles the horizontal centring.
		layoutParams.topMargin = Utils.getScreenH() / 2 - dialogHeight / 2 - Utils.getRealPixel(56);
		addView(container, layoutParams);

		// 创建提示信息文本
		layoutParams = new RelativeLayout.LayoutParams(dialogWidth, Utils.getRealPixel(309));
		TextView messageView = new TextView(context);
		messageView.setPadding(Utils.getRealPixel(30), 0, Utils.getRealPixel(30), 0);
		// This id is what the button row's RelativeLayout.BELOW rule refers to.
		messageView.setId(7);
		messageView.setText(message);
		messageView.setTextSize(14);
		messageView.setLineSpacing(16, 1);
		messageView.setGravity(Gravity.CENTER);
		messageView.setTextColor(0xffffffff);
		messageView.setBackgroundResource(R.drawable.choosepreviewsharealertviewtextbg);
		container.addView(messageView, layoutParams);

		// 容纳确定取消两个按钮的容器
		layoutParams = new RelativeLayout.LayoutParams(dialogWidth, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.BELOW, 7);
		layoutParams.addRule(CENTER_HORIZONTAL);
		LinearLayout buttonContainer = new LinearLayout(context);
		container.addView(buttonContainer, layoutParams);

		int buttonContainerHeight = Utils.getRealPixel(94);
		// Full width when only the right button exists. It is halved when a left button is added,
		// and the weight of 1 on each cell splits the row evenly.
		int buttonWidth = dialogWidth;

		if(leftText != null)
		{
			// 容纳取消按钮的容器
			buttonWidth = dialogWidth / 2;
			LinearLayout.LayoutParams linearSubcontainerLayoutParams = new LinearLayout.LayoutParams(buttonWidth, LayoutParams.WRAP_CONTENT);
			linearSubcontainerLayoutParams.weight = 1.0f;
			RelativeLayout buttonSubcontainer = new RelativeLayout(context);
			buttonContainer.addView(buttonSubcontainer, linearSubcontainerLayoutParams);

			leftButton = new ImageButton(context);
			leftButton.setOnClickListener(clickListener);
			leftButton.setButtonImage(R.drawable.choosepreviewsharealertviewcancelbg, R.drawable.choosepreviewsharealertviewcancelbghover);
			leftButton.setMyScaleType(ImageView.ScaleType.FIT_XY);
			layoutParams = new RelativeLayout.LayoutParams(buttonWidth, buttonContainerHeight);
			buttonSubcontainer.addView(leftButton, layoutParams);

			// 取消按钮文本
			TextView cancelText = new TextView(context);
			// Same size as the button and added after it, so the label is drawn over the image. A
			// TextView is not clickable by default, so touches on the label reach the button
			// beneath.
			layoutParams = new RelativeLayout.LayoutParams(buttonWidth, buttonContainerHeight);
			cancelText.setText(leftText);
			cancelText.setTextSize(14.5F);
			cancelText.setTextColor(0xffffffff);
			cancelText.setGravity(Gravity.CENTER);
			buttonSubcontainer.addView(cancelText, layoutParams);
		}

		// 容纳确定按钮的容器
		LinearLayout.LayoutParams linearSubcontainerLayoutParams = new LinearLayout.LayoutParams(buttonWidth, LayoutParams.WRAP_CONTENT);
		linearSubcontainerLayoutParams.weight = 1.0f;
		RelativeLayout buttonSubContainer = new RelativeLayout(context);
		buttonContainer.addView(buttonSubContainer, linearSubcontainerLayoutParams);

		// 确定按钮
		rightButton = new ImageButton(context);
		rightButton.setButtonImage(R.drawable.choosepreviewsharealertviewsurebg, R.drawable.choosepreviewsharealertviewsurebghover);
		rightButton.setMyScaleType(ImageView.ScaleType.FIT_XY);
		rightButton.setOnClickListener(clickListener);
		layoutParams = new RelativeLayout.LayoutParams(buttonWidth, buttonContainerHeight);
		buttonSubContainer.addView(rightButton, layoutParams);

		// 确定按钮文本
		TextView submitText = new TextView(context);
		layoutParams = new RelativeLayout.LayoutParams(buttonWidth, buttonContainerHeight);
		submitText.setText(rightText);
		submitText.setTextSize(14.5f);
		submitText.setTextColor(0xffffffff);
		submitText.setGravity(Gravity.CENTER);
		buttonSubContainer.addView(submitText, layoutParams);

		// 隐藏
		container.setVisibility(INVISIBLE);

		// 执行动画
		container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// Removed first so the slide-in runs only on the first layout pass, not on every
				// later one.
				container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// Runs again after layout so that container's top and height come from a
				// laid-out view.
				showAnimation();
			}
		});
	}

	// 显示动画
	private void showAnimation()
	{
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(250L);
		// Starts the box offset by -(top + height), which puts its bottom edge at the parent's
		// top. For example, top 300 and height 404 give a start offset of -704: the box top is at
		// -404 and its bottom at 0, and it slides down to its laid-out place.
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -container.getTop() - container.getHeight(), 0);
		translateAnimation.setDuration(250L);

		translateAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				// Visibility is turned on only when movement begins, so the box is never seen at
				// its final place before it slides in.
				container.setVisibility(VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) { }

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Removes the finished set, whose fill-after state would otherwise stay attached
				// to the container.
				container.clearAnimation();
				container.setAnimation(null);
			}
		});

		// false keeps each child's own interpolator; the fade and the slide run side by side for
		// 250 ms.
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(alphaAnimation);
		animationSet.addAnimation(translateAnimation);
		animationSet.setFillAfter(true);

		container.startAnimation(animationSet);
	}

	// 直接隐藏，不执行动画
	private void dismissWithoutAnimation()
	{
		// Used below API 16. Runs the same closing steps as the end of dismissWithAnimation, but
		// immediately.
		animating = false;
		dismissed = true;

		container.setVisibility(GONE);
		container.clearAnimation();
		container.setAnimation(null);

		// dismissed is already true, so if this press reaches handleBack it returns false and the
		// page does not consume it.
		MainActivity.instance.onBackPressed();

		// 释放背景图片
		releaseBackground();

		// The listener runs last, after the background has been detached and possibly recycled, so
		// callbacks must not use that bitmap.
		if(listener != null)
		{
			if(leftClicked)
			{
				listener.onLeftClick();
			}
			else
			{
				listener.onRightClick();
			}
		}
	}

	// 隐藏动画
	private void dismissWithAnimation()
	{
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setDuration(150L);
		// Moves the box down by the full screen height while it fades out over 150 ms.
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, Utils.getScreenH());
		translateAnimation.setDuration(150L);

		translateAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				// Set at the start so any back press during the exit is swallowed by handleBack
				// and does not begin a second dismissal.
				animating = true;
				dismissed = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) { }

			@Override
			public void onAnimationEnd(Animation animation)
			{
				animating = false;
				dismissed = true;

				container.setVisibility(GONE);
				container.clearAnimation();
				container.setAnimation(null);

				MainActivity.instance.onBackPressed();

				// 释放背景图片
				releaseBackground();

				if(listener != null)
				{
					if(leftClicked)
					{
						listener.onLeftClick();
					}
					else
					{
						listener.onRightClick();
					}
				}
			}
		});

		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(alphaAnimation);
		animationSet.addAnimation(translateAnimation);
		animationSet.setFillAfter(true);

		container.startAnimation(animationSet);
	}

	// 释放背景图片
	private void releaseBackground()
	{
		setBackgroundDrawable(null);

		// Recycles only above API 16. At 16 and below the drawable is just detached and the bitmap
		// reference is kept.
		if(Build.VERSION.SDK_INT > 16)
		{
			// The null and isRecycled checks let this run more than once without error.
			if(background != null && !background.isRecycled())
			{
				background.recycle();
				background = null;
			}
		}
	}

	/**
	 * Told which button closed the dialog; each exit path calls it once, after the box is hidden.
	 */
	public static interface Listener
	{
		void onLeftClick();
		void onRightClick();
	}

	@Override
	public boolean handleBack()
	{
		// Returning true consumes the press, so presses during the exit animation are swallowed.
		// Once the dialog is dismissed, false lets the press pass on.
		if(animating) return true;
		if(!dismissed)
		{
			if(Build.VERSION.SDK_INT < 16)
			{
				dismissWithoutAnimation();
			}
			else
			{
				dismissWithAnimation();
			}
			return true;
		}
		return false;
	}

	/**
	 * The dialog takes no action on activity lifecycle, result or key callbacks and returns false
	 * from each.
	 */
	@Override
	public boolean onActivityStopped()
	{
		return false;
	}

	@Override
	public boolean onActivityPaused()
	{
		return false;
	}

	@Override
	public boolean onActivityDestroyed()
	{
		return false;
	}

	@Override
	public boolean onActivityStarted()
	{
		return false;
	}

	@Override
	public boolean onActivityResumed()
	{
		return false;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public void onRestore()
	{

	}

	@Override
	public void onClose()
	{

	}
}
