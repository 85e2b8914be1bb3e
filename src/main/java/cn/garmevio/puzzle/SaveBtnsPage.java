/*
 * Builds a full-screen save page over a supplied background bitmap, offering three choices: a
 * bottom bar with draft and local-save buttons, and a centred Timeline button. Every tap goes
 * through one shared click listener. It checks clickEnabled, records a statistics event, hands the
 * chosen save to the caller's Listener, and swaps the buttons for one of three overlays: a
 * spinning dial, a percentage dial or a failure notice. After that the owner drives the page with
 * setLoaingPercent, showSaveFailed or showLoginExpired. canGoBack, set when a save starts, is what
 * handleBack returns, and onClose recycles the background.
 */
package cn.garmevio.puzzle;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.myShare.HomeLoginPage;
import cn.garmevio.myShare.OnShareLoginListener;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.ui.UIAlertViewDialog;
import cn.garmevio.utils.AnimationUtils;
import cn.garmevio.utils.SDCardUtils;
import cn.garmevio.utils.ScreenCutUtils;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.utils.Utils;

/**
 * Only handleBack and onClose do work among the IPage callbacks; the rest return false without
 * side effects.
 */
public class SaveBtnsPage extends RelativeLayout implements IPage {

	/**
	 * Set as the page background in init and recycled in onClose, so the caller must not draw this
	 * bitmap after the page is closed.
	 */
	private Bitmap background;
	private Listener listener;
	/**
	 * Value handleBack returns. It is set true only when a save is handed to a non-null listener,
	 * and set false by resetCanGoBack, showSaveFailed and a cancelled login.
	 */
	private boolean canGoBack = false;
	/**保存到本地*/
	private LinearLayout localSaveLayout;
	private ImageButton localSaveButton;
	private TextView localSaveLabel;
	private LinearLayout buttonBar;
	/**保存到草稿箱*/
	private LinearLayout draftLayout;
	private ImageButton draftButton;
	private TextView draftLabel;
	/**
	 * 生成timeline按钮
	 */
	private LinearLayout timelineLayout;
	private ImageButton timelineButton;
	private TextView timelineLabel;

	/**
	 * Icons for the small loading dial, indexed by showLoading: 0 for draft, 1 for local save, 2
	 * for Timeline; the order must match that switch.
	 */
	private static int[] drawableIds = new int[]{
		R.drawable.save_drafts_alterview_savedrafts_but,
		R.drawable.save_puzzle_alterview_savepuzzle_but,
		R.drawable.save_timeline_alterview_savedtimeline_but
	};
	private Context context;

	/**
	 * Chooses which drawableIds entry showLoading puts in the dial.
	 */
	private enum LOADING_TYPE {
		SVAE, DRAFT, TIMELINE,
	}

	/**
	 * Views are built straight away, and the page-start event recorded here is matched by the
	 * page-end event in onClose.
	 */
	public SaveBtnsPage(Context context, Bitmap bm, Listener listener) {
		super(context);
		this.background = bm;
		this.listener = listener;
		this.context = context;
		init();
		ThirdStatistics.onPageStart(this.getContext(), "保存界面");
	}

	public void init() {
		// If the conversion yields null, the layout keeps its default background.
		Drawable drawable = Utils.bitmapToDrawable(background);
		if(drawable != null)
			setBackgroundDrawable(drawable);
		buildViews();
		// Taps that land on the page itself, outside any clickable child, reach the final else
		// branch of clickListener and trigger a back press.
		setOnClickListener(clickListener);
	}

	private void buildViews() {
		// Each half of the bar is the screen width minus the 2-unit divider, halved; with a
		// 1080-px screen and toRealPixel(2) returning 2 this gives 539 px.
		int width = (ShareData.getScreenWidth() - Utils.toRealPixel(2)) / 2;

		{
			buttonBar = new LinearLayout(getContext());
			// Bar height scales with screen height at 80 per 1038; multiplying before dividing
			// keeps precision, so a 2076-px screen gives 160 px.
			LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getScreenHeight() * 80 / 1038);
			// -1 is RelativeLayout.TRUE, so the rule is switched on.
			param.addRule(ALIGN_PARENT_BOTTOM, -1);
			buttonBar.setOrientation(LinearLayout.HORIZONTAL);
			addView(buttonBar, param);
		}

		LinearLayout container = null;

		//保存到草稿箱
		{
			container = new LinearLayout(getContext());
			container.setOrientation(LinearLayout.VERTICAL);
			container.setGravity(Gravity.CENTER);
			// Clickable with no listener, so a tap on the empty part of this half is consumed here
			// instead of reaching the page listener, which would go back.
			container.setClickable(true);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
			buttonBar.addView(container, param);

			param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getScreenHeight() * 80 / 1038);
			draftLayout = new LinearLayout(getContext());
			draftLayout.setOrientation(LinearLayout.HORIZONTAL);
			draftLayout.setGravity(Gravity.CENTER_VERTICAL);
			// onClick identifies the draft choice by comparing the tapped view with draftLayout,
			// so only this inner row carries the listener.
			draftLayout.setOnClickListener(clickListener);
			container.addView(draftLayout, param);
			param = new LinearLayout.LayoutParams(Utils.toRealPixel(32), Utils.toRealPixel(32));
			param.setMargins(0, Utils.toRealPixel(10), Utils.toRealPixel(20), 0);
			draftButton = new ImageButton(getContext(), R.drawable.save_drafts_alterview_savedrafts_but_small, R.drawable.save_drafts_alterview_savedrafts_but_small_hover);
			draftLayout.addView(draftButton, param);

			param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			param.topMargin = Utils.toRealPixel(8);
			draftLabel = new TextView(getContext());
			draftLabel.setText("保存到草稿箱");
			draftLabel.setTextSize(13);
			draftLabel.setTextColor(Color.WHITE);
			draftLayout.addView(draftLabel, param);
		}

		//分割线
		{
			View view = new View(getContext());
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(Utils.toRealPixel(2), Utils.toRealPixel(44));
			param.topMargin = Utils.toRealPixel(8);
			view.setBackgroundColor(getResources().getColor(R.color.puzzle_savebtn_bottom_line));
			buttonBar.addView(view, param);
		}

		//保存到本地
		{
			container = new LinearLayout(getContext());
			container.setOrientation(LinearLayout.VERTICAL);
			container.setGravity(Gravity.CENTER);
			container.setClickable(true);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
			buttonBar.addView(container, param);

			param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getScreenHeight() * 80 / 1038);
			localSaveLayout = new LinearLayout(getContext());
			localSaveLayout.setOrientation(LinearLayout.HORIZONTAL);
			localSaveLayout.setGravity(Gravity.CENTER_VERTICAL);
			localSaveLayout.setOnClickListener(clickListener);
			container.addView(localSaveLayout, param);
			param = new LinearLayout.LayoutParams(Utils.toRealPixel(32), Utils.toRealPixel(32));
			param.setMargins(0, Utils.toRealPixel(10), Utils.toRealPixel(20), 0);
			localSaveButton = new ImageButton(getContext(), R.drawable.save_puzzle_alterview_savepuzzle_but_small, R.drawable.save_puzzle_alterview_savepuzzle_but_small_hover);
			localSaveLayout.addView(localSaveButton, param);

			param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			param.topMargin = Utils.toRealPixel(8);
			localSaveLabel = new TextView(getContext());
			localSaveLabel.setText("保存到本地");
			localSaveLabel.setTextSize(13);
			localSaveLabel.setTextColor(Color.WHITE);
			localSaveLayout.addView(localSaveLabel, param);
		}

		//timeline
		{
			RelativeLayout.LayoutParams param = null;

			timelineLayout = new LinearLayout(getContext());
			timelineLayout.setOnClickListener(clickListener);
			// The Timeline button sits centred at a top margin of 538 scaled units. The loading,
			// percentage and failure overlays use the same margin, so they appear in its place.
			timelineLayout.setClickable(true);
			timelineLayout.setOrientation(LinearLayout.HORIZONTAL);
			timelineLayout.setGravity(Gravity.CENTER);
			param = new LayoutParams(Utils.toRealPixel(576), Utils.toRealPixel(124));
			param.topMargin = Utils.toRealPixel(538);
			param.addRule(CENTER_HORIZONTAL, -1);
			timelineLayout.setBackgroundResource(R.drawable.save_puzzle_alterview_savepuzzle_timeline);
			addView(timelineLayout, param);

			timelineButton = new ImageButton(getContext(), R.drawable.save_timeline_alterview_savedtimeline_but, R.drawable.save_timeline_alterview_savedtimeline_but_hover);
			LinearLayout.LayoutParams imageParam = new LinearLayout.LayoutParams(Utils.toRealPixel(62), Utils.toRealPixel(62));
			imageParam.rightMargin = Utils.toRealPixel(16);
			timelineLayout.addView(timelineButton, imageParam);

			timelineLabel = new TextView(getContext());
			LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams
					(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			timelineLabel.setText("生成Timeline并保存到本地");
			timelineLabel.setTextSize(13);
			timelineLabel.setTextColor(Color.WHITE);
			timelineLayout.addView(timelineLabel, labelParams);
		}

		//等待页
		{
			RelativeLayout.LayoutParams param = null;
			loadingContainer = new RelativeLayout(getContext());
			// INVISIBLE rather than GONE, so the overlay keeps its slot until showLoading reveals
			// it.
			loadingContainer.setVisibility(INVISIBLE);
			param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			param.topMargin = Utils.toRealPixel(538);
			param.addRule(CENTER_HORIZONTAL, -1);
			addView(loadingContainer, param);

			loadingImage = new ImageView(getContext());
			loadingImage.setBackgroundResource(R.drawable.save_puzzle_loading);
			param = new LayoutParams(Utils.toRealPixel(124), Utils.toRealPixel(124));
			loadingContainer.addView(loadingImage, param);
			loadingIcon = new ImageView(getContext());
			param = new LayoutParams(Utils.toRealPixel(64), Utils.toRealPixel(64));
			param.addRule(CENTER_HORIZONTAL, -1);
			param.addRule(CENTER_VERTICAL, -1);
			loadingContainer.addView(loadingIcon, param);
		}

		//带百分比的等待页
		{
			RelativeLayout.LayoutParams param = null;
			percentLayout = new LinearLayout(getContext());
			percentLayout.setVisibility(INVISIBLE);
			percentLayout.setOrientation(LinearLayout.VERTICAL);
			percentLayout.setGravity(Gravity.CENTER);
			param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			param.topMargin = Utils.toRealPixel(538);
			param.addRule(CENTER_HORIZONTAL, -1);
			addView(percentLayout, param);

			RelativeLayout containter = new RelativeLayout(getContext());
			LinearLayout.LayoutParams containterParam = new LinearLayout.LayoutParams(Utils.toRealPixel(124), Utils.toRealPixel(124));
			containterParam.bottomMargin = Utils.toRealPixel(38);
			percentLayout.addView(containter, containterParam);

			param = new LayoutParams(Utils.toRealPixel(124), Utils.toRealPixel(124));
			// Sized to the 124-unit circle; setLoaingPercent passes progress to it through
			// setClipping.
			loadingPercentView = new LoaingPercentView(getContext(), Utils.toRealPixel(124), Utils.toRealPixel(124));
			containter.addView(loadingPercentView, param);

			ImageView imageView = new ImageView(getContext());
			param = new LayoutParams(Utils.toRealPixel(64), Utils.toRealPixel(64));
			param.addRule(CENTER_HORIZONTAL, -1);
			param.addRule(CENTER_VERTICAL, -1);
			imageView.setImageResource(R.drawable.save_timeline_alterview_savedtimeline_but);
			containter.addView(imageView, param);
		}

		//保存失败页
		{
			RelativeLayout.LayoutParams param = null;
			failLayout = new LinearLayout(getContext());
			failLayout.setVisibility(INVISIBLE);
			failLayout.setOrientation(LinearLayout.VERTICAL);
			failLayout.setGravity(Gravity.CENTER);
			param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			param.topMargin = Utils.toRealPixel(538);
			param.addRule(CENTER_HORIZONTAL, -1);
			addView(failLayout, param);

			RelativeLayout circleLayout = new RelativeLayout(getContext());
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(Utils.toRealPixel(124), Utils.toRealPixel(124));
			circleLayout.setBackgroundResource(R.drawable.save_fail_alterview_saved_circle);
			layoutParam.bottomMargin = Utils.toRealPixel(38);
			failLayout.addView(circleLayout, layoutParam);
			ImageView imageView = new ImageView(getContext());
			param = new LayoutParams(Utils.toRealPixel(64), Utils.toRealPixel(64));
			param.addRule(CENTER_HORIZONTAL, -1);
			param.addRule(CENTER_VERTICAL, -1);
			imageView.setImageResource(R.drawable.save_fail_alterview_savedtimeline_but);
			circleLayout.addView(imageView, param);
			TextView label = new TextView(getContext());
			LinearLayout.LayoutParams labelParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			label.setText("保存失败");
			label.setTextSize(13);
			label.setTextColor(Color.WHITE);
			failLayout.addView(label, labelParam);
		}

	}

	/**
	 * 可以返回
	 */
	public void resetCanGoBack() {
		// handleBack reports false again until another save is handed to the listener.
		canGoBack = false;
	}

	/**
	 * 登录失效
	 */
	public void showLoginExpired() {
		// Gives back the buttons and taps and stops the spinner, then opens the same login overlay
		// as the Timeline branch of clickListener, with an expiry alert added.
		clickEnabled = true;
		timelineLayout.setVisibility(VISIBLE);
		buttonBar.setVisibility(VISIBLE);
		loadingContainer.setVisibility(INVISIBLE);
		percentLayout.setVisibility(INVISIBLE);
		if(loadingImage.getAnimation() != null) {
			loadingImage.getAnimation().cancel();
		}
		// The alert is queued on the main looper instead of shown inline, so when this runs on the
		// main thread it appears only after the rest of this method, including adding the login
		// overlay, has run.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				new UIAlertViewDialog(getContext())
				.setMessage("您的账号已过期\n请重新登录")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setCancelable(false).build().show();
			}
		});
		TongJi.trackEvent("首页/登录");
		Constant.enableUpdate = false;
		// The current page is captured and passed to the login page as its background.
		Bitmap bmp = Utils.toBackgroundBitmap(ScreenCutUtils.captureView(SaveBtnsPage.this));
		HomeLoginPage loginPage = new HomeLoginPage(getContext(), bmp);
		loginPage.setOnLoginListener(new OnShareLoginListener() {
			@Override
			public void onLoginSuccess() {
				// 登录成功
				Log.e("onLoginSuccess", "onLoginSuccess");
				// Re-runs clickListener with the Timeline row, which repeats the network and login
				// checks; if refreshPocoLogin now passes, the Timeline save starts.
				timelineLayout.callOnClick();
			}
			@Override
			public void onCancel() {
				// 关闭登录界面
				Log.e("onCancel", "onCancel");
				canGoBack = false;
				// Here handleBack only cancels the dial animation, and its false result is
				// ignored.
				handleBack();
			}
		});
		MainActivity.instance.showOverlayPageTagged(loginPage, HomeLoginPage.class.getSimpleName());
	}

	/**
	 * 显示生成TIMELINE并保存的等待界面
	 */
	public void showProgress() {
		// Taps are disabled while the percentage dial shows; the spinning dial is hidden so only
		// one overlay is visible.
		clickEnabled = false;
		percentLayout.setVisibility(VISIBLE);
		timelineLayout.setVisibility(INVISIBLE);
		buttonBar.setVisibility(INVISIBLE);
		loadingContainer.setVisibility(INVISIBLE);
	}

	/**
	 * 保存失败提示
	 */
	public void showSaveFailed() {
		// Taps are re-enabled but both button groups are hidden, so the next tap reaches the page
		// listener's else branch and presses back.
		clickEnabled = true;
		canGoBack = false;
		if(loadingImage.getAnimation() != null) {
			loadingImage.getAnimation().cancel();
		}
		failLayout.setVisibility(VISIBLE);
		loadingContainer.setVisibility(INVISIBLE);
		percentLayout.setVisibility(INVISIBLE);
		timelineLayout.setVisibility(INVISIBLE);
		buttonBar.setVisibility(INVISIBLE);
	}

	/**
	 * Guard shared by every tap. While a loading overlay shows it is false, so even the go-back
	 * fallthrough is ignored.
	 */
	private boolean clickEnabled = true;
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The branch is chosen by identity of the tapped view, which is one of the three rows
			// or the page itself.
			if(clickEnabled) {
				if(v == localSaveLayout) {
					TongJi.trackEvent("保存至本地");
					// Removing the listener makes repeat taps on this row do nothing, and hiding
					// the draft row leaves local save as the only choice.
					localSaveLayout.setOnClickListener(null);
					draftLayout.setVisibility(GONE);
					if(listener != null) {
						// canGoBack is set only when a listener exists, but the loading overlay is
						// shown in either case.
						canGoBack = true;
						listener.onLocalSave();
					}
					showSaveLoading();
				} else if(v == draftLayout) {
					TongJi.trackEvent("保存至草稿箱");
					if(SDCardUtils.isSDCardAvailable()) {
						// Free space as reported by getAvailableSize must exceed
						// Constant.maxImageCount; otherwise only a toast is shown and the page
						// stays as it was.
						if(SDCardUtils.getAvailableSize() > Constant.maxImageCount) {
							draftLayout.setOnClickListener(null);
							localSaveLayout.setVisibility(GONE);
							if(listener != null) {
								canGoBack = true;
								listener.onDraftSave();
							}
							showDraftLoading();
						} else {
							Toast.makeText(getContext(), "你的手机内存不足，请清理内存后再复制!", Toast.LENGTH_SHORT).show();
					}
					} else {
						Toast.makeText(getContext(), "SDCard不可用", Toast.LENGTH_SHORT).show();
					}
				} else if(v == timelineLayout) {
					// Without network the failure overlay and a toast appear. Since showSaveFailed
					// re-enables taps, the next tap goes back.
					if(!NetWorkUtils.isNetworkAvailable(getContext())) {
						showSaveFailed();
						ToastUtils.showToast(getContext().getApplicationContext(), "请先连接网络");
					} else {
						// A true result starts the Timeline save with the percentage dial; false
						// opens the login overlay instead.
						if(Configure.refreshPocoLogin()) {
							if(listener != null) {
								canGoBack = true;
								listener.onTimelineSave();
							}
							showProgress();
						} else {
							TongJi.trackEvent("首页/登录");
							Constant.enableUpdate = false;
							// Same login flow as showLoginExpired, without the expiry alert or
							// resetting the views.
							Bitmap bmp = Utils.toBackgroundBitmap(ScreenCutUtils.captureView(SaveBtnsPage.this));
							HomeLoginPage loginPage = new HomeLoginPage(getContext(), bmp);
							loginPage.setOnLoginListener(new OnShareLoginListener() {
								@Override
								public void onLoginSuccess() {
									// 登录成功
									Log.e("onLoginSuccess", "onLoginSuccess");
									timelineLayout.callOnClick();
								}
								@Override
								public void onCancel() {
									// 关闭登录界面
									Log.e("onCancel", "onCancel");
									canGoBack = false;
									handleBack();
								}
							});
							MainActivity.instance.showOverlayPageTagged(loginPage, HomeLoginPage.class.getSimpleName());
						}
					}
				} else {
					// Reached for the page itself, since every other clickable child without this
					// listener consumes its own taps.
					MainActivity.instance.onBackPressed();
				}
			}
		}
	};

	public void showDraftLoading() {
		showLoading(LOADING_TYPE.DRAFT);
	}

	public void showSaveLoading() {
		showLoading(LOADING_TYPE.SVAE);
	}

	/**
	 * 带百分比的等待界面
	 */
	private LinearLayout percentLayout;
	private LoaingPercentView loadingPercentView;
	/**
	 * 带转动效果的上传仪表盘
	 */
	private RelativeLayout loadingContainer;
	private ImageView loadingIcon;
	private ImageView loadingImage;
	/**保存失败页面*/
	private LinearLayout failLayout;

	/**仪表盘上传的简单等待界面*/
	private void showLoading(LOADING_TYPE type) {
		// Maps the save type to a drawableIds entry; SVAE uses 1, DRAFT 0 and TIMELINE 2.
		switch(type) {
			case SVAE:
				loadingIcon.setImageResource(drawableIds[1]);
				break;
			case DRAFT:
				loadingIcon.setImageResource(drawableIds[0]);
				break;
			case TIMELINE:
				loadingIcon.setImageResource(drawableIds[2]);
				break;
		}
		clickEnabled = false;
		timelineLayout.setVisibility(INVISIBLE);
		buttonBar.setVisibility(INVISIBLE);
		loadingContainer.setVisibility(VISIBLE);
		// Starts the ring animation; handleBack, showSaveFailed and showLoginExpired cancel it via
		// getAnimation.
		AnimationUtils.startLoadingAnimation(loadingImage, 800L, -1);
	}

	/**
	 * 设置带百分比等待界面当前百分比
	 * @param current
	 */
	public void setLoaingPercent(int current) {
		// Progress is dropped unless the percentage overlay is visible, so values sent before
		// showProgress or after a failure have no effect.
		if(percentLayout.getVisibility() == VISIBLE && loadingPercentView != null) {
			loadingPercentView.setClipping(current);
		}
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public boolean onActivityPaused() {
		return false;
	}

	@Override
	public boolean onActivityResumed() {
		return false;
	}

	@Override
	public boolean onActivityStarted() {
		return false;
	}

	@Override
	public boolean onActivityStopped() {
		return false;
	}

	@Override
	public boolean onActivityDestroyed() {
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

	@Override
	public boolean handleBack() {
		if(loadingImage.getAnimation() != null) {
			loadingImage.getAnimation().cancel();
		}
		return canGoBack;
	}

	@Override
	public void onRestore() {

	}

	@Override
	public void onClose() {
		// The drawable is detached before recycling so the view does not draw a recycled bitmap.
		// Nulling the field makes a second onClose skip the recycle.
		this.setBackgroundDrawable(null);
		if(background != null && !background.isRecycled()) {
			background.recycle();
			background = null;
		}
		ThirdStatistics.onPageEnd(this.getContext(), "保存界面");
	}

	/**
	 * Called from clickListener just before the matching overlay is shown. The page learns the
	 * outcome only when the owner calls showSaveFailed, setLoaingPercent or the other public show
	 * methods.
	 */
	public interface Listener {
		/**
		 * 保存至草稿箱
		 */
		public void onDraftSave();

		/**
		 * 保存timeline
		 */
		public void onTimelineSave();

		/**
		 * 本地保存
		 */
		public void onLocalSave();

	}
}
