/*
 * Builds the settings screen entirely in code: a top bar, then a ScrollView whose column of
 * ItemView rows is grouped under section titles and ends in a logout button. Two
 * NoDoubleClickListener instances route taps. One toggles auto beautify and saves it through
 * Configure. The other compares the tapped view with the row fields and opens a sub-page, dialog,
 * intent or update check. setEffect supplies the background bitmap that later sub-pages receive.
 * Whether Configure holds a bound phone decides how the account rows look, and the phone-binding
 * callbacks update those rows after a successful bind or login.
 */
package cn.garmevio.pageSetting.secondPageSetting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.httpService.TokenInfo;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.myShare.BindCallback;
import cn.garmevio.myShare.RegisterLoginPage;
import cn.garmevio.pageAbout.PhoneTools;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.ui.UIAlertViewDialog;
import cn.garmevio.updateVersion.UpdateApk;
import cn.garmevio.userCenterPage.ModifyPasswordPage;
import cn.garmevio.userCenterPage.UserInfoLoader;
import cn.garmevio.userCenterPage.UserIntegralManager;
import cn.garmevio.utils.ScreenCutUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.AlertDialog;
import cn.garmevio.widget.CustomDialog;
import cn.garmevio.widget.PageAnimationLinerLayout;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.baidu.autoupdatesdk.CPUpdateDownloadCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;

/**
 * 设置
 *
 */
public class SettingAppPage extends PageAnimationLinerLayout implements IPage
{
	private int topBarHeight = Utils.scaleSize(90);
	private RelativeLayout topBar;
	private ImageView backButton;
	private TextView titleText;
	private ScrollView scrollView;
	private LinearLayout contentLayout;

	private ItemView accountItem;
	private ItemView passwordItem;
	private ItemView phoneItem;

	private ItemView photoItem;
	private ItemView autoBeautyItem;

	private ItemView cacheItem;
	private ItemView clearCacheItem;
	private ItemView resetItem;

	private ItemView vipItem;
	private ItemView restoreItem;

	private ItemView versionItem;
	private ItemView checkUpdateItem;

	private ItemView rateItem;
	private ItemView feedbackItem;

	private ItemView aboutItem;

	/**
	 * Snapshot handed to the password, cache-clear and reset pages. It is set only by setEffect
	 * from a non-null, non-recycled bitmap, so it stays null until such a call.
	 */
	private Bitmap background;

	private TextView logoutButton;

	/**
	 * Section title rows and normal rows share the same scaled height of 90, so a section title
	 * fills a full row with its text pinned to the bottom-left.
	 */
	private int itemHeight = Utils.scaleSize(90);
	private int sectionHeight = Utils.scaleSize(90);

	private Context context;

	/**
	 * Handles taps on the auto-beautify check icon only. The row itself carries clickListener,
	 * which has no branch for it, so tapping elsewhere on the row leaves the setting unchanged.
	 */
	private NoDoubleClickListener autoBeautyClickListener = new NoDoubleClickListener()
	{
		@Override
		public void onNoDoubleClick(View v)
		{
			if(autoBeautyItem != null)
			{
				if(autoBeautyItem.checkView != null)
				{
					if(autoBeautyItem.checkView == v)
					{
						// The current state is read before it is flipped: an unchecked item turns
						// on and a checked one turns off.
						if(!autoBeautyItem.checked) //自动美化打开
						{
							TongJi.trackEvent("设置----自动美化");
							// Heap limit in whole megabytes. For example, a 268435456-byte limit
							// gives 256 and skips the warning, while 100663296 bytes gives 96 and
							// shows the confirm dialog.
							long maxMemory = Runtime.getRuntime().maxMemory() / 1024 / 1024;
							if(maxMemory < 128)
							{
								// On a small heap the switch turns on only if the user confirms;
								// cancelling leaves both the icon and Configure unchanged.
								new UIAlertViewDialog(getContext())
										.title("温馨提示")
										.message("亲的手机型号配置较低，设置自动美化可能会崩溃哦！是否设置？")
										.negativeButton("取消", null)
										.positiveButton("确定", new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int which)
											{
												dialog.dismiss();
												autoBeautyItem.setChecked(true);
												Configure.setAutoBeauty(true);
												Configure.saveConfig(getContext());
											}
										})
										.build()
										.showDialog();
							}
							else
							{
								autoBeautyItem.setChecked(true);
								Configure.setAutoBeauty(true);
							}
						}
						else
						{
							autoBeautyItem.setChecked(false);
							Configure.setAutoBeauty(false);
						}

						// Runs right after the click. On the low-memory path the dialog's confirm
						// button saves the config again once the user has answered.
						Configure.saveConfig(getContext());
					}
				}
			}
		}
	};

	/**
	 * Single dispatcher for the back button, the logout button and most rows. It identifies the
	 * source by reference comparison, so a tapped view that matches no branch, such as a section
	 * title, does nothing.
	 */
	private NoDoubleClickListener clickListener = new NoDoubleClickListener()
	{
		@Override
		public void onNoDoubleClick(View v)
		{
			if(v == passwordItem)
			{
				TongJi.trackEvent("设置----修改密码");
				// The page receives a mutable ARGB_8888 copy rather than background itself, or
				// null if setEffect has not supplied a bitmap.
				ModifyPasswordPage page = new ModifyPasswordPage(getContext(), background != null ? background.copy(Bitmap.Config.ARGB_8888, true) : null);
				MainActivity.instance.showOverlayPage(page);
			}
			else if(v == phoneItem)
			{
				TongJi.trackEvent("设置----手机号码");
				// Reachable only while no phone is bound, because the listener is attached to
				// phoneItem only in that case and is removed after a successful bind.
				showPhoneBindPage();
			}
			else if(v == clearCacheItem)
			{
				// The current page is captured as a bitmap for the confirmation dialog's backdrop.
				// The loading page starts only after the right-hand button is pressed.
				Bitmap temp = ScreenCutUtils.captureView(SettingAppPage.this);
				CustomDialog dlg = new CustomDialog(getContext(), temp, "注意！此功能会将所有\n已下载过的素材清除。", "取消", "确认清除", new CustomDialog.Listener()
				{
					@Override
					public void onLeftClick()
					{

					}
					@Override
					public void onRightClick()
					{
						TongJi.trackEvent("设置----清除缓存");
						CacheClearLoadingPage page = new CacheClearLoadingPage(getContext());
						// Identical to the reset branch except for the second setData
						// argument, false here and true there.
						page.setData(background, false);
						page.setRecly(false);
						// Overlays are tagged with their class simple name, so the dialog and the
						// loading page each get their own tag.
						MainActivity.instance.showOverlayPageTagged(page, CacheClearLoadingPage.class.getSimpleName());
					}
				});
				MainActivity.instance.showOverlayPageTagged(dlg, CustomDialog.class.getSimpleName());
			}
			else if (v == resetItem) {
				Bitmap temp = ScreenCutUtils.captureView(SettingAppPage.this);
				CustomDialog dlg = new CustomDialog(getContext(), temp, "注意！此功能会将所有\n已下载过的素材清除\n并将素材恢复到初始状态。", "取消", "重置", new CustomDialog.Listener()
				{
					@Override
					public void onLeftClick()
					{

					}
					@Override
					public void onRightClick() {
						TongJi.trackEvent("设置----重置");
						CacheClearLoadingPage page = new CacheClearLoadingPage(getContext());
						page.setData(background, true);
						page.setRecly(false);
						MainActivity.instance.showOverlayPageTagged(page, CacheClearLoadingPage.class.getSimpleName());
					}
				});
				MainActivity.instance.showOverlayPageTagged(dlg, CustomDialog.class.getSimpleName());
			}
			else if (v == checkUpdateItem) {
				// 使用百度自动更新SDK检查更新
				if (Constant.selectedIndex == 4) {
					BDAutoUpdateSDK.cpUpdateCheck(context,
							new CPCheckUpdateCallback() {

								@Override
								public void onCheckUpdateCallback(
										AppUpdateInfo info,
										AppUpdateInfoForInstall infoForInstall) {

									// 如果infoForInstall不为null，说明已经下载完成，可以直接安装
									if (infoForInstall != null
											&& !TextUtils.isEmpty(infoForInstall.getInstallPath())) {
										BDAutoUpdateSDK.cpUpdateInstall(context, infoForInstall.getInstallPath());
									}
									// 如果infoForInstall为null,则说明需要先下载，然后安装
									else {
										// 如果appUpdateInfo不为null,则说明存在新版本
										if (info != null) {
											// Download progress is shown through the static
											// loadingDialog. onStart first closes any dialog left
											// from an earlier run, and each end callback
											// (complete, fail, stop) dismisses the dialog and
											// nulls it.
											BDAutoUpdateSDK.cpUpdateDownload(MainActivity.instance, info,
													new CPUpdateDownloadCallback() {

														@Override
														public void onStart() {
															if (loadingDialog != null) {
																loadingDialog.dismiss();
																loadingDialog = null;
															}
															loadingDialog = new ProgressDialog(context);
															loadingDialog.setMessage("正在检查更新...");
															loadingDialog.show();
														}

														@Override
														public void onPercent(int percent, long rcvLen, long fileSize) {

														}

														@Override
														public void onDownloadComplete(String path) {
															if (loadingDialog != null) {
																loadingDialog.dismiss();
																loadingDialog = null;
															}
															// Install starts only after the dialog is gone,
															// using the path the SDK reports.
															BDAutoUpdateSDK.cpUpdateInstall(context, path);
														}

														@Override
														public void onFail(Throwable error, String content) {
															if (loadingDialog != null) {
																loadingDialog.dismiss();
																loadingDialog = null;
															}
														}

														@Override
														public void onStop() {
															if (loadingDialog != null) {
																loadingDialog.dismiss();
																loadingDialog = null;
															}
														}
													});
										} else {
											// A null info with no install path means no newer
											// version is available. The button's listener is
											// empty, so it adds no action of its own.
											final AlertDialog alertDialog = new AlertDialog(context);
											alertDialog.setMessageText("太好了，已经是最新版本");
											alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
												}
											});
											alertDialog.show();
										}
									}

								}
							});

				} else {
					PLog.verbose("SETTING", "检测更新");
					// The updater is obtained through getInstance on every manual check instead of
					// being stored on the page.
					UpdateApk apk = UpdateApk.getInstance(context);
					apk.update(true);
				}
			}
			else if(v == vipItem || v == restoreItem)
			{
			}
			else if(v == rateItem)
			{
				TongJi.trackEvent("设置----给个好评");
				// Opens the store listing through a market: URI. Any exception from startActivity,
				// such as no activity to handle it, is caught and shown as a toast instead of
				// propagating.
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse("market://details?id=cn.garmevio.jane"));
				try
				{
					getContext().startActivity(intent);
				}
				catch(Exception e)
				{ //异常抛出提示
					Toast.makeText(getContext(), "未安装浏览器,打开错误!", 200).show();
				}
			}
			else if(v == feedbackItem)
			{
				TongJi.trackEvent("设置----问题反馈");
				// Feedback is a web page, so it opens only when Utils.hasBrowser reports a
				// browser; otherwise a short toast is shown.
				if(Utils.hasBrowser(getContext()))
				{
					openFeedbackPage();
				}
				else
				{
					Toast.makeText(getContext(), "手机还没有安装浏览器", Toast.LENGTH_SHORT).show();
				}
			}
			else if(v == aboutItem)
			{
			}
			else if(v == backButton)
			{
				TongJi.trackEvent("设置----返回");
				// Back is routed through MainActivity.onBackPressed rather than handled locally.
				MainActivity.instance.onBackPressed();
			}
			else if(v == logoutButton)
			{
				new UIAlertViewDialog(getContext())
						.title("是否退出登录?")
						.negativeButton("取消", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{

							}
						})
						.positiveButton("退出", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
								// The stored session is cleared first, and only then does
								// MainActivity.checkAndRestoreSession run. Swapping the two calls
								// would check the session before it is removed.
								Configure.logout(getContext());
								MainActivity.instance.checkAndRestoreSession();
							}
						})
						.build()
						.showDialog();
			}
		}
	};

	/**
	 * Dims the back button to half opacity while it is pressed and restores it on release.
	 * Returning false lets the same touches still reach clickListener.
	 */
	private OnTouchListener touchListener = new OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				if(v == backButton)
				{
					backButton.setAlpha(0.5f);
				}
			}
			else if(event.getAction() == MotionEvent.ACTION_UP)
			{
				if(v == backButton)
				{
					backButton.setAlpha(1.0f);
				}
			}

			return false;
		}
	};

	public SettingAppPage(Context context)
	{
		super(context);
		// context must be set before initViews, which passes it to ThirdStatistics.onPageStart.
		this.context = context;
		initViews();
	}

	public SettingAppPage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		initViews();
	}

	/**
	 * Builds the whole view tree once per instance: a fixed top bar, then a ScrollView holding
	 * rows in display order. Display order is the order of the addView calls, so reordering
	 * sections means moving whole blocks here. Row visibility is decided here from Configure;
	 * afterwards only the phone-binding callbacks change it.
	 */
	private void initViews()
	{
		//添加第三方统计代码
		ThirdStatistics.onPageStart(context, "设置");

		RelativeLayout.LayoutParams rparams;
		LinearLayout.LayoutParams lparams;

		setOrientation(LinearLayout.VERTICAL);

		lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, topBarHeight);
		topBar = new RelativeLayout(getContext());
		addView(topBar, lparams);
		// Translucent black bar (alpha 0x33) drawn over the page background.
		topBar.setBackgroundColor(0x33000000);

		rparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rparams.addRule(RelativeLayout.CENTER_VERTICAL);
		backButton = new ImageView(getContext());
		backButton.setImageDrawable(Utils.createPressedDrawable(getContext(), R.drawable.main_topbar_back_out, R.drawable.main_topbar_back_over));
		backButton.setOnClickListener(clickListener);
		backButton.setOnTouchListener(touchListener);
		topBar.addView(backButton, rparams);

		rparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rparams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleText = new TextView(getContext());
		titleText.setTextSize(17);
		titleText.setTextColor(0xffffffff);
		titleText.setText("设置");
		topBar.addView(titleText, rparams);

		rparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rparams.addRule(RelativeLayout.CENTER_VERTICAL);
		rparams.rightMargin = Utils.toPixel(10);

		lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		scrollView = new ScrollView(getContext());
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setVerticalFadingEdgeEnabled(false);
		scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		addView(scrollView, lparams);

		lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		contentLayout = new LinearLayout(getContext());
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(contentLayout, lparams);

		/*
		 * 账户
		 */
		lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, sectionHeight);

		accountItem = new ItemView(getContext(), 0, false);
		accountItem.titleView.setText("账户");
		contentLayout.addView(accountItem, lparams);

		lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);

		passwordItem = new ItemView(getContext(), 1, true);
		passwordItem.label.setText("修改密码");
		passwordItem.setOnClickListener(clickListener);
		contentLayout.addView(passwordItem, lparams);
		// The change-password row shows only when Configure has a bound phone; the bind callbacks
		// make it visible later.
		if(TextUtils.isEmpty(Configure.getPocoPhone()))
		{
			passwordItem.setVisibility(GONE);
		}

		lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);

		phoneItem = new ItemView(getContext(), 1, false);
		phoneItem.label.setText("手机号");
		// A bound phone shows its number with the arrow hidden and no click listener. An unbound
		// phone shows 未绑定 and opens the bind page on tap.
		if(!TextUtils.isEmpty(Configure.getPocoPhone()))
		{
			phoneItem.valueText.setText(Configure.getPocoPhone());
			phoneItem.arrowView.setVisibility(INVISIBLE);
		}
		else
		{
			phoneItem.valueText.setText("未绑定");
			phoneItem.setOnClickListener(clickListener);
		}
		contentLayout.addView(phoneItem, lparams);

		/*
		 * 照片
		 */
		lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, sectionHeight);

		photoItem = new ItemView(getContext(), 0, false);
		photoItem.titleView.setText("照片");
		contentLayout.addView(photoItem, lparams);

		lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);

		// Type 2 gives the row a check icon instead of an arrow. setChecked must follow
		// construction, because checkView always starts as check_on whatever the stored setting
		// is.
		autoBeautyItem = new ItemView(getContext(), 2, false);
		autoBeautyItem.setOnClickListener(clickListener);
		autoBeautyItem.label.setText("自动美化");
		autoBeautyItem.setChecked(Configure.isAutoBeauty());
		autoBeautyItem.checkView.setOnClickListener(autoBeautyClickListener);
		contentLayout.addView(autoBeautyItem, lparams);

		/*
		 * 缓存
		 */
		lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, sectionHeight);

		cacheItem = new ItemView(getContext(), 0, false);
		cacheItem.titleView.setText("缓存设置");
		contentLayout.addView(cacheItem, lparams);

		lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);

		clearCacheItem = new ItemView(getContext(), 1, true);
		clearCacheItem.setOnClickListener(clickListener);
		clearCacheItem.label.setText("清除缓存");
		contentLayout.addView(clearCacheItem, lparams);

		lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);

		resetItem = new ItemView(getContext(), 1, false);
		resetItem.setOnClickListener(clickListener);
		resetItem.label.setText("重置");
		contentLayout.addView(resetItem, lparams);

		/**
		 * VIP
		 */
		lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, sectionHeight);

		// Hidden VIP section title. The item variable is reused below for the blank row above the
		// logout button.
		ItemView item = new ItemView(getContext(), 0, false);
		item.titleView.setText("VIP");
		contentLayout.addView(item, lparams);
		item.setVisibility(GONE);

		lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);

		vipItem = new ItemView(getContext(), 1, true);
		vipItem.setOnClickListener(clickListener);
		vipItem.label.setText("至臻VIP服务");
		contentLayout.addView(vipItem, lparams);
		vipItem.setVisibility(GONE);

		lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);

		restoreItem = new ItemView(getContext(), 1, true);
		restoreItem.setOnClickListener(clickListener);
		restoreItem.label.setText("恢复已购");
		contentLayout.addView(restoreItem, lparams);
		restoreItem.setVisibility(GONE);

		/*
		 * 版本
		 */
		lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, sectionHeight);

		// A section title with clickListener attached, but no branch in clickListener matches it.
		versionItem = new ItemView(getContext(), 0, false);
		versionItem.titleView.setText("版本");
		versionItem.setOnClickListener(clickListener);
		contentLayout.addView(versionItem, lparams);

		lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);

		checkUpdateItem = new ItemView(getContext(), 1, true);
		checkUpdateItem.setOnClickListener(clickListener);
		checkUpdateItem.label.setText("检查更新");
		contentLayout.addView(checkUpdateItem, lparams);
		checkUpdateItem.setVisibility(GONE);

		lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);

		rateItem = new ItemView(getContext(), 1, true);
		rateItem.setOnClickListener(clickListener);
		rateItem.label.setText("给个好评");
		contentLayout.addView(rateItem, lparams);

		lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);

		feedbackItem = new ItemView(getContext(), 1, true);
		feedbackItem.setOnClickListener(clickListener);
		feedbackItem.label.setText("问题反馈");
		contentLayout.addView(feedbackItem, lparams);

		lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);

		aboutItem = new ItemView(getContext(), 1, false);
		aboutItem.setOnClickListener(clickListener);
		aboutItem.label.setText("关于");
		contentLayout.addView(aboutItem, lparams);
		aboutItem.setVisibility(GONE);

		lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);

		// Untitled section-type row that acts as a full itemHeight spacer between the last section
		// and the logout button; its listener matches no branch.
		item = new ItemView(getContext(), 0, false);
		item.setOnClickListener(clickListener);
		contentLayout.addView(item, lparams);

		lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);

		// The bottom margin leaves one section height of empty space below the logout button at
		// the end of the scroll.
		lparams.bottomMargin = sectionHeight;
		logoutButton = new TextView(getContext());
		contentLayout.addView(logoutButton, lparams);
		logoutButton.setBackgroundDrawable(Utils.createPressedStateDrawable(getContext(), new ColorDrawable(0xb2ffffff), new ColorDrawable(0x7fffffff)));
		logoutButton.setGravity(Gravity.CENTER);
		logoutButton.setText("退出登录");
		logoutButton.setTextColor(0xff57484b);
		logoutButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
		logoutButton.setOnClickListener(clickListener);
		logoutButton.setVisibility(VISIBLE);

	}

	/**
	 * Stores bmp for sub-pages but paints the page from Utils.getBackgroundBitmap(context), not
	 * from bmp itself. A null or recycled bmp falls back to the puzzle_bg resource and leaves
	 * background unchanged, which is still null if no valid bitmap was ever passed.
	 */
	public void setEffect(Bitmap bmp)
	{
		if(bmp != null && !bmp.isRecycled())
		{
			background = bmp;
			setBackgroundDrawable(new BitmapDrawable(Utils.getBackgroundBitmap(context)));
		}
		else
		{
			setBackgroundResource(R.drawable.puzzle_bg);
		}

		if(phoneItem != null)
		{
		}
	}

	/**
	 * Opens the binding page over a background made from a capture of the whole activity, so
	 * getContext() must be an Activity or the cast fails. The TokenInfo carries the stored uid2
	 * and access token so the page can bind against the current account.
	 */
	private void showPhoneBindPage()
	{
		Bitmap bmp = Utils.makeBackgroundBitmap(ScreenCutUtils.captureActivity((Activity)getContext()));

		RegisterLoginPage page = new RegisterLoginPage(getContext(), bmp);
		page.setTipTv("绑定手机后可用手机号登录");
		page.setWithHead(true);
		TokenInfo info = new TokenInfo();
		info.token = Configure.getPocoUid2();
		info.tokenSecret = Configure.getPocoAccessToken();
		page.setTokenInfo(info);
		// The callback is attached after the page is shown. Both success paths turn phoneItem into
		// a read-only row showing the number and reveal passwordItem.
		MainActivity.instance.showOverlayPage(page);
		page.setBindCallback(new BindCallback()
		{
			@Override
			public void onBindSuccess()
			{
				phoneItem.valueText.setText(Configure.getPocoPhone());
				phoneItem.arrowView.setVisibility(View.INVISIBLE);
				phoneItem.setBackgroundDrawable(new ColorDrawable(0xb2ffffff));
				phoneItem.setOnClickListener(null);
				passwordItem.setVisibility(VISIBLE);
				// A successful bind also credits the user through UserIntegralManager with the
				// RelateMobilePhone action; the mobile-login path below does not.
				UserIntegralManager.getInstance(getContext()).incomeByAction(UserIntegralManager.IncomeActionId.RelateMobilePhone);
			}

			@Override
			public void onMobileLoginSuccess()
			{
				// After a mobile login the rows are refreshed from the UserInfoLoader callback.
				// The listener is registered before updateUserInfo starts, so the update result
				// can reach it.
				UserInfoLoader.getInstance().setUpdateListener(new UserInfoLoader.UpdateListener()
				{
					@Override
					public void onUpdated()
					{
						phoneItem.valueText.setText(Configure.getPocoPhone());
						phoneItem.arrowView.setVisibility(View.INVISIBLE);
						phoneItem.setBackgroundDrawable(new ColorDrawable(0xb2ffffff));
						phoneItem.setOnClickListener(null);
						passwordItem.setVisibility(VISIBLE);
					}
				});
				UserInfoLoader.getInstance().updateUserInfo(Configure.getPocoUid2(), Configure.getPocoAccessToken());
			}
		});
	}

	/**
	 * Static, so one progress dialog is shared by every SettingAppPage instance and outlives the
	 * page. Only the download callbacks create and clear it.
	 */
	private static ProgressDialog loadingDialog;

	/**
	 * Builds a GET URL from device details and opens it with a VIEW intent, then returns the final
	 * URL, which the caller here ignores. The query holds the four bundle entries from buildQuery
	 * followed by phone_type, for example
	 * ?appname=poco_jane_android&client_ver=…&os_ver=…&memory=256MB&phone_type=….
	 */
	private String openFeedbackPage()
	{
		// Heap limit in MB as text; for example, 268435456 bytes becomes 256MB.
		String memory = java.lang.Long.valueOf(Runtime.getRuntime().maxMemory()) / 1024 / 1024 + "MB";
		Bundle bundle = new Bundle();
		bundle.putString("appname", "poco_jane_android");
		bundle.putString("client_ver", Utils.getVersionName(context).trim());
		bundle.putString("os_ver", android.os.Build.VERSION.RELEASE);
		bundle.putString("memory", memory);

		String phoneType = Build.MODEL;
		//采集cpu
		PhoneTools phoneTools_cpu = new PhoneTools();
		String cpuInfo = phoneTools_cpu.getCpuName(phoneTools_cpu.getCpuInfo());
		// phone_type is URL-encoded only when a CPU name is found, which turns model and CPU into
		// one value such as model%2C+cpu. Without a CPU name, or if encoding throws, the raw
		// Build.MODEL is sent.
		if(!TextUtils.isEmpty(cpuInfo))
		{
			try
			{
				phoneType = URLEncoder.encode(Build.MODEL + ", " + cpuInfo, "UTF-8");
			}
			catch(UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}

		final String feedbackUrlPath = "http://feedback.example/app/feedback/index.php?";
		String url = feedbackUrlPath + buildQuery(bundle);
		// phone_type goes into the bundle only after buildQuery has run, so it is left out of the
		// generated query and appended by hand below as the last parameter.
		bundle.putString("phone_type", phoneType);

		StringBuffer sb = new StringBuffer(url);
		sb.append("&").append("phone_type").append("=").append(bundle.getString("phone_type"));

		String finalUrl = sb.toString();
		Uri uri = Uri.parse(finalUrl);

		Intent intent = new Intent("android.intent.action.VIEW", uri);
		context.startActivity(intent);
		return finalUrl;
	}

	/**
	 * Joins every bundle key as key=value, with & between pairs and no leading separator, in
	 * keySet iteration order; values come from getString. Null params and an empty bundle both
	 * yield an empty string. Example: {a:1, b:2} gives a=1&b=2, or b=2&a=1 depending on the
	 * iteration order.
	 */
	private String buildQuery(Bundle params)
	{
		String getUrl = "";
		if(params == null)
		{
			return getUrl;
		}
		else
		{
			boolean isFirst = true;
			StringBuilder query = new StringBuilder();
			Set<String> keys = params.keySet();

			for(String key : keys)
			{
				if(isFirst)
				{
					isFirst = false;
				}
				else
				{
					query.append("&");
				}
				query.append(key).append("=").append(params.getString(key));
			}
			getUrl = query.toString();
		}

		return getUrl;
	}

	/**
	 * Row widget whose layout depends on type. Type 0 is a section title with only titleView, type
	 * 1 has label, valueText and a right arrow, and any other value has label and a check icon.
	 * Fields for the other types stay null, so callers must only touch the ones created for the
	 * row's type.
	 */
	class ItemView extends RelativeLayout
	{
		private Context context;
		private int leftPadding = Utils.dpToPixel(15);
		private int contentLeftMargin = Utils.scaleSize(53);
		private int sideMargin = Utils.dpToPixel(23);

		public RelativeLayout contentLayout;
		public TextView label;
		public TextView valueText;
		public ImageView arrowView;
		public ImageView checkView;

		public TextView titleView;

		/**
		 * Starts true to match the check_on image set in setup; setChecked keeps the flag and the
		 * image in step.
		 */
		public boolean checked = true;
		public boolean showDivider = false;

		public ItemView(Context context, int type, boolean showDivider)
		{
			super(context);

			this.context = context;
			this.showDivider = showDivider;

			setup(context, type);
		}

		/**
		 * Valid only for rows built with a type other than 0 or 1, because checkView is created
		 * only for those.
		 */
		public void setChecked(boolean checked)
		{
			this.checked = checked;

			if(checked)
			{
				checkView.setImageResource(R.drawable.check_on);
			}
			else
			{
				checkView.setImageResource(R.drawable.check_off);
			}
		}

		private void setup(Context context, int type)
		{
			if(type == 0)
			{ //区域标题
				LayoutParams rparams;

				rparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				rparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				rparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				rparams.leftMargin = leftPadding;
				rparams.bottomMargin = Utils.dpToPixel(10);
				titleView = new TextView(context);
				titleView.setTextColor(Color.argb((int)(255 * 0.6f), 255, 255, 255));
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				addView(titleView, rparams);
			}
			else
			{
				LayoutParams rparams;

				// Non-title rows get an almost opaque white background (alpha 0xe6), while title
				// rows let the page background show through.
				setBackgroundColor(0xe6ffffff);

				rparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				rparams.leftMargin = contentLeftMargin;
				contentLayout = new RelativeLayout(context);
				addView(contentLayout, rparams);

				rparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				rparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				rparams.addRule(RelativeLayout.CENTER_VERTICAL);
				label = new TextView(context);
				label.setTextColor(0xff57484b);
				label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				contentLayout.addView(label, rparams);

				if(type == 1)
				{
					rparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					rparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					rparams.addRule(RelativeLayout.CENTER_VERTICAL);
					rparams.rightMargin = Utils.scaleSize(30);
					arrowView = new ImageView(context);
					// Id 8 lets valueText position itself LEFT_OF the arrow. RelativeLayout
					// resolves ids among siblings, so every type-1 row can reuse it inside its own
					// contentLayout.
					arrowView.setId(8);
					arrowView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					arrowView.setImageResource(R.drawable.portfolio_arrow);
					contentLayout.addView(arrowView, rparams);

					rparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					rparams.addRule(RelativeLayout.CENTER_VERTICAL);
					rparams.addRule(RelativeLayout.LEFT_OF, 8);
					rparams.rightMargin = Utils.dpToPixel(11);
					valueText = new TextView(context);
					valueText.setTextColor(0x66000000);
					valueText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
					contentLayout.addView(valueText, rparams);
				}
				else
				{
					rparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					rparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					rparams.addRule(RelativeLayout.CENTER_VERTICAL);
					rparams.rightMargin = Utils.scaleSize(10);
					checkView = new ImageView(context);
					checkView.setImageResource(R.drawable.check_on);
					contentLayout.addView(checkView, rparams);
				}

				// Adds a 1-pixel line at the row's bottom, indented by the same left margin as the
				// content so it starts under the label.
				if(showDivider)
				{
					rparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
					rparams.leftMargin = contentLeftMargin;
					rparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					View view = new View(getContext());
					addView(view, rparams);
					view.setBackgroundColor(0xffc2cbc3);
				}
			}
		}

	}

	/**
	 * Back is delegated to the base layout's startExit, and its result is returned to the caller.
	 */
	@Override
	public boolean handleBack()
	{
		return startExit();
	}

	/**
	 * The page handles none of the activity lifecycle, key or result events; each of these hooks
	 * simply returns false.
	 */
	@Override
	public boolean onActivityStopped()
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
	public boolean onActivityKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}

	/**
	 * Ends the statistics page session begun by ThirdStatistics.onPageStart in initViews.
	 */
	@Override
	public void onClose()
	{
		//添加第三方统计代码
		ThirdStatistics.onPageEnd(context, "设置");

	}

	@Override
	public void onRestore()
	{

	}
	private Handler handler = new Handler(Looper.getMainLooper());
}
