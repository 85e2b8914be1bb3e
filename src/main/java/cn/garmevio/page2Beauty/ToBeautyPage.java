/*
 * Shows a full-screen promotion page over a screenshot. A centered column holds a cover image
 * scaled to contentWidth, an action button labelled for install or use, and an optional checkbox,
 * with a back arrow near the bottom. The column slides in from above shortly after construction.
 * The back arrow, or handleBack while the page is showing, slides it down, hides it and then calls
 * the activity's onBackPressed. handlingBack and firstView's visibility steer handleBack: first it
 * starts the exit, and later, once firstView is hidden, it returns false and recycles the
 * screenshot.
 */
package cn.garmevio.page2Beauty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.R;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.utils.UtilsIni;

public class ToBeautyPage extends RelativeLayout implements IPage
{
	private static String TAG="ToBeautyPage";

	private Context context=null;
	/**
	 * This screenshot is the page background; recycleScreenBitmap recycles it and clears the
	 * reference.
	 */
	private Bitmap screenBitmap = null;

	/**
	 * Selects the button label, hides the checkbox when true, and is passed back to the listener.
	 */
	private boolean installMode = false;


	/**
	 * Created with no looper argument, so posted runnables run on the thread that built the page.
	 */
	private Handler handler = new Handler();

	/**
	 * A scratch field that gets a fresh instance before each addView.
	 */
	private LayoutParams layoutParams = null;

	private RelativeLayout firstView = null;

	private RelativeLayout contentView = null;
	private RelativeLayout buttonContainer = null;
	private ImageButton toBeautyButton = null;
	private TextView buttonText = null;
	private CheckBox tipCheck = null;

	private ImageView backButton = null;

	private int contentWidth = Utils.toScreenPixel(540);
	/**
	 * Set only when the back arrow's click path runs, including from handleBack. The exit
	 * animation calls onBackPressed only when it is true.
	 */
	private boolean exitRequested = false;
	/**
	 * Every click disables the clicked view for 2 seconds to absorb repeated taps. The button
	 * forwards installMode to the listener, and the back arrow marks the exit and starts the exit
	 * animation. The checkbox test is a separate if after that chain.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(final View v) {
			v.setClickable(false);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(v != null)
					{
						v.setClickable(true);
					}
				}
			}, 2000);
			if(toBeautyButton==v){
				v.setClickable(false);
				PLog.verbose("2beauty","mToBeautybtn == v");
				if(listener != null)
				{
					listener.onToBeautyClicked(installMode);
				}

			}else if(v==backButton){
				PLog.verbose("2beauty","v == mBack");
				v.setClickable(false);
				exitRequested = true;
				playExitAnimation();
			}
			if(v==tipCheck){
				PLog.verbose("2beauty","v == mTipCheck  !mTipCheck.isChecked("+!tipCheck.isChecked());
				// The stored flag is the inverse of the box, so ticking it saves false.
				Configure.setToBeautyShowTip(tipCheck.isChecked() ? false:true);
				Configure.saveConfig(context);
			}
		}
	};

	/**
	 * Set by handleBack and cleared only 50 ms after the exit animation ends; while it is set,
	 * handleBack returns true without acting.
	 */
	private boolean handlingBack = false;

	/**
	 * context must be an Activity, because it is cast for onBackPressed; any other Context throws
	 * ClassCastException here.
	 */
	public ToBeautyPage(Context context, Bitmap bitmap, boolean installMode, Listener listener) {
		super(context);
		this.context=context;
		this.activity=(Activity)context;

		this.screenBitmap=bitmap;
		this.installMode = installMode;
		this.listener=listener;
		initViews();
	}


	/**
	 * firstView is centered and holds contentView and the back arrow. contentView stacks the cover
	 * image, the button area and, outside install mode, the checkbox. The ids 2 and 5 are used by
	 * the BELOW and ALIGN rules, so the ids and the rules must change together.
	 */
	private void initViews(){
		if(screenBitmap!=null){
			Drawable bk=Utils.toDrawable(screenBitmap);
			if(bk!=null) {
				setBackgroundDrawable(bk);
			}
		}
		//第一级布局
		layoutParams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		firstView=new RelativeLayout(context);
		addView(firstView,layoutParams);


		//第二级布局,
		layoutParams=new LayoutParams(contentWidth, LayoutParams.WRAP_CONTENT);
		contentView =new RelativeLayout(context);
		contentView.setPadding(0,0,0,Utils.toScreenPixel(50));
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		contentView.setId(1);
		firstView.addView(contentView, layoutParams);       //把整个布局放到firstview上面




		//封面图片
		Bitmap bitmap = BitmapFactory.decodeFile(FileUtils.getStorageRoot()+"PocoJane/appdata/ToBeauty/tobeauty.img");
		// Falls back to the bundled cover when the downloaded image is missing or cannot be
		// decoded.
		if(bitmap==null){
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tobeauty_intro);
		}
		if(bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0
			&& bitmap.getWidth() > 0)
		{
			//按宽度等比缩放到contentWidth
			int origW = bitmap.getWidth();
			int origH = bitmap.getHeight();

			Matrix mtx = new Matrix();
			// Both axes use the same factor, so the aspect ratio holds. With contentWidth 540, a
			// 720 x 960 image gets a factor of 0.75 and becomes 540 x 720.
			mtx.postScale(((float)contentWidth) / ((float)origW) , ((float)contentWidth) / ((float)origW) );

			bitmap = Bitmap.createBitmap(bitmap, 0, 0, origW, origH, mtx, true);
		}
		layoutParams=new LayoutParams(contentWidth,LayoutParams.WRAP_CONTENT);
		ImageView image=new ImageView(context);
		image.setImageBitmap(bitmap);
		image.setId(2);
		contentView.addView(image, layoutParams);



		//按钮区域
		layoutParams=new LayoutParams(LayoutParams.WRAP_CONTENT,Utils.toScreenPixel(88));
		// Places the button area under the image with the same left and right edges, so it is
		// exactly as wide as the image.
		layoutParams.addRule(RelativeLayout.BELOW, 2);
		layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, 2);
		layoutParams.addRule(RelativeLayout.ALIGN_LEFT, 2);
		buttonContainer =new RelativeLayout(context);
		buttonContainer.setId(5);
		contentView.addView(buttonContainer,layoutParams);


		//按钮区域上的按钮
		layoutParams=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		toBeautyButton =new ImageButton(context);
		toBeautyButton.setOnClickListener(clickListener);
		toBeautyButton.setScaleType( ImageView.ScaleType.FIT_XY);
		toBeautyButton.setButtonImage(R.drawable.tobeauty_btn_nor,R.drawable.tobeauty_btn_hover);
		buttonContainer.addView(toBeautyButton,layoutParams);    //把按钮放到按钮区域上


		//按钮文字
		layoutParams= new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		buttonText =new TextView(context);
		buttonText.setTextColor(0xffffffff);
		buttonText.setTextSize(14);
		if(installMode){
			buttonText.setText("马上安装");
		}else{
			buttonText.setText("马上使用");
		}
		buttonContainer.addView(buttonText, layoutParams);


		//不再提示 (安装模式下不显示)
		if(!installMode){
			layoutParams= new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.BELOW, 5);    //按钮view
			layoutParams.topMargin = Utils.toScreenPixel(40);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			StateListDrawable stateListDrawable = new StateListDrawable();
			// A StateListDrawable uses the first entry that matches, so the checked state must
			// come before the enabled one, which a checked box also matches.
			stateListDrawable.addState(new int[]{android.R.attr.state_checked}, context.getResources().getDrawable(R.drawable.tip_check_true));
			stateListDrawable.addState(new int[] { android.R.attr.state_enabled }, context.getResources().getDrawable(R.drawable.tip_check_false));
			tipCheck = new CheckBox(context);
			tipCheck.setId(6);
			tipCheck.setButtonDrawable(stateListDrawable);
			tipCheck.setText("不再提示");
			tipCheck.setTextSize(12);
			tipCheck.setTextColor(0xffffffff);
			tipCheck.setOnClickListener(clickListener);
			contentView.addView(tipCheck, layoutParams);
		}

		//动画效果一开始时看不见
		contentView.setVisibility(View.INVISIBLE);

		//返回按钮
		layoutParams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.bottomMargin= UtilsIni.toScreenPixel(100);
		backButton=new ImageView(context);
		backButton.setImageResource(R.drawable.choosepreviewbackbuttonimage);
		backButton.setOnClickListener(clickListener);
		firstView.addView(backButton, layoutParams);

		// This is deferred because in the constructor contentView has no layout yet, and its
		// height and top read 0, which would give no slide distance.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				playEnterAnimation();
			}
		}, 50);
	}

	private void playEnterAnimation()
	{
		AnimationSet animSet = new AnimationSet(true);

		contentView.setVisibility(VISIBLE);
		// The column starts above its place by its own height plus its top, so it begins just off
		// the top edge. For example, top 200 and height 800 start it 1000 px up.
		TranslateAnimation anim = new TranslateAnimation(0, 0, -contentView.getHeight() - contentView.getTop(), 0);
		anim.setDuration(500);
		anim.setInterpolator(new LinearInterpolator());
		animSet.addAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}
			@Override
			public void onAnimationRepeat(Animation animation){}
			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Makes the back arrow clickable once the column has arrived.
				backButton.setClickable(true);
			}
		});

		contentView.startAnimation(animSet);
	}

	public void playExitAnimation()
	{
		PLog.verbose(TAG, "exitFirstView()");
		AnimationSet set = new AnimationSet(true);
		// Moves the column down by the screen height minus its top, so its top ends at the
		// screen's bottom edge.
		TranslateAnimation a = new TranslateAnimation(0.0F, 0.0F, 0, Utils.getScreenHeight() - contentView.getTop());
		a.setInterpolator(new LinearInterpolator());
		a.setDuration(300L);
		set.addAnimation(a);
		a.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationStart(Animation animation)
			{

			}

			public void onAnimationRepeat(Animation animation)
			{
			}

			public void onAnimationEnd(Animation animation)
			{
				PLog.verbose(TAG, "exitFirstView()--onAnimationEnd");
				// The animation does not keep its end position, so hiding firstView stops the
				// column from snapping back into view.
				firstView.setVisibility(View.INVISIBLE);
				handler.postDelayed(new Runnable()
				{
					public void run()
					{
						// handlingBack is cleared before onBackPressed, so any handleBack call
						// that follows is not swallowed by the guard.
						handlingBack = false;
						if (exitRequested)
						{
							PLog.verbose(TAG, "exitFirstView()--调用onBackPressed()");
							activity.onBackPressed();
						}

					}

				}, 50L);
			}
		});

		contentView.startAnimation(set);
	}


	/**
	 * While an earlier call is still in progress, it returns true at once. If firstView is
	 * visible, it clicks the back arrow and returns true. Otherwise it drops the click listener,
	 * recycles the screenshot and returns false, leaving handlingBack true so later calls return
	 * true.
	 */
	public boolean handleBack()
	{
		if(!handlingBack)
		{
			handlingBack = true;

			boolean isExit = false;
			if(clickListener != null && firstView != null && firstView.getVisibility() == VISIBLE)
			{
				PLog.verbose(TAG, "mFirstView.getVisibility() == VISIBLE");
				isExit = true;
				// Goes through the same click path, so exitRequested is set and the exit animation
				// runs.
				clickListener.onClick(backButton);
			}
			if(isExit == false)
			{

				clickListener = null;
				recycleScreenBitmap();

			}
			return isExit;
		}
		return true;
	}

	private void recycleScreenBitmap()
	{
		// Clearing the reference makes a second call do nothing.
		if(screenBitmap!=null){
			if (screenBitmap != null && !screenBitmap.isRecycled()) {
				screenBitmap.recycle();
				screenBitmap = null;
			}
			PLog.verbose(TAG, "recycledScreenBmp()");
		}
	}

	/**
	 * Called when the action button is clicked, with the page's installMode.
	 */
	public interface Listener
	{
		void onToBeautyClicked(boolean installMode);
	}
	Listener listener=null;


	@Override
	public void onClose() {

	}

	@Override
	public void onRestore() {

	}

	/**
	 * This and the other activity callbacks return false and do no other work, apart from the log
	 * line in onActivityResumed.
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
    public boolean onActivityDestroyed() {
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
		PLog.verbose(TAG, "  跳转返回     onActivityResumed ---  ");
		return false;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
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

    /**
     * The constructor's context cast to Activity, used only to call onBackPressed.
     */
    private Activity activity;
}
