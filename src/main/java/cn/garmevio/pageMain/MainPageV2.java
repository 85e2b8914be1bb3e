/*
 * Builds and runs the home screen as a RelativeLayout page: a 3D gallery of home templates mixed
 * with up to eight ad slots, top and bottom button rows, a user avatar with a red dot and a count
 * badge, and, when the splash ad image is on disk, a side ad panel that slides open into a
 * full-screen advertisement view. The constructor only works out item sizes. setShowPicIndex must
 * be called next: it merges the ad slots into a private copy of the home resource list, builds
 * every view and loads the avatar. Gallery taps are routed by the item's open URL or template
 * tracking id to MainActivity pages, an external browser or mission screens. HomeResEvent posts on
 * EventBus rebuild the list, and onClose or onActivityDestroyed unregister and drop it.
 */
package cn.garmevio.pageMain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.EventBusEvent.HomeResEvent;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.appSets.AppSetsPage;
import cn.garmevio.bootScreen.AdvertiseListener;
import cn.garmevio.bootScreen.AdvertisementInfo;
import cn.garmevio.bootScreen.AdvertisementUtils;
import cn.garmevio.browser.BrowserPage;
import cn.garmevio.business.json.BusinessResource;
import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.config.ImageLoaderConfig;
import cn.garmevio.config.RecordOperate;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.download.MainAdBusyResource;
import cn.garmevio.jane.AdvertisementView;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jsonBean.AdData;
import cn.garmevio.jsonParse.ParseJsonUtils;
import cn.garmevio.lottery.JaneLottery;
import cn.garmevio.myShare.HomeLoginPage;
import cn.garmevio.myShare.MissionGuideDot;
import cn.garmevio.myShare.MissionHelper;
import cn.garmevio.myShare.OnShareLoginListener;
import cn.garmevio.pageAbout.PhoneTools;
import cn.garmevio.pageSetting.SettingPage;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.puzzle.TextTempInfo;
import cn.garmevio.resource.HomeRes;
import cn.garmevio.resource.HomeResManager;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.userCenterPage.UserInfoLoader;
import cn.garmevio.userCenterPage.UserIntegralManager;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.DebugUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.MD5Utils;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.ScreenCutUtils;
import cn.garmevio.utils.SimpleOkHttpDownloadUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.versionUp.VersionUpIntroducePage;
import cn.garmevio.versionUp.VersionUpManager;
import cn.garmevio.widget.RoundedImageView;

import com.example.administrator.horizontallistview.AbsHorizontalListView;
import com.example.administrator.horizontallistview.AdapterView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 自定义主页
 */
public class MainPageV2 extends RelativeLayout implements IPage {
	private String logTag = this.getClass().getName();
	private Context context = null;

	/**
	 * Working list shown by the gallery, built by loadHomeRes as a copy of the manager's list with
	 * ad entries inserted or swapped in; releaseResources sets it to null, after which the adapter
	 * reports zero items.
	 */
	private ArrayList<HomeRes> homeResList = null;
	/**
	 * Gallery position to start at; it is refreshed from gallery.getCenterIndex() before leaving
	 * the page and passed on to showModelList or showAboutPage.
	 */
	private int currentIndex = 0;
	/**
	 * Share of the screen width an item starts from, before the device adjustments in
	 * computeItemWidth.
	 */
	private float itemWidthRatio = 0.62f;
	/**
	 * Item height is item width times this factor, so each item is about 1.78 times taller than it
	 * is wide.
	 */
	private float itemHeightRatio = 1.7772278f;

	/**
	 * Set once in the constructor from the screen size; the adapter uses itemWidth and itemHeight
	 * for every item's layout params.
	 */
	private int screenWidth, itemWidth, itemHeight;
	/**
	 * startOffset centres one item on screen; centerOffset is what is left over after integer
	 * division, either 0 or -1.
	 */
	private int startOffset, centerOffset;

	/** 封装的图库 */
	private Gallery3DView gallery;

	/**
	 * Obtained lazily in loadHomeRes; loadHeadImage does nothing while this is still null.
	 */
	protected ImageLoader imageLoader;
	/** 当前操作显示图片 Bitmap */
	protected Bitmap cachedBitmap;
	/**
	 * Created in setupViews; refreshHome only notifies it when it exists.
	 */
	private MyGalleryAdapter galleryAdapter;

	/** 底部按钮栏 */
	private RelativeLayout bottomBar;
	/** logo按钮 */
	private ImageButton logoButton;
	/**更多模板*/
	private ImageButton moreButton;
	/**设置*/
	private ImageButton settingButton;
	/**精彩推荐*/
	private ImageButton recommendButton;
	/**广场*/
	private ImageButton plazaButton;
	/**抽奖按钮*/
	private ImageView lotteryImage;
	/**头像*/
	private ImageButton headButton;//没有头像数据时显示空白头像
	/**
	 * Shares one cell with headButton; headButton is shown on top whenever no avatar bitmap could
	 * be loaded.
	 */
	private RoundedImageView headImage;//有数据时显示
	/**
	 * Count badge is created hidden in setupViews and nothing on this page makes it visible.
	 */
	private FrameLayout badgeLayout;
	private ImageView badgeBackground;
	private TextView countText;
	private ImageView redDot;

	/**
	 * Serves as the gallery's view id and as the base for the other ids, so RelativeLayout rules
	 * such as BELOW and ABOVE can point at the gallery and the bottom bar.
	 */
	private static final int GALLERY_MAX_INDEX = 256; // 图库的id
	private static final int SETTING_ID = GALLERY_MAX_INDEX + 2; //三道杠
	private static final int LOGO_ID = GALLERY_MAX_INDEX + 4; // logo
	private static final int RECOM_ID = GALLERY_MAX_INDEX + 3; // 推荐
	/**
	 * Unlike the other ids, this one is not derived from GALLERY_MAX_INDEX.
	 */
	private static final int LOTTERY_ID = 153; // 抽奖
	private static final int BOTTOM_BAR_ID = GALLERY_MAX_INDEX + 6; // 底部条
	
	/**
	 * Side entry panel for the splash advertisement; it stays null unless the ad image decodes in
	 * setupViews, and adView is only created when it is non-null.
	 */
	private LinearLayout adLayout; //广告模块
	private AdvertisementView adView;
	
	/**
	 * 点击事件
	 */
	private View.OnClickListener clickListener = new NoDoubleClickListener() {
		// One handler for every button, the avatar, the lottery image and the ad panel, chosen by
		// comparing the view with the fields; several branches capture or blur a screenshot first
		// and hand that bitmap to the page they open.
		@Override
		public void onNoDoubleClick(View view) {
			if (view == moreButton) {
				// Recorded before leaving so the model list knows which gallery item was centred.
				currentIndex = gallery.getCenterIndex();
				MainActivity.instance.showModelList(null, 0, 0, null, false, currentIndex);
				TongJi.trackEvent("首页/点击更多模板按钮");
			} else if (view == logoButton) {
				currentIndex = gallery.getCenterIndex();
				Bitmap gauss = ScreenCutUtils.captureScreen((Activity) context);
				MainActivity.instance.showAboutPage(gauss, currentIndex);
			} else if (view == recommendButton) {
				MainActivity.instance.showOverlayPage(new AppSetsPage(getContext()));
				TongJi.trackEvent("精彩推荐界面");
				ParseJsonUtils.parseDataJson(context);
			} else if (view == settingButton) {
				Bitmap gauss = Utils.blurBitmap(ScreenCutUtils.captureScreen((Activity) context));
				SettingPage page = new SettingPage(context, gauss);
				page.showSetting();
				MainActivity.instance.showOverlayPage(page);
			} else if(view == plazaButton){
				TongJi.trackEvent("首页/广场");
				// Debug builds send a fixed version string instead of the installed app version.
				String plat_version = Configure.isDebug() ? "88.8.8" : Utils.getAppVersion(context);
				MainActivity.instance.showBrowserPage("http://j-world.app.example/m.php?version=" + plat_version, 1);
			} else if(view == adLayout){
				hideAdPanel();
			} else if (view == headImage||view == headButton) {//如果已经登录，展示用户头像；否则展示登录页面。
				// If logged in, opening the timeline also clears the first-time mission dot; if
				// not, a blurred capture of this view is given to the login overlay, whose success
				// callback refreshes user info and reparses the data json.
				if (isLoggedIn(true)) {//如果已经登录
					MainActivity.instance.showTimelinePage((String)null);
					MissionGuideDot guideDot = new MissionGuideDot(getContext());
					guideDot.clearFirstDot();
				} else {
					TongJi.trackEvent("首页/登录");
					// Switched off before the login page opens; refreshHeadImage later passes this
					// flag to isLoggedIn.
					Constant.enableUpdate = false;
					Bitmap gauss = Utils.blurBitmap(ScreenCutUtils.captureView(MainPageV2.this));
					HomeLoginPage page = new HomeLoginPage(getContext(), gauss);
					page.setOnLoginListener(new OnShareLoginListener() {
						@Override
						public void onLoginSuccess() {
							getAllUserInfos();
							ParseJsonUtils.parseDataJson(context);
						}

						@Override
						public void onCancel() {

						}
					});
					MainActivity.instance.showOverlayPageTagged(page, HomeLoginPage.class.getSimpleName());
				}
			} else if (view ==lotteryImage){
				// The browser opens only when JaneLottery supplies a non-empty target URL; with an
				// empty one the tap does nothing.
				String url = JaneLottery.getInstance().getTargetUrl();
				if(!TextUtils.isEmpty(url))
				{
					BrowserPage page = new BrowserPage(getContext());
					page.setPageData(ScreenCutUtils.captureScreen((Activity) getContext()), url);
					MainActivity.instance.showOverlayPage(page);
				}
			}
		}
	};
	
	/**
	 * 触摸事件
	 */
	private float adStartX = 0;
	/**
	 * Horizontal drag distance from the down point, in pixels; hideAdPanel and showAdPanel read
	 * half of it as the panel's current offset, so it must still hold the last drag when they run.
	 */
	private float swipeDeltaX;
	/**
	 * Cleared while a panel animation runs so a new drag cannot start a second animation halfway
	 * through.
	 */
	private boolean touchEnabled = true;
	/**
	 * Drags the side ad panel and the hidden ad view together. A drag to the right longer than a
	 * third of the screen opens the ad; a shorter one snaps back. For example, on a 1080 px screen
	 * the limit is 360 px, and a 400 px drag moves both views 200 px before hideAdPanel takes
	 * over.
	 */
	private View.OnTouchListener adTouchListener = new View.OnTouchListener() {
		float downX = 0;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean flag = false;
			int action = event.getAction();
			// During an animation the event is consumed, so neither a drag nor a click reaches the
			// panel.
			if(!touchEnabled)
			{
				flag = true;
			}else
			{
				switch(action)
				{
					case MotionEvent.ACTION_DOWN:
						downX = event.getX();
						swipeDeltaX = 0;
						break;
					case MotionEvent.ACTION_MOVE:
						swipeDeltaX = event.getX() - downX; 
						// Moves of 10 px or less are ignored so a tap is not turned into a drag;
						// beyond that both views follow the finger at half speed.
						if(Math.abs(swipeDeltaX)>10)
						{
							adLayout.setTranslationX(swipeDeltaX/2);
							adView.setTranslationX(adStartX + swipeDeltaX/2);
						}
						break;
					case MotionEvent.ACTION_UP:
						if(swipeDeltaX > Utils.getScreenWidth()/3){
							hideAdPanel();
						}else{
							showAdPanel();
						}
						break;
				}
			}
			// Returning false while enabled lets the panel's click listener still receive taps.
			return flag;
		}
	};


	/**
	 * Gives press feedback on the avatar cell: pressing headButton hides headImage, and pressing
	 * headImage dims it to half alpha; release undoes each.
	 */
	public View.OnTouchListener headTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()){
				case MotionEvent.ACTION_DOWN:
					if (v==headButton){
						headImage.setVisibility(GONE);
					}
					if (v==headImage){
						headImage.setAlpha(0.5f);
					}
					break;
				case MotionEvent.ACTION_UP:
					if (v==headButton){
						// headImage reappears 300 ms after release rather than at once.
						headImage.postDelayed(new Runnable() {
							@Override
							public void run() {
								headImage.setVisibility(VISIBLE);
							}
						},300);
					}
					if (v==headImage){
						headImage.setAlpha(1);
					}
					break;
			}
			// Always returns false so the click listeners on both views still fire.
			return false;
		}
	};

	/**
	 * 任务辅助类
	 */
	private MissionHelper missionHelper;

	/**
	 * 主页
	 * 
	 * @param context
	 */
	public MainPageV2(Context context) {
		// Works out item sizes, but does not build any views. For a 1080x1920 screen that has a
		// menu key, computeItemWidth gives 669.6 * 1.05 = 703.08; Utils.getRealPixel(30) is then
		// added, and the height is that width times 1.7772278.
		super(context);
		this.context = context;
		missionHelper = new MissionHelper(this.context);
		String maxMemory = Utils.getMaxMemory(this.context) / 1024/1024 + " M ";
		DebugUtils.sendDebugBroadcast(this.context,Configure.isDebug(),"打开首页时 " + maxMemory);
		TongJi.trackEvent("首页");
		ThirdStatistics.onPageStart(context,"简拼首页");
		screenWidth = Utils.getScreenWidth();
		itemWidth = (int) computeItemWidth(screenWidth, Utils.getScreenHeight());
		itemWidth += Utils.getRealPixel(30);
		itemHeight = (int) (itemWidth * itemHeightRatio);
		
		// Example: screen 1080 and itemWidth 703 give startOffset 188 and centerOffset 376 + 703 -
		// 1080 = -1; an even difference gives 0.
		startOffset = (screenWidth - itemWidth) / 2;
		centerOffset = (startOffset * 2 + itemWidth) - screenWidth;
		// Clears the shared static TextTempInfo state that may be left over from an earlier
		// editing session.
		TextTempInfo.shapes.clear();
		TextTempInfo.textInfos.clear();
		TextTempInfo.signatureInfo = null;
	}

	/**
	 * 计算模板宽度
	 * @param width
	 * @param height
	 * @return
	 */
	private float computeItemWidth(int width, int height) {
		// Starts from 62 percent of the width, takes 10 percent off when there is no menu key,
		// then scales by exact resolution. The steps stack: 480x800 without a menu key gives
		// 297.6, then 267.84, then 241.06.
		float itemW = width * itemWidthRatio;

		// No menu key
		if (!hasMenuKey()) {
			itemW = itemW * 0.9f;
		}

		if ((height == 800 && width == 480)
				|| (height == 1280 && width == 800)
				|| (height == 1800 && width == 1080) // 迈乐达
				|| (height == 1920 && width == 1152) // 联想
				|| (height == 2560 && width == 1536) // 华为
		){
			// Listed resolutions lose another 10 percent; 1536x2048 loses 20 percent, 1440x2560
			// keeps its width and 1080x1920 gains 5 percent.
			itemW = itemW * 0.9f;
		} else if ((height == 2048 && width == 1536)){
			itemW = itemW * 0.8f;
		} else if ((height == 2560 && width == 1440)){
			// 保持原宽度
		} else if( height == 1920 && width == 1080){
			itemW = itemW * 1.05f;
		}

		Log.i(logTag, "screenH=" + height + ", screenW=" + width
				+ ", itemW=" + itemW);
		return itemW;
	}

	/**
	 * Calls ViewConfiguration.hasPermanentMenuKey through reflection; any lookup or invoke
	 * failure, and any device below API 14, counts as no menu key.
	 */
	private boolean hasMenuKey() {
		boolean hasMenuKey = false;

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			ViewConfiguration configuration = ViewConfiguration.get(getContext());
			try {
				Method hasMenu = ViewConfiguration.get(getContext()).getClass().getMethod("hasPermanentMenuKey");
				try {
					hasMenuKey = (boolean)hasMenu.invoke(configuration);
				} catch (IllegalArgumentException e) {
					// 忽略，按无菜单键处理
				} catch (IllegalAccessException e) {
					// 忽略，按无菜单键处理
				} catch (InvocationTargetException e) {
					// 忽略，按无菜单键处理
				}
			} catch (NoSuchMethodException e) {
				// 忽略，按无菜单键处理
			}
		}

		return hasMenuKey;
	}

	/**
	 * 加载完外部给得数据后调用该方法生效
	 * @param index
	 */
	public void setShowPicIndex(int index) {
		// Must run after the constructor and before the page is used. loadHomeRes has to come
		// before setupViews because PageDot is sized from homeResList, and refreshHeadImage has to
		// come after it because it writes into headImage.
		this.currentIndex = index;

		// A new update check is skipped only while VersionUpManager.status equals 5.
		if(VersionUpManager.status != 5)
		{
			VersionUpManager manager = new VersionUpManager(getContext());
			manager.checkUpdate();
		}

		JaneLottery.getInstance().requestAds(context);

		// Guarded so that calling this again does not register twice; greenrobot EventBus throws
		// on a second registration.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		loadHomeRes();
		setupViews();
		refreshHeadImage();
	}

	/**
	 * 加载首页数据
	 */
	private void loadHomeRes() {
		// Builds homeResList from HomeResManager and then merges in ad slots hp1 to hp8 from
		// MainAdBusyResource. Ads whose picture path is empty or whose file is missing are
		// skipped.
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
		}
		// Clears the image memory cache and deletes the business cache folder, which onItemClick
		// fills with screenshots, so that each reload starts empty.
		imageLoader.clearMemoryCache();
		TextTempInfo.clearCache();
		String path = FileUtils.getSdcardPath() + "PocoJane/appdata/Business//cach/";
		if(FileUtils.isFolderExists(path)){
			FileUtils.deleteFolder(path);
		}

		// Swapped before getAdMap so the map read below reflects the bundle just moved to local
		// storage.
		MainAdBusyResource.getInstance().swapNetBundleToLocal(context);

		HashMap<String, AdData> adMap = MainAdBusyResource.getInstance().getAdMap();
		Log.i(logTag, "--load home res--");
		ArrayList<HomeRes> homeRes = HomeResManager.getInstance(getContext()).getResList();
		if (homeRes != null) {
			// A new ArrayList, so inserting or removing ads does not change the manager's own
			// list.
			homeResList = new ArrayList<HomeRes>(homeRes);
		}else{
			homeResList = new ArrayList<HomeRes>();
		}

		// index_Adv counts the ads that have pushed later slots one place to the right; showCount
		// tracks the list length used to decide between append and insert.
		int index_Adv = 0;
		int showCount = homeResList.size();
		Log.i(logTag, "--11--homeRes:" + (homeRes == null ? 0 : homeRes.size()) + ", allRes:" + homeResList.size());
		// Trace with five templates t0..t4, hp1 normal and hp3 replace-type: hp1 goes in at 0 and
		// index_Adv becomes 1, giving [hp1,t0,t1,t2,t3,t4]; hp3 aims at 2+1=3, steps back to 2,
		// removes t1 and goes in there, giving [hp1,t0,hp3,t2,t3,t4].
		for(int index=0; adMap != null && index<8; index++){
			if(adMap.containsKey("hp" + (index+1)))
			{
				AdData data = adMap.get("hp" + (index+1));
				if(data != null && data.getPic() != null && !data.getPic().trim().equals(""))
				{
					File ff = new File(data.getPic());
					if(!ff.exists() ){
						continue;//如果文件不存在
					}

					HomeRes res = new HomeRes();
					res.setFileTrackingId("hp" + (index+1));
					res.setThumb((Object) data.getPic());
					res.setLink(data.getUrl());
					res.setAd(true);
					res.setType(1);
					res.setDescription(data.getAdBanner().replace("\r\n", ""));
					res.setTrackUrl(data.getAdShow());
					res.setReplace(data.isHidePreItem());
					int insertIndex = index + index_Adv;
					// A slot at or past the current length is appended at the end instead.
					if(insertIndex >= showCount)
					{
						homeResList.add(res);
						Log.i(logTag, index + " add adv to allList...");
					}else
					{
						//替换型广告：第一个插到开头，其余替换前一个位置的模板
						if(data.isHidePreItem())
						{
							// A replace-type ad in the first slot has no earlier item to replace,
							// so it is inserted at the front and counted like a normal ad.
							if(index == 0)
							{
								insertIndex = 0;
								index_Adv++; //插入位置改为0
							}else
							{
								insertIndex--;
								homeResList.remove(insertIndex); // 替换模板时，先删除该位置的模板
								Log.i(logTag, index + " 广告替换第"+insertIndex+"个模板");
							}
						}else
						{
							index_Adv++;
						}
						homeResList.add(insertIndex,res);
						Log.i(logTag, index + " add adv to allList->" + insertIndex);
					}
					showCount++;

					// The show URL is counted once per load, and only for plain http URLs while
					// the network is available.
					if(data.getAdShow() != null && data.getAdShow().startsWith("http://"))
					{
						if(NetWorkUtils.isNetworkAvailable(getContext())){
							TongJi.addHttpCount(data.getAdShow());
						}
					}
				}
			}
		}
		Log.i(logTag, "--22--homeRes:" + (homeRes == null ? 0 : homeRes.size()) + ", allRes:" + homeResList.size());

		boolean isDebug = Configure.isDebug();
		DebugUtils.sendDebugBroadcast(context,isDebug,"首页显示："+homeResList.size()+"张");
	}

	/**
	 * 构造一级的页面布局
	 */
	public void setupViews() {
		// Builds the whole view tree: the centred gallery, top buttons, the bottom bar with more,
		// plaza and avatar, the page dots between gallery and bar, and the optional splash ad
		// panel with its full-screen ad view.
		this.setBackgroundResource(R.drawable.intro_page_bg);
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, itemHeight);
		params.addRule(CENTER_IN_PARENT);
		gallery = new Gallery3DView(context);
		gallery.setId(GALLERY_MAX_INDEX);
		gallery.setHeaderDividersEnabled(false);
		gallery.setFooterDividersEnabled(false);
		gallery.setOverScrollMode(Gallery3DView.OVER_SCROLL_NEVER);
		gallery.setBackgroundColor(0x00000000);
		
		gallery.setSelector(new ColorDrawable(0x00000000));
		gallery.setHorizontalScrollBarEnabled(false);

		// These offsets let the gallery centre its first, last and middle items using the sizes
		// worked out in the constructor.
		gallery.setStartOrEndOffset(startOffset);
		gallery.setCenterOffset(centerOffset);

		gallery.setOnItemClickListener(new MyGalleryItemClickListener());

		addView(gallery, params);

		// 构造设置按钮
		LayoutParams logoParas = new LayoutParams(Utils.getRealPixel(55),Utils.getRealPixel(55));
		logoParas.leftMargin = Utils.getRealPixel(25);
		logoParas.topMargin = Utils.getRealPixel(25);
		settingButton = new ImageButton(getContext());
		settingButton.setId(SETTING_ID);
		settingButton.setButtonImage(R.drawable.setting, R.drawable.setting_hover);
		settingButton.setOnClickListener(clickListener);
		// The setting button is added but starts hidden; no code on this page makes it visible.
		settingButton.setVisibility(View.GONE);
		this.addView(settingButton, logoParas);

		//放置抽奖按钮
		if(JaneLottery.getInstance().isAdReady())
		{
			LayoutParams lotteryPlace = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lotteryPlace.addRule(ALIGN_PARENT_TOP);
			lotteryPlace.addRule(ALIGN_PARENT_LEFT);
			lotteryImage = new ImageView(getContext());
			lotteryImage.setId(LOTTERY_ID);
			Bitmap lottery = JaneLottery.getInstance().getLotteryBitmap();
			if(lottery!=null && !lottery.isRecycled())
			{
				lotteryImage.setImageBitmap(lottery);
			}else
			{
				lotteryImage.setVisibility(GONE);
			}
			lotteryImage.setOnClickListener(clickListener);
			this.addView(lotteryImage, lotteryPlace);
		}

		// 构造推荐按钮
		LayoutParams recomPlace = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		recomPlace.addRule(ALIGN_PARENT_TOP);
		recomPlace.addRule(ALIGN_PARENT_RIGHT);
		recommendButton = new ImageButton(getContext());
		recommendButton.setId(RECOM_ID);
		recommendButton.setButtonImage(R.drawable.recom_normal, R.drawable.recom_hover);
		recommendButton.setOnClickListener(clickListener);

		//精彩推荐按钮显示控制
		if (Configure.isShowRecommend()){
			recommendButton.setVisibility(View.VISIBLE);
		}else {
			recommendButton.setVisibility(View.GONE);
		}
		this.addView(recommendButton, recomPlace);

		// A channel code containing r1 hides the recommend button when the first r is within two
		// characters of the end, for example "r1" (0 + 3 > 2); "r15" keeps it, and r12, r34 and
		// r36 are hidden by the next check.
		String s_code = Utils.getChannelCode(getContext());
		if (!TextUtils.isEmpty(s_code)){
			if (s_code.contains("r1")){
				if (s_code.indexOf("r")+3>s_code.length()){
					recommendButton.setVisibility(View.GONE);
				}
			}
		}

		if (!TextUtils.isEmpty(s_code)){
			if (s_code.contains("r36")||s_code.contains("r34")||s_code.contains("r12")){
				recommendButton.setVisibility(View.GONE);
			}
		}

		LayoutParams logoPlace = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		logoPlace.addRule(ALIGN_PARENT_TOP);
		logoPlace.addRule(CENTER_HORIZONTAL);
		// Top and bottom margins are 4 percent of the screen height.
		logoPlace.topMargin = (int)(0.04f*Utils.getScreenHeight()); 
		logoButton = new ImageButton(getContext());
		logoButton.setId(LOGO_ID);
		logoButton.setButtonImage(R.drawable.logo, R.drawable.logohover);
		logoButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		logoButton.setOnClickListener(clickListener);
		this.addView(logoButton, logoPlace);
	
		
		// 构造底部数据
		// 整个放置按钮的Layout
		LayoutParams placeLayout = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		placeLayout.addRule(ALIGN_PARENT_BOTTOM);
		placeLayout.addRule(CENTER_HORIZONTAL);
		placeLayout.addRule(BELOW,1);
		placeLayout.bottomMargin = (int)(0.04f*Utils.getScreenHeight());
		bottomBar = new RelativeLayout(getContext());
		bottomBar.setId(BOTTOM_BAR_ID);
		this.addView(bottomBar, placeLayout);
		
		LayoutParams moreParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		moreParams.addRule(CENTER_IN_PARENT);
		moreParams.addRule(ALIGN_PARENT_TOP);
		moreButton = new ImageButton(getContext());
		moreButton.setButtonImage(R.drawable.more, R.drawable.more_hover);
		// Id 2 anchors the plaza button to its left and the avatar cell to its right.
		moreButton.setId(2);
		moreButton.setOnClickListener(clickListener);
		bottomBar.addView(moreButton, moreParams);
		
		LayoutParams plazzaParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		plazzaParams.rightMargin = Utils.dp2px(45) - Utils.dp2px(10);
		plazzaParams.addRule(CENTER_VERTICAL);
		plazzaParams.addRule(LEFT_OF, 2);
		plazaButton = new ImageButton(getContext());
		plazaButton.setButtonImage(R.drawable.main_plazza_icon, R.drawable.main_plazza_icon_hover);
		plazaButton.setPadding(Utils.dp2px(10),Utils.dp2px(10),Utils.dp2px(10),Utils.dp2px(10));
		plazaButton.setOnClickListener(clickListener);
		bottomBar.addView(plazaButton, plazzaParams);
		if (Configure.isShowPlaza()){
			plazaButton.setVisibility(View.VISIBLE);
		}else {
			plazaButton.setVisibility(View.GONE);
		}
		// The avatar cell is 32 dp plus 10 dp padding on each side, 52 dp square, which matches
		// the size refreshHeadImage decodes to.
		LayoutParams headParams = new LayoutParams(Utils.dp2px(32)+Utils.dp2px(10)*2,Utils.dp2px(32)+Utils.dp2px(10)*2);
		headParams.leftMargin = Utils.dp2px(45) - Utils.dp2px(10);
		headParams.addRule(CENTER_VERTICAL);
		headParams.addRule(RIGHT_OF, 2);

		RelativeLayout headLayout = new RelativeLayout(getContext());
		// Id 3 lets the red dot and the badge align to the avatar cell's top right corner.
		headLayout.setId(3);
		bottomBar.addView(headLayout, headParams);
		LayoutParams headImageParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		headImage = new RoundedImageView(getContext());
		headImage.setOval(true);
		headImage.setBorderWidth((float)Utils.dp2px(1));
		headImage.setBorderColor(Color.argb(183, 255, 255, 255));
		headImage.setScaleType(ImageView.ScaleType.FIT_XY);
		headImage.setImageResource(R.drawable.main_head);
		headImage.setPadding(Utils.dp2px(10), Utils.dp2px(10), Utils.dp2px(10), Utils.dp2px(10));//10
		headImage.setOnClickListener(clickListener);
		headImage.setOnTouchListener(headTouchListener);
		headLayout.addView(headImage, headImageParams);
		headButton = new ImageButton(getContext());
		headButton.setButtonImage(R.drawable.main_head, R.drawable.main_head_hover);
		headButton.setOnClickListener(clickListener);
		headButton.setOnTouchListener(headTouchListener);
		headLayout.addView(headButton, headImageParams);

        LayoutParams redParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        redParam.addRule(ALIGN_RIGHT, 3);
        redParam.addRule(ALIGN_TOP, 3);
        redParam.rightMargin = Utils.dp2px(10);
        redParam.topMargin = Utils.dp2px(20);

        //红点
        redDot = new ImageView(getContext());
        bottomBar.addView(redDot, redParam);
        redDot.setImageResource(R.drawable.guide_red_dot);
        // The red dot follows MissionGuideDot's first-dot flag; opening the timeline from the
        // avatar clears that flag.
        redDot.setVisibility(new MissionGuideDot(getContext()).isFirstDotSet() ? View.VISIBLE : View.GONE);

        LayoutParams countParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        countParam.topMargin = Utils.dp2px(8);
        countParam.addRule(ALIGN_RIGHT,3);
        countParam.addRule(ALIGN_TOP,3);

        //计数
        badgeLayout = new FrameLayout(getContext());
        badgeLayout.setVisibility(View.GONE);
        bottomBar.addView(badgeLayout,countParam);
        FrameLayout.LayoutParams backParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backParam.gravity = Gravity.CENTER;
        badgeBackground = new ImageView(getContext());
        badgeBackground.setImageResource(R.drawable.main_head_count_bg);
        badgeLayout.addView(badgeBackground,backParam);

        FrameLayout.LayoutParams countShowParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        countShowParam.gravity = Gravity.CENTER;
        countText = new TextView(getContext());
        countText.setText("28");
        countText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,7);
        countText.setTextColor(0xffffffff);
        badgeLayout.addView(countText,countShowParam);

		// 添加描述信息
		LayoutParams descParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The page dot area fills the space between the gallery and the bottom bar, using their
		// ids.
		descParams.addRule(BELOW, GALLERY_MAX_INDEX);
		descParams.addRule(ABOVE, BOTTOM_BAR_ID);
		descParams.addRule(CENTER_HORIZONTAL);
		RelativeLayout layout = new RelativeLayout(context);
		addView(layout, descParams);

		LayoutParams pageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pageParams.addRule(CENTER_IN_PARENT);
		final PageDot dot = new PageDot(context);
		// The dot count is set from the list size at build time.
		dot.setMax(homeResList.size());
		dot.setDotImages(R.drawable.dot2, R.drawable.dot);
		layout.addView(dot, pageParams);
		
		// The adapter is attached before both setSelection calls so the gallery has items to
		// select.
		galleryAdapter = new MyGalleryAdapter();
		gallery.setAdapter(galleryAdapter);
		galleryAdapter.notifyDataSetChanged();
		dot.setSelection(currentIndex);

		gallery.setSelection(currentIndex);
		gallery.setOnItemShowChangeListener(new Gallery3DView.OnItemShowChangeListener() {
			@Override
			public void onItemShow(int index) {
				dot.setSelection(index);
			}
		});

		// The side panel is built only for a type 1 splash ad whose clickUrl names an existing
		// local image file.
		AdvertisementInfo currentAd = AdvertisementUtils.currentAd;
		if(currentAd != null && currentAd.getClickUrl() != null && currentAd.getType()==1){
			if (new File(currentAd.getClickUrl()).exists()){
				// The sampling target is the larger screen dimension, so orientation does not
				// matter.
				int ww = Utils.getScreenHeight()>Utils.getScreenWidth()?Utils.getScreenHeight():Utils.getScreenWidth();
				Bitmap bm = null;
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// The first decode only reads the image size; the second one actually loads the
				// bitmap with sampling.
				opts.inJustDecodeBounds = true;
				BitmapFactoryUtils.decodeBitmapFileWithOptions(currentAd.getClickUrl(), opts, false);
				opts.inJustDecodeBounds = false;
				if(opts.outHeight > 0 && opts.outWidth > 0)
				{
					int size = opts.outWidth >  opts.outHeight ? opts.outWidth : opts.outHeight;
					// Example: a 4000x3000 image on a 1920 px target gives 4000 / 1920 = 2; a
					// smaller image gives 0, which BitmapFactory treats as 1.
					opts.inSampleSize = size / ww;
					bm = BitmapFactoryUtils.decodeBitmapFileWithOptions(currentAd.getClickUrl(), opts, true);
				}


				// The panel is a horizontal row of a line image, the round ad thumbnail and an
				// arrow, pinned to the top left.
				if(bm != null && !bm.isRecycled()){
					adLayout = new LinearLayout(context);
					adLayout.setOrientation(LinearLayout.HORIZONTAL);
					adLayout.setOnClickListener(clickListener);
					adLayout.setOnTouchListener(adTouchListener);
					LayoutParams adLayoutParas = new LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					adLayoutParas.addRule(ALIGN_PARENT_TOP);
					adLayoutParas.addRule(ALIGN_PARENT_LEFT);
					adLayoutParas.setMargins(0, Utils.getRealPixel(26), 0, 0);
					this.addView(adLayout, adLayoutParas);

					ImageView bgImg = new ImageView(context);
					bgImg.setImageResource(R.drawable.ad_line);
					LinearLayout.LayoutParams bgParas = new LinearLayout.LayoutParams(
							Utils.getRealPixel(26), LayoutParams.WRAP_CONTENT);
					bgParas.gravity = Gravity.CENTER_VERTICAL;
					adLayout.addView(bgImg, bgParas);


					RoundedImageView imageImg = new RoundedImageView(context);
					LinearLayout.LayoutParams imgParas = new LinearLayout.LayoutParams(
							Utils.getRealPixel(52), Utils.getRealPixel(52));
					imgParas.setMargins(0, 0, Utils.getRealPixel(8), 0);
					imgParas.gravity = Gravity.CENTER_VERTICAL;
					imageImg.setImageBitmap(bm);
					imageImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageImg.setOval(true);
					imageImg.setBorderWidth((float)Utils.getRealPixel(2));
					imageImg.setBorderColor(Color.argb(153, 255, 255, 255));
					adLayout.addView(imageImg,imgParas);

					ImageView next = new ImageView(context);
					next.setImageResource(R.drawable.video_next_icon);
					LinearLayout.LayoutParams nextParas = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					nextParas.gravity = Gravity.CENTER_VERTICAL;
					adLayout.addView(next, nextParas);


				}else {
					// When the file exists but will not decode, it is downloaded again in the
					// background from the getMd5() value into the same path.
					final String fileUrl = currentAd.getMd5();
					final String filePath = currentAd.getClickUrl();
					if (!TextUtils.isEmpty(filePath)){
						new Thread(new Runnable() {
							@Override
							public void run() {
								// The path is split at its last slash, so "/a/b/c.png" becomes the
								// folder "/a/b/" and the name "c.png".
								SimpleOkHttpDownloadUtils.getInstance().download(fileUrl,filePath.substring(0,filePath.lastIndexOf("/")+1),
										filePath.substring(	filePath.lastIndexOf("/")+1,filePath.length()),null);
							}
						}).start();
					}
				}
			}else {
				final String fileUrl = currentAd.getMd5();
				final String filePath = currentAd.getClickUrl();
				if (!TextUtils.isEmpty(filePath)){
					new Thread(new Runnable() {
						@Override
						public void run() {
							SimpleOkHttpDownloadUtils.getInstance().download(fileUrl,filePath.substring(0,filePath.lastIndexOf("/")+1),
									filePath.substring(	filePath.lastIndexOf("/")+1,filePath.length()),null);
						}
					}).start();
				}
			}

		}

		//视频模块
		if(adLayout!=null){
			// The full-screen ad view exists only together with the side panel, and its callbacks
			// drive the panel.
			adView = new AdvertisementView(context, new AdvertiseListener() {
				@Override
				public void onAdStateChanged(int what) {
					// Reacts only to the same code that is passed to setAdvertisement below, by
					// sliding the ad out.
					if (what == 4134) {
						Log.d("aaaaaaaaaa","onAdListener22");
						playAdSlideOut();//隐藏跳转视频。
					}
				}

				@Override
				public void onSlide(float factor) {
					if (adLayout!=null){
						// Positions the panel relative to the right screen edge; a factor of 0
						// puts it at full screen width, just off screen.
						adLayout.setTranslationX(Utils.getScreenWidth()+factor);
					}
				}
			});
			adView.setAdvertisement(AdvertisementUtils.currentAd,4134);

			LayoutParams advParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// The ad view waits one screen width to the left; handleBack and showAdPanel compare
			// against this resting place.
			adStartX = -Utils.getScreenWidth();
			adView.setTranslationX(adStartX);
			addView(adView, advParam);
		}
	}

	/**
	 * 视频动画
	 */
	private void playAdSlideOut(){
		//视频广告移出
		TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1,
				TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
		// Slides the ad view one own width to the left over 500 ms and the side panel left off
		// screen; the end callbacks then fix real positions, because a TranslateAnimation only
		// moves the drawing, not the translation property.
		translateAnimation.setDuration(500);
		translateAnimation.setFillAfter(true);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				adView.clearAnimation();
				adView.setTranslationX(-Utils.getScreenWidth());

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		adView.startAnimation(translateAnimation);

		//左侧广告入口模块
		TranslateAnimation adPercentAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, -(Utils.getScreenWidth()/adLayout.getWidth())-1, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
		// When this ends the panel goes back to translation 0, and the ad view opens in
		// MainActivity only if AdvertisementView.sPocoJumped is set.
		adPercentAnim.setFillAfter(true);
		adPercentAnim.setDuration(500);
		adPercentAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				adLayout.clearAnimation();
				adLayout.setTranslationX(0);//回到原始位置
				if(AdvertisementView.sPocoJumped)
				{
					adView.openInMainActivity();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		adLayout.startAnimation(adPercentAnim);
	}

	/**
	 * When logged in, tries the avatar file cached for the head URL, decoded to the 52 dp cell,
	 * and hides headButton on success; otherwise falls back to ImageLoader. When logged out,
	 * restores the default head image and shows headButton.
	 */
	public void refreshHeadImage(){
		boolean isHeadImage = false;
		String filePath = null;
		if (isLoggedIn(Constant.enableUpdate)){
			if (!TextUtils.isEmpty(Configure.getUserHeadUrl())){
				filePath = ImageLoaderConfig.cachePathFor(Configure.getUserHeadUrl());
			}
			if (!TextUtils.isEmpty(filePath)){
				// 32 dp plus 10 dp padding on each side, matching headParams in setupViews.
				int length = Utils.dp2px(32)+Utils.dp2px(10)*2;
				Bitmap bitmap = BitmapFactoryUtils.loadBitmapFitCanvas(getContext(),filePath,length,length);
				if (bitmap!=null&&!bitmap.isRecycled()){
					headImage.setImageBitmap(bitmap);
					isHeadImage = true;

					if (headButton!=null){
						headButton.setVisibility(GONE);
					}
				}
			}
			if (!isHeadImage){
				loadHeadImage(Configure.getUserHeadUrl(),Configure.getUserHeadUrl());
			}
		}else {
			if (headImage!=null){
				headImage.setImageBitmap(null);
				headImage.setImageResource(R.drawable.main_head);
			}
			if (headButton!=null){
				headButton.setVisibility(VISIBLE);
			}
		}
	}

	/**
	 * Looks up a template preview by tracking id, always passing false as the first argument.
	 */
	private TemplatePreview findTemplatePreview(String trackingId) {
		return TemplatePreviewUtils.findPreviewByTrackingId(false, trackingId);
	}

	/**
	 * Slides the panel off to the right and the ad view into place from wherever the drag left
	 * them, then plays the ad. Example: W=1080, drag 400: the panel at 200 moves a further 880 to
	 * 1080, and the ad view at -880 moves 880 to 0.
	 */
	private void hideAdPanel() {
		TranslateAnimation adPercentAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, (Utils.getScreenWidth()-swipeDeltaX/2)/adLayout.getWidth(), TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
		adPercentAnim.setFillAfter(true);
		adPercentAnim.setDuration(500);
		adLayout.startAnimation(adPercentAnim);
		adPercentAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Touch is locked for the duration of the animation and unlocked in
				// onAnimationEnd.
				touchEnabled = false;
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				adLayout.clearAnimation();
				// The end position is written to translationX because the animation's fill does
				// not change the property.
				adLayout.setTranslationX(Utils.getScreenWidth());
				touchEnabled = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		TranslateAnimation adAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, (Utils.getScreenWidth()-swipeDeltaX/2)/(float)Utils.getScreenWidth(), TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		adAnim.setDuration(500);
		adAnim.setFillAfter(true);
		adView.startAnimation(adAnim);
		adAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Clearing the animation and setting translationX to 0 leaves the ad view really
				// on screen before playback starts.
				adView.clearAnimation();
			    adView.setTranslationX(0);

			    if (adView!=null){
			        adView.playAdvertisement();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}

	/**
	 * Undoes a short drag: both views move back by half the drag distance, the panel to 0 and the
	 * ad view to adStartX, with touch locked in the meantime.
	 */
	private void showAdPanel() {
		TranslateAnimation adPercentAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, -(swipeDeltaX/2)/adLayout.getWidth(), TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
		adPercentAnim.setFillAfter(true);
		adPercentAnim.setDuration(500);
		adLayout.startAnimation(adPercentAnim);
		adPercentAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				touchEnabled = false;
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				adLayout.clearAnimation();
				adLayout.setTranslationX(0);
				touchEnabled = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		TranslateAnimation adAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, -(swipeDeltaX/2)/(float)Utils.getScreenWidth(), TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		adAnim.setDuration(500);
		adAnim.setFillAfter(true);
		adView.startAnimation(adAnim);
		adAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				adView.clearAnimation();
				adView.setTranslationX(adStartX);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}

	// ============ MyGalleryAdapter ============
	class MyGalleryAdapter extends BaseAdapter {

		/**
		 * Feeds homeResList to the gallery by position only; getItem returns null, so callers
		 * index homeResList directly.
		 */
		@Override
		public int getCount() {
			return homeResList == null ? 0 : homeResList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {			

			// A new GalleryItem is created only when there is no view to reuse; it is stored as
			// its own tag, so the cast below works for reused views too.
			if (convertView == null) {
				AbsHorizontalListView.LayoutParams params = new AbsHorizontalListView.LayoutParams(itemWidth, itemHeight);
				convertView = new GalleryItem(getContext());
				convertView.setLayoutParams(params);
				convertView.setTag(convertView);
			}

			GalleryItem item = (GalleryItem) convertView.getTag();

			// A reused item is reset before new content is bound so it shows nothing from its last
			// position.
			item.recycle(); // 首先复原该Item
			// Position and tracking id text are shown only in debug builds.
			item.setInfoVisible(Configure.isDebug()); // 设置Info显示

			// 从HomeRes中取值
			HomeRes res = homeResList.get(position);
			// A null entry shows an empty image with just the position number.
			if (res == null) {
				item.setImage(null);
				item.setInfoText(position + "");
			} else {
				item.setImage(res.getThumb());
				item.setInfoText(position + ":"+res.getFileTrackingId());
			}

			return convertView;
		}

	}

	// ============ MyGalleryItemClickListener ============
	class MyGalleryItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The clicked position is moved down by one and clamped at zero before indexing, so
			// positions 0 and 1 both open the first entry.
			int localPos = position - 1;
			if(localPos < 0) localPos = 0;
			HomeRes res = homeResList.get(localPos);
			if (res == null) {
				return;
			}
			
			// Ad items branch on their open URL; template items branch on their tracking id.
			currentIndex = gallery.getCenterIndex();
			if(res.isAd())
			{
				String id2 = res.getOpenUrl();
				if(id2 != null){
					String str = res.getTrackUrl();
					if(str != null)
					{
						// A plain http track URL is counted over the network only when it is
						// available; any other value is logged as a simple event name.
						if(str.startsWith("http://"))
						{
							if(NetWorkUtils.isNetworkAvailable(getContext()))
							{
								TongJi.addHttpCount(str);
							}
						}else {
							TongJi.trackSimpleEvent(str);
						}
					}
					// The ad scheme carries a channel id after the prefix; a screenshot is saved
					// as background for the page it opens, with the item thumbnail used instead if
					// capture or saving fails.
					if(id2.startsWith("AdvJane://?id="))
					{
						String id3 = id2.substring(id2.indexOf("AdvJane://?id=") + ("AdvJane://?id=").length(), id2.length());
						Bitmap bmp = ScreenCutUtils.captureScreen(MainActivity.instance);
						String tempName = Utils.makeTempFileName(getContext(),".img");
						String tempPath = null;
						if(bmp != null && !bmp.isRecycled()){
							try {
								// The folder written here is the business cache folder that
								// loadHomeRes deletes on each load.
								File file = new File(FileUtils.getSdcardPath() + "PocoJane/appdata/Business//cach/" + tempName);
								if (!file.getParentFile().exists()) {
									file.getParentFile().mkdirs();
								}
								FileOutputStream out = new FileOutputStream(file);
								try {
									// For PNG the quality value 80 is ignored, since PNG
									// compression is lossless.
									bmp.compress(Bitmap.CompressFormat.PNG, 80, out);
								} finally {
									if (out != null) {
										out.close();
									}
								}
								bmp.recycle();
								bmp = null;
								tempPath = file.getPath();
							}catch (Exception e) {
								e.printStackTrace();
								tempPath =(String) res.getThumb();
							}

						}else{
							tempPath = (String)res.getThumb();
						}
						
						// Both branches build the same business API URL; a channel id containing
						// "video" only changes the last flag passed to showRecomPage.
						if(id3.contains("video"))
						{

							String urlStr = "http://img-wifi.app.example/myapp/mtmpfile/API/jianpin/business/android.php?version="
									+ (Configure.isDebug() ? "88.8.8" : Utils.getBusinessVersion(context))
									+"&channel_value="
									+ id3;
							PLog.verbose("BUY", "videoUrl=>"+urlStr);
							// The MD5 of the full URL names the bundle folder, so the bundle is
							// loaded from disk before the page opens.
							String urlMD5 = MD5Utils.md5Text(urlStr);
							BusinessResource.getInstance(context).loadBundleFromFile(urlMD5, FileUtils.getSdcardPath() + "PocoJane/appdata/Business/" + urlMD5 +"/business.json");
							//打开三级界面显示
							MainActivity.instance.showRecomPage(urlStr, tempPath,true);
						}
						else
						{
							String url1 = "http://img-wifi.app.example/myapp/mtmpfile/API/jianpin/business/android.php?version="
									+ (Configure.isDebug() ? "88.8.8" : Utils.getBusinessVersion(context))
									+"&channel_value="
									+ id3;
							String key = MD5Utils.md5Text(url1);

							//提前加载出来
							BusinessResource.getInstance(context).loadBundleFromFile(key, FileUtils.getSdcardPath() + "PocoJane/appdata/Business/" + key +"/business.json");
	
							MainActivity.instance.showRecomPage(url1, tempPath,false);
						}
						
					}else {
						// This host check runs before the general http check, so matching URLs
						// open inside the app and earn watch-ad points instead of going to an
						// external browser.
						if(id2.contains("app.example"))
						{
							Log.d("UserIntegralManager", "onItemClick: 触发看广告积分行为 -> fileOrUrl="+id2);
							UserIntegralManager.getInstance(context).incomeByAction(UserIntegralManager.IncomeActionId.WatchAD,"jianpin",id2);
							if (id2.toLowerCase().contains("jiaocheng=true")){
								TongJi.trackEvent("个人信息----玩转简拼");
								Bitmap gauss = ScreenCutUtils.captureScreen((Activity)getContext());
								VersionUpIntroducePage page = new VersionUpIntroducePage(getContext(),id2,gauss);
								MainActivity.instance.showOverlayPage(page);
							}else if (id2.contains("/m.php")){
								MainActivity.instance.showBrowserPage(id2, 1);
							}else {
								MainActivity.instance.showBrowserPage(id2, 0);
							}
						}else if(id2.contains("missionHall=hall")){
							TongJi.trackEvent("任务大厅入口");
							RecordOperate.appendRecord("首页",false);
							missionHelper.openMissionHall(MainActivity.instance);
						}else if(id2.contains("missionHall=wallet")){
							TongJi.trackEvent("钱包入口");
							RecordOperate.appendRecord("首页",false);
							missionHelper.openWallet(MainActivity.instance);
						}else if(id2.startsWith("http://")||id2.startsWith("https://")){
							if (id2.toLowerCase().contains("jiaocheng=true")){
								TongJi.trackEvent("个人信息----玩转简拼");
								Bitmap gauss = ScreenCutUtils.captureScreen((Activity)getContext());
								VersionUpIntroducePage page = new VersionUpIntroducePage(getContext(),id2,gauss);
								MainActivity.instance.showOverlayPage(page);
							} else if ("http://campaign_201702".equals(id2.toLowerCase().trim())){
								//需要暂停广告。
								if (gallery!=null){
									gallery.stopCycle();
								}
							}else {
								// External links open through an ACTION_VIEW intent, and points
								// are earned only when a browser exists; otherwise a toast is
								// shown.
								if(Utils.hasBrowser(getContext())){
									Uri uri = Uri.parse(PhoneTools.formatUrl(id2));
									Intent intent = new Intent(Intent.ACTION_VIEW,uri);
									getContext().startActivity(intent);
									PLog.verbose(logTag,"打开浏览器成功");

									//new reward part
									Log.d("UserIntegralManager", "onItemClick: 触发看广告积分行为 -> fileOrUrl="+id2);
									UserIntegralManager.getInstance(context).incomeByAction(UserIntegralManager.IncomeActionId.WatchAD,"jianpin",id2);
								}else {
									Toast.makeText(getContext(),"手机还没有安装浏览器",Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				}

				
			}else{
				String mItemFileTrackingId = res.getFileTrackingId();
				if (mItemFileTrackingId != null) {
					TemplatePreview previewItem = findTemplatePreview(mItemFileTrackingId);
					TongJi.trackEvent("首页/点击首页推荐模板");
					if (previewItem != null) {
						// A template that is not built in and that needs a download or is missing
						// its style json goes to a list page first; otherwise it goes straight to
						// the photo picker.
						if (!previewItem.getIsAssert()
								&& (previewItem.getNeedDown()
								|| !FileUtils.isFileExists(previewItem.getStyleJsonPath()))) {
							// Types -1 and -2 open the model list at the current gallery index;
							// every other type opens the material list.
							if (previewItem.getType() != -1 && previewItem.getType() != -2) {
								MainActivity.instance.addMaterialListPage(previewItem,
										previewItem.getTheme(), 0, null, null, false);
							} else {
								MainActivity.instance.showModelList(previewItem, previewItem.getTheme(), 0, null, false, currentIndex); 
							}
						} else {
							MainActivity.instance.showPhotoPicker(previewItem, false, null, null, false);
						}
					} else {
						// An unknown tracking id is only logged, so the tap does nothing visible.
						PLog.verbose(logTag, "onItemClick--" + localPos + "，fileTrackingId："
								+ mItemFileTrackingId);
					}
				}
			}
			
		}
		
	}

	/**
	 * 判断有没有登录
	 * @param isUpdate 是否要更新
	 * @return
	 */
	public boolean isLoggedIn(boolean isUpdate)
	{
		// 优先判断已有数据
		if(Configure.isLogin())
		{
			// The result depends only on Configure.isLogin(); the isUpdate argument does not
			// change it.
			return true;
		}

		return false;
	}

	/**
	 * Asks UserInfoLoader to refresh nickname and avatar with the stored open id and token; the
	 * listener then loads the new avatar URL.
	 */
	private void getAllUserInfos() {
		String OpenId = Configure.getOpenId();
		String AccessToken = Configure.getAccessToken();
		//更新缓存昵称和头像
		if (UserInfoLoader.getInstance() != null) {
			UserInfoLoader.getInstance().setUserInfoListener(new UserInfoLoader.UpdateUserInfoListener() {
				@Override
				public void onUserInfoUpdated(String nickname, String headUrl) {
					loadHeadImage(nickname,headUrl);
				}
			});
			UserInfoLoader.getInstance().updateUserInfo(OpenId, AccessToken);
		}
	}

	/**
	 * Loads headUrl into headImage through ImageLoader, using the default head drawable while
	 * loading, on failure and for an empty URI; nickname is not used.
	 */
	private void loadHeadImage(String nickname,String headUrl){
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(getContext().getResources().getDrawable(R.drawable.main_head)).showImageOnFail(getContext().getResources().getDrawable(R.drawable.main_head)).showImageForEmptyUri(getContext().getResources().getDrawable(R.drawable.main_head)).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		if (imageLoader!=null){
			// Resumed first in case loading was paused elsewhere, so the request is not held back.
			imageLoader.resume();
			imageLoader.displayImage(headUrl, headImage, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					super.onLoadingStarted(imageUri, view);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					super.onLoadingFailed(imageUri, view, failReason);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					// headButton is hidden only when a bitmap actually arrives, so a failed load
					// leaves the default button showing.
					if (headButton!=null){
						headButton.setVisibility(GONE);
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					super.onLoadingCancelled(imageUri, view);
				}
			});
		}
	}

	/**
	 * Runs on the main thread for each HomeResEvent: rebuilds homeResList and redraws the gallery;
	 * the page dot count set in setupViews is left as it was.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void refreshHome(HomeResEvent event) {
		loadHomeRes();
		if (galleryAdapter != null) {
			galleryAdapter.notifyDataSetChanged(); 
		}
	}
	
	/**
	 * Drops the list and recycles cachedBitmap; the gallery adapter then reports zero items.
	 */
	private void releaseResources() {

		if (homeResList != null) {
			homeResList = null;
		}
		if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
			cachedBitmap.recycle();
			cachedBitmap = null;
		}

		System.gc();
	}

	@Override
	public boolean handleBack() {
		// While the ad view is away from its resting place, Back is handed to it and consumed;
		// otherwise the page lets Back pass on.
		if(adView!=null && adView.getTranslationX() != adStartX){
			adView.triggerBack();
			return true;
		}else{
			return false;
		}
	}

	@Override
	public boolean onActivityStopped() {
		return false;
	}

	@Override
	public boolean onActivityPaused() {
		return false;
	}

	/**
	 * Unregisters from EventBus before releasing, so no HomeResEvent can refill the list
	 * afterwards.
	 */
	@Override
	public boolean onActivityDestroyed() {
		EventBus.getDefault().unregister(this);
		releaseResources();
		return false;
	}

	@Override
	public boolean onActivityStarted() {
		return false;
	}

	/**
	 * Resuming reloads the avatar, which picks up a login made on another page, and clears the
	 * operation record.
	 */
	@Override
	public boolean onActivityResumed() {

		refreshHeadImage();
		RecordOperate.clearRecord();
		return false;
	}

	@Override
	public void onRestore() {

	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode,
			Intent data) {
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
	 * Releases resources and stops event delivery for both this page and its MissionHelper, then
	 * ends the statistics page session started in the constructor.
	 */
	@Override
	public void onClose() {
		releaseResources();
		String maxMemory = Utils.getMaxMemory(context) / 1024/1024 + " M ";
		DebugUtils.sendDebugBroadcast(context,Configure.isDebug(),"关闭首页时 " + maxMemory);
		EventBus.getDefault().unregister(this);
		missionHelper.unregisterEventBus();
		ThirdStatistics.onPageEnd(context,"简拼首页");
	}

}
