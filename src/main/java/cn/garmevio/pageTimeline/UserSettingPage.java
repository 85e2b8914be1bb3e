/*
 * Builds a menu page of grouped rows, each leading to another screen of the app, and handles the
 * rows' clicks. The constructor starts page statistics and creates a MissionHelper. setPageData
 * then sets the background and calls buildLayout, which stacks a top bar and ItemView rows in one
 * vertical LinearLayout; setPageData must run before any click, since the rows and userInfo are
 * created there. One shared click listener sends each row to a MainActivity.instance method. The
 * cloud album row first needs a stored phone; without one it shows a register/login overlay whose
 * bind callback clicks the row again. onClose undoes the page's state: it clears the guide dot,
 * ends statistics, recycles the background unless keepBackground is set, and detaches listeners.
 */
package cn.garmevio.pageTimeline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.config.Configure;
import cn.garmevio.config.RecordOperate;
import cn.garmevio.httpService.TokenInfo;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.login2.entity.UserInfo;
import cn.garmevio.myShare.BindCallback;
import cn.garmevio.myShare.MissionGuideDot;
import cn.garmevio.myShare.MissionHelper;
import cn.garmevio.myShare.RegisterLoginPage;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.userCenterPage.DownloadHistoryPage;
import cn.garmevio.userCenterPage.UserInfoLoader;
import cn.garmevio.userCenterPage.UserInfoManager;
import cn.garmevio.userCenterPage.UserIntegralManager;
import cn.garmevio.utils.ScreenCutUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.ItemView;

public class UserSettingPage extends RelativeLayout implements IPage
{
	//页面引用变量
	private Context						context;
	private ItemView                 	integralItem;
	private ItemView                 	missionItem;
	/**
	 * Created in the constructor with MainActivity.instance, used by the mission hall and wallet
	 * rows, and released in onClose through unregisterEventBus.
	 */
	private MissionHelper				missionHelper;
	private ItemView                    walletItem;
	private ItemView                    cloudAlbumItem;
	private ItemView                    materialLibraryItem;
	private RelativeLayout              topBar;
	private ItemView                    downloadHistoryItem;
	private ItemView                    pinyinItem;
	private ItemView                    settingsItem;

	private ImageButton                 backButton;

	//数据
	private Drawable					backgroundDrawable;                    //页面背景
	/**
	 * Set in buildLayout and refreshed by the bind and mobile-login callbacks; showCloudAlbumLogin
	 * reads its id and access token, so setPageData must have run first.
	 */
	private UserInfo userInfo;
	/**
	 * Static, so the value is shared by all instances; this class only ever sets it to true (in
	 * the cloud album branch), and while it is true onClose leaves the background bitmap
	 * unrecycled.
	 */
	public static boolean keepBackground = false;//是否保存背景到别的页面


	//尺寸相关
	private int topBarHeight = Utils.toRealPixel(90);            //顶部栏高度
	/**
	 * All three sizes are 90 design units passed through Utils.toRealPixel, so the top bar,
	 * section headers and rows share one height.
	 */
	private int sectionHeaderHeight = Utils.toRealPixel(90);            //分组标签高度
	private int itemHeight = Utils.toRealPixel(90);            //子项高度


	/**
	 * 初始化页面
	 *
	 * @param context
	 */
	public UserSettingPage(Context context)
	{
		super(context);
		this.context = context;
		missionHelper = new MissionHelper(MainActivity.instance);
		ThirdStatistics.onPageStart(context, "其他菜单");//统计页面开始

	}

	/**
	 * Each call runs buildLayout, which adds a new content layout, so call it once per page. The
	 * shown background always comes from Utils.getBackgroundBitmap; the argument is only kept in
	 * backgroundDrawable for the settings row and onClose.
	 */
	public void setPageData(Drawable background)
	{
		if(background != null)
		{
			backgroundDrawable = background;
			// The cast means a non-null background must be a BitmapDrawable, or a
			// ClassCastException is thrown.
			Bitmap bmp = ((BitmapDrawable)backgroundDrawable).getBitmap();
			if(bmp != null && !bmp.isRecycled())
			{
				setBackgroundDrawable(new BitmapDrawable(Utils.getBackgroundBitmap(context)));
			}
			else
			{
				setBackgroundDrawable(new BitmapDrawable(Utils.getBackgroundBitmap(context)));
			}
		}
		else
		{
			setBackgroundDrawable(new BitmapDrawable(Utils.getBackgroundBitmap(context)));
		}

		buildLayout();
	}

	/**
	 * 初始化布局
	 */
	private void buildLayout()
	{
		// A snapshot taken when the layout is built; later login changes reach it only through the
		// callbacks in showCloudAlbumLogin.
		userInfo = UserInfoManager.getUserInfo();
		LinearLayout contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutParams contentParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT
		);
		// Children appear top to bottom in the order they are added below, so reordering the
		// addView calls reorders the menu.
		addView(contentLayout, contentParams);

		//顶栏
		topBar = new RelativeLayout(context);
		LinearLayout.LayoutParams topBarParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				topBarHeight
		);
		// Alpha 0x33 over black gives a translucent dark strip on top of the page background.
		topBar.setBackgroundColor(0x33000000);
		contentLayout.addView(topBar, topBarParams);

		//返回按钮
		backButton = new ImageButton(context);
		// The back button is 139 design units wide, pinned to the left and centred vertically in
		// the top bar.
		RelativeLayout.LayoutParams backButtonParams = new LayoutParams(
				Utils.toRealPixel(139),
				LayoutParams.WRAP_CONTENT
				);
		backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		backButton.setImageResource(R.drawable.timeline_back);
		backButton.setOnClickListener(clickListener);
		backButton.setBackgroundColor(0x00000000);
		topBar.addView(backButton, backButtonParams);

		//增值服务区
		LinearLayout.LayoutParams subscriptionHeaderParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				sectionHeaderHeight
		);
		// Section headers use ItemView type 0 and set label; clickable rows use type 1 and set
		// nameText instead.
		ItemView subscriptionHeader = new ItemView(getContext(),0,false);
		subscriptionHeader.label.setText("增值服务");
		contentLayout.addView(subscriptionHeader, subscriptionHeaderParams);

		LinearLayout.LayoutParams missionItemParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				itemHeight
		);
		missionItem = new ItemView(getContext(),1,true);
		missionItem.setOnClickListener(clickListener);
		missionItem.nameText.setText("任务大厅");
		contentLayout.addView(missionItem, missionItemParams);
		// The mission row's red dot follows the persisted third-dot flag; clicking the row or
		// closing the page clears that flag.
		MissionGuideDot mMissionHuideDot=new MissionGuideDot(getContext());
		if(mMissionHuideDot.isThirdDotSet()){
			missionItem.newTipDot.setVisibility(VISIBLE);
		}
		else{
			missionItem.newTipDot.setVisibility(GONE);
		}

		LinearLayout.LayoutParams cloudAlbumItemParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				itemHeight
		);
		cloudAlbumItem = new ItemView(getContext(),1,true);
		cloudAlbumItem.setOnClickListener(clickListener);
		cloudAlbumItem.nameText.setText("云相册");
		contentLayout.addView(cloudAlbumItem, cloudAlbumItemParams);


		LinearLayout.LayoutParams integralItemParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				itemHeight
		);
		integralItem = new ItemView(getContext(),1,true);
		integralItem.setOnClickListener(clickListener);
		integralItem.nameText.setText("我的积分");
		contentLayout.addView(integralItem, integralItemParams);

		LinearLayout.LayoutParams walletItemParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				itemHeight
		);
		walletItem = new ItemView(getContext(),1,true);
		walletItem.setOnClickListener(clickListener);
		walletItem.nameText.setText("钱包");
		contentLayout.addView(walletItem, walletItemParams);

		// With the switch off, both the mission and wallet rows become GONE, so they take no space
		// but still exist for the listener.
		if(!Configure.isMissionHallSwitchOn())
		{
			missionItem.setVisibility(GONE);
			walletItem.setVisibility(GONE);
		}

		//我的素材区
		LinearLayout.LayoutParams materialHeaderParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				sectionHeaderHeight
		);
		ItemView myMaterialHeader = new ItemView(getContext(),0,false);
		myMaterialHeader.label.setText("我的素材");
		contentLayout.addView(myMaterialHeader, materialHeaderParams);

		LinearLayout.LayoutParams materialLibraryItemParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				itemHeight
		);
		materialLibraryItem = new ItemView(getContext(),1,true);
		materialLibraryItem.setOnClickListener(clickListener);
		materialLibraryItem.nameText.setText("素材库");
		contentLayout.addView(materialLibraryItem, materialLibraryItemParams);

		LinearLayout.LayoutParams headImageParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				itemHeight
		);
		downloadHistoryItem = new ItemView(getContext(),1,true);
		downloadHistoryItem.setOnClickListener(clickListener);
		downloadHistoryItem.nameText.setText("历史下载");
		contentLayout.addView(downloadHistoryItem, headImageParams);

		//简拼教程区
		LinearLayout.LayoutParams pinyinHeaderParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				sectionHeaderHeight
		);
		ItemView pinyinHeader = new ItemView(getContext(),0,false);
		pinyinHeader.label.setText("简拼教程");
		contentLayout.addView(pinyinHeader, pinyinHeaderParams);

		LinearLayout.LayoutParams pinyinItemParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				itemHeight
		);
		pinyinItem = new ItemView(getContext(),1,false);
		pinyinItem.setOnClickListener(clickListener);
		pinyinItem.nameText.setText("玩转简拼");
		// The dot is only made visible here; when the check fails it keeps ItemView's default
		// visibility.
		if(Configure.isPlayJane()){
			pinyinItem.newTipDot.setVisibility(View.VISIBLE);
		}

		contentLayout.addView(pinyinItem, pinyinItemParams);

		//设置区
		LinearLayout.LayoutParams settingHeaderParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				sectionHeaderHeight
		);
		ItemView settingHeader = new ItemView(getContext(),0,false);
		settingHeader.label.setText("设置");
		contentLayout.addView(settingHeader, settingHeaderParams);

		LinearLayout.LayoutParams settingItemParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				itemHeight
		);
		settingsItem = new ItemView(getContext(),1,false);
		settingsItem.setOnClickListener(clickListener);
		settingsItem.nameText.setText("通用设置");
		contentLayout.addView(settingsItem, settingItemParams);
	}

	/**
	 * Dispatches by view identity, so each branch matches only the exact row or button it was
	 * registered on.
	 */
	private OnClickListener clickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(v == integralItem)
			{
				TongJi.trackEvent("积分入口");
				MainActivity.instance.showIntegralPage();
			}
			else if(v == missionItem){
				TongJi.trackEvent("任务大厅入口");
				RecordOperate.appendRecord("个人信息",false);
				missionHelper.openMissionHall(MainActivity.instance);
				// Hiding the dot and clearing the stored flag together keeps it hidden now and
				// also when the page is built again.
				missionItem.newTipDot.setVisibility(GONE);
				MissionGuideDot mMissionHuideDot=new MissionGuideDot(getContext());
				mMissionHuideDot.clearThirdDot();
			}
			else if(v == walletItem){
				TongJi.trackEvent("钱包入口");
				RecordOperate.appendRecord("个人信息",false);
				missionHelper.openWallet(MainActivity.instance);
			}
			else if(v == cloudAlbumItem)
			{
				TongJi.trackEvent("首页/个人信息/云相册");
				// A stored phone that is empty or the literal text "null" counts as not registered
				// and leads to the login overlay.
				if(Configure.getPocoPhone().equals("null") || TextUtils.isEmpty(Configure.getPocoPhone())  )
				{
					showCloudAlbumLogin(cloudAlbumItem);
				}
				else
				{
					// backgroundDrawable is put into slot 0 of the params MainActivity returns for
					// id 20, so keepBackground stops onClose from recycling a bitmap that another
					// page now holds.
					keepBackground = true;
					Bitmap bitmap = Utils.getBackgroundBitmap(context);
					BitmapDrawable drawable = new BitmapDrawable(bitmap);
					Object[] params = MainActivity.instance.getPageParams(20);
					if(params != null)
					{
						// A Bitmap already in slot 0 is recycled before the slot is replaced.
						if(params[0] instanceof Bitmap)
						{
							((Bitmap)(params[0])).recycle();
						}
						params[0] = null;
						params[0] = backgroundDrawable;
					}
					MainActivity.instance.showCloudAlbumMain(drawable);
				}
			}
			else if(v == materialLibraryItem)
			{
				TongJi.trackEvent("个人信息----素材库");
				MainActivity.instance.addMaterialListPage(null, 0, 0, null, null, false);
			}
			else if(v == downloadHistoryItem)
			{
				DownloadHistoryPage.open(context);
			}
			else if(v == pinyinItem)
			{
				TongJi.trackEvent("个人信息----玩转简拼");
				pinyinItem.newTipDot.setVisibility(GONE);
				MainActivity.instance.showVersionUpPage();
			}
			else if(v == settingsItem)
			{
				TongJi.trackEvent("个人信息----通用设置");
				// Passes the kept background's bitmap when there is one, otherwise a freshly built
				// background bitmap.
				MainActivity.instance.showSettingAppPage(backgroundDrawable != null ? ((BitmapDrawable)backgroundDrawable).getBitmap() : Utils.getBackgroundBitmap(context));
			}
			else if(v == backButton)
			{
				// Back is delegated to the activity, which decides how to close this page.
				MainActivity.instance.onBackPressed();
			}
		}
	};

	/**
	 * Adds the awarded count to the stored integral text, with empty text counting as 0: stored
	 * "120" plus count 5 saves "125". Text that is not an integer makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	private UserIntegralManager.AddUserIntegralCallBack integralCallback = new UserIntegralManager.AddUserIntegralCallBack()
	{
		@Override
		public void onIntegralAdded(int count)
		{
			int origin = !TextUtils.isEmpty(Configure.getPocoIntegral()) ? Integer.parseInt(Configure.getPocoIntegral()) : 0;
			Configure.setPocoIntegral(String.valueOf(origin + count));
			Configure.saveConfig(getContext());
		}
	};

	/**
	 * 未登录时显示注册页面，绑定后进入云相册
	 * @param v 云相册项
	 */
	private void showCloudAlbumLogin(View v)
	{
		Bitmap bmp = null;
		// The cast requires the page's context to be an Activity, since the screen capture needs
		// one.
		Activity activity = (Activity) getContext();
		// The current screen, converted by Utils.toBackgroundBitmap, becomes the overlay's
		// background.
		bmp = Utils.toBackgroundBitmap(ScreenCutUtils.captureScreen(activity));
		RegisterLoginPage page = new RegisterLoginPage(getContext(),bmp);
		page.setTipTv("使用云相册需注册美人通行证");
		page.setWithHead(true);
		// The token pair comes from userInfo, so it must be non-null here.
		TokenInfo tokenInfo = new TokenInfo();
		tokenInfo.token = userInfo.mUserId;
		tokenInfo.tokenSecret = userInfo.mAccessToken;
		page.setTokenInfo(tokenInfo);
		MainActivity.instance.showOverlayPage(page);

		page.setBindCallback(new BindCallback()
		{
			@Override
			public void onBindSuccess()
			{
				userInfo = UserInfoManager.getUserInfo();
				// Running the row's click again re-checks the stored phone: if it is now set the
				// album opens, otherwise the login overlay is shown once more.
				cloudAlbumItem.callOnClick();//进入云相册页面

				//绑定手机，积分奖励
				UserIntegralManager.getInstance(getContext()).incomeByAction(UserIntegralManager.IncomeActionId.RelateMobilePhone);

				// The callback is registered after the income request, and onClose sets it back to
				// null.
				UserIntegralManager.getInstance(getContext()).setAddUserIntegralCallBack(integralCallback);

			}

			@Override
			public void onMobileLoginSuccess()
			{
				// After a mobile login, userInfo is refreshed only when the loader reports the
				// update for the uid and token now stored in Configure.
				UserInfoLoader.getInstance().setUpdateListener(new UserInfoLoader.UpdateListener()
				{
					@Override
					public void onUpdated()
					{
						userInfo = UserInfoManager.getUserInfo();
					}
				});
				UserInfoLoader.getInstance().updateUserInfo(Configure.getPocoUid2(),Configure.getPocoAccessToken());

			}
		});
	}

	/**
	 * The result, key and back hooks all return false and do nothing else.
	 */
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
	public boolean handleBack()
	{
		return false;
	}

	@Override
	public void onClose()
	{
		// The guide-dot flag is cleared whenever the page closes, whether or not the mission row
		// was clicked.
		new MissionGuideDot(context).clearThirdDot();
		ThirdStatistics.onPageEnd(context, "其他菜单");
		if(!keepBackground && backgroundDrawable != null)
		{
			Bitmap bmp = ((BitmapDrawable)backgroundDrawable).getBitmap();
            if(bmp != null)
			{
				bmp.recycle();
			}
		}
		// Clearing both listeners keeps the singletons from calling into a closed page.
		UserIntegralManager.getInstance(getContext()).setAddUserIntegralCallBack(null);
		UserInfoLoader.getInstance().setUpdateListener(null);
		missionHelper.unregisterEventBus();
	}

	@Override
	public void onRestore()
	{

	}

	@Override
	public boolean onActivityStarted()
	{
		return false;
	}

	@Override
	public boolean onActivityResumed()
	{
		// Clears the records that the mission and wallet branches append before they leave this
		// page.
		RecordOperate.clearRecord();
		return false;
	}

	@Override
	public boolean onActivityPaused()
	{
		return false;
	}

	@Override
	public boolean onActivityStopped()
	{
		return false;
	}

	@Override
	public boolean onActivityDestroyed()
	{
		return false;
	}
}
