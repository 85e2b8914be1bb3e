/*
 * Builds the home screen. refreshPages fills a key-ordered page map by interleaving up to eight ad
 * items with templates, then pads it toward eight entries. Ads come from MainAdBusyResource and
 * are kept only when their local image file exists; templates come from MainPageResource or the
 * built-in arrays. The map goes to a MainPageGalleryView, and the logo, recommend, setting and
 * avatar-bar views are added after it. A gallery tap looks up its item by key in the same map and
 * routes it to ad statistics plus a business, in-app browser or external browser page, or to a
 * template preview that opens the photo picker, material list or model list. The constructor
 * builds nothing: setShowPicIndex triggers refreshPages, and onClose or onActivityDestroyed
 * release the map, bitmap and gallery.
 */
package cn.garmevio.pageMain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.appSets.AppSetsPage;
import cn.garmevio.browser.BrowserPage;
import cn.garmevio.business.json.BusinessResource;
import cn.garmevio.config.Configure;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.download.MainAdBusyResource;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jsonBean.AdData;
import cn.garmevio.pageSetting.SettingPage;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.puzzle.TextTempInfo;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.utils.DebugUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.MD5Utils;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.ScreenCutUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.RoundedImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class MainPage extends RelativeLayout implements IPage {
	private String logTag = getClass().getName();
	private ImageButton moreButton, recommButton, logoButton, settingButton;
	private Context context = null;
	protected Bitmap bitmap;
	/** key需要从0开始，方便切换的时候，每个item可以对应Map里面的key */
	private HashMap<Integer, MainPageImageData> pageDataMap;
	/**
	 * Created in refreshPages. The click handlers read its middle index, so refreshPages must have
	 * run before any button or item tap.
	 */
	private MainPageGalleryView galleryView;
	/**
	 * Built-in fallback templates, paired by index with builtinImageIds. builtinNames must be at
	 * least as long as builtinImageIds wherever both are read together.
	 */
	private static String[] builtinNames = new String[] {};
	private static int[] builtinImageIds = new int[] {};
	/**
	 * Set to true when a refresh places no ad. It is static, so all instances share it.
	 */
	private static boolean noAds = false;
	/** 当前页 index */
	private int showPicIndex = 0;
	//用户模块相关UI
	private RoundedImageView avatarImage;
	private FrameLayout badgeLayout;
	private ImageView badgeBackground;
	private TextView badgeText;
	private ImageView moreIcon;
	private ImageView menuIcon;
	private RelativeLayout centerLayout;
	public MainPage(Context context) {
		super(context);
		this.context = context;
		// Reports available memory as a debug broadcast after two divisions by 1024; for example,
		// 268435456 becomes "256 M ".
		String szAvailSize = Utils.getAvailMemory(this.context) / 1024 / 1024 + " M ";
		DebugUtils.sendDebugBroadcast(this.context, Configure.isDebugMode(), "打开首页时 " + szAvailSize);
	}

	/**
	 * Stores the start index and then runs refreshPages, which creates the gallery and every other
	 * child view of this layout.
	 */
	public void setShowPicIndex(int index) {
		showPicIndex = index;
		this.refreshPages();
	}

	/** 刷新数据 */
	public void refreshPages() {
		/** 加载首页图片浏览器内容 */
		pageDataMap = new LinkedHashMap<Integer, MainPageImageData>();
		// 广告数量统计
		int adCount = 0;

		//清除分享图的缓存文件
		if (FileUtils.isDirExists(FileUtils.getSdcardPath() + "PocoJane/appdata/Business//cach/")) {
			// Clears the screenshots that the ad tap handler writes into this same directory, so
			// each refresh starts with an empty cache.
			FileUtils.deleteDir(FileUtils.getSdcardPath() + "PocoJane/appdata/Business//cach/");
		}
		// 加载数据
		MainAdBusyResource.getInstance().swapNetBundleToLocal(context);
		//清除文字编辑的缓存
		TextTempInfo.clearCache();		

		// Read after swapNetBundleToLocal has run. The map may be null, which leaves all eight ad
		// slots empty.
		HashMap<String, AdData> adDataMap = MainAdBusyResource.getInstance().getAdMap();
		// 广告
		MainPageImageData[] adDataArray = new MainPageImageData[8]; 
		if (adDataMap != null) {
			for (int i = 0; i < adDataArray.length; i++) {
				// Slot i reads key "hp" + (i + 1), so the eight slots map to keys hp1 to hp8.
				String key = "hp" + (i + 1);
				if (adDataMap.containsKey(key)) {
					// 将数据转换回背景图需要的数据
					final AdData adData = adDataMap.get(key);
					PLog.verbose("adData.getAdShow()" + "  " + adData.toString());

					// An ad is kept only when its picture path is non-blank and the file exists on
					// disk. Otherwise its slot stays null and it is not counted.
					if (adData != null && adData.getPic() != null && !adData.getPic().trim().equals("")) {
						File adFile = new File(adData.getPic());
						if (adFile.exists()) {
							// 广告从广告接口 获取的图片为本地路径
							adDataArray[i] = new MainPageImageData(adData.getPic(), adData.getUrl(), true, adData.getAdBanner(), adData.getAdShow(), adData.isHidePreItem());
							// 统计http广告
							adCount++;

							if (adData.getAdShow() != null && adData.getAdShow().startsWith("http://") && NetWorkUtils.isNetworkConnected(getContext())) {
								PLog.tag("adurl000").d("00 adData.getAdShow()" + "  " + adData.getAdShow());
								TongJi.addHttpCount(adData.getAdShow());
							}

						}
					}
				} else {
					adDataArray[i] = null;
				}
			}
		}

		if (adCount == 0) {
			noAds = true;
		}

		// Sixteen slots, but the merge below reads only indexes 0 to 7. The built-in copy loop
		// writes one slot per built-in id, so at most sixteen built-ins fit.
		MainPageImageData[] imageDataArray = new MainPageImageData[16];
		// 最新模板
		boolean debug = Configure.isDebugMode();
		HashMap<Integer, MainPageImageData> imageDataMap = MainPageResource.getImageDataMap();
		if (imageDataMap == null || imageDataMap.isEmpty()) {
			// 没有网络模板时使用内置模板
			if (builtinImageIds != null && builtinNames != null) {
				for (int i = 0; i < builtinImageIds.length; i++) {
					MainPageImageData data = new MainPageImageData(builtinImageIds[i], builtinNames[i], false, null, null);
					imageDataArray[i] = data;
				}
			}

		} else {
			Log.i(logTag, "首页模板网络获取：" + imageDataMap.size() + "张");
			// Counts entries that were missing or had no data, whether or not a built-in replaced
			// them.
			int nullCount = 0;
			// Assumes the network map is keyed 0..size-1; at most 16 entries, the length of
			// imageDataArray, are copied. A missing or empty entry is replaced by the built-in template of the
			// same index while one exists.
			for (int i = 0; i < imageDataMap.size() && i < imageDataArray.length; i++) {
				imageDataArray[i] = imageDataMap.get(i);
				// A getDataSize result of 0 means a missing local file or a blank image path, so
				// such an entry counts as empty.
				if (imageDataArray[i] == null || MainPage.getDataSize(imageDataArray[i].getImage().toString()) <= 0) {
					nullCount++;
					Log.i(logTag, "第" + i + "个为空,补内置");
					if (i < builtinImageIds.length) {
						imageDataArray[i] = new MainPageImageData(builtinImageIds[i], builtinNames[i], false, null, null);
						Log.i(logTag, imageDataArray[i].getLink());
					}
				} else {
					MainPageImageData dataI = imageDataArray[i];
					Log.i(logTag, dataI.getLink());
				}
			}
			// When every network entry was empty, MainPageResource is flagged through
			// needsRefresh.
			if (nullCount == imageDataMap.size()) {
				// 全部没有数据
				MainPageResource.needsRefresh = true;
			}
		}

		// Merges the arrays slot by slot, ad i before template i, with k as the next free key so
		// keys run from 0 without gaps. Example: ads in slots 0 and 2, templates in slots 0 to 3,
		// and ad 2 hides its previous item. The result is ad0→0, t0→1, t1→2; ad2 then takes key 2
		// back from t1, t2→3, t3→4, and k ends at 5.
		int k = 0;
		for (int i = 0; i < 8; i++) {
			if (i < adDataArray.length && adDataArray[i] != null) {
				if (i > 0) {
					//广告要求隐藏前一张模板时，移除前一张模板
					if (adDataArray[i].isHidePreItem() && k > 0) {
						// Only a template is removed. When the previous key holds an ad, both ads
						// stay. Decrementing k before the put reuses the freed key, so no gap
						// opens.
						if (!pageDataMap.get(k - 1).isAd()) {
							k--;
							Log.i(logTag, "首页广告，移除第" + k + "个模板");
							pageDataMap.remove(k);
						}
					}
				}
				pageDataMap.put(k++, adDataArray[i]);
			}
			// A template is kept only when getDataSize is positive, so built-in replacements also
			// pass through this check.
			if (i < imageDataArray.length && imageDataArray[i] != null && MainPage.getDataSize(imageDataArray[i].getImage().toString()) > 0) {
				pageDataMap.put(k++, imageDataArray[i]);
			}
		}
		Log.i(logTag, "首页显示：" + pageDataMap.size() + "张,--k:" + k);
		DebugUtils.sendDebugBroadcast(context, debug, "首页显示：" + pageDataMap.size() + "张");

		// Pads the map toward 8 entries with built-in templates 0..(7-k) at keys k..7, as far as
		// builtinImageIds and builtinNames hold entries. Example: k = 5
		// adds built-ins 0, 1 and 2 at keys 5, 6 and 7.
		if (k < 8) {//数量
			for (int i = 0; i < 8 - k && i < builtinImageIds.length && i < builtinNames.length; i++) {
				MainPageImageData data = new MainPageImageData(builtinImageIds[i], builtinNames[i], false, null, null);
				pageDataMap.put(k + i, data);
				Log.i(logTag, "不足8张补内置：" + i);
			}
		}

		TongJi.trackEvent("首页");
		
		RelativeLayout.LayoutParams galleryParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The gallery receives the same map instance the tap handler reads, along with the start
		// index and the number of ads placed.
		galleryView = new MainPageGalleryView(context, pageDataMap, showPicIndex, adCount, 0);
		addView(galleryView, galleryParams);
		galleryView.setDebug(debug);
		// 点击首页图片
		galleryView.setOnTouchListener(new cn.garmevio.pageMain.MainPageGalleryView.OnTouchWhichListener() {

			@Override
			public void onTouchWhich(int which, int x, int y) {
				// which is a key of pageDataMap. A missing item or a null link ends the tap
				// without any action.
				final int pos = which;
				MainPageImageData mainPageImageData = pageDataMap.get(pos);
				if (mainPageImageData == null) {
					return;
				}
				String output = mainPageImageData.getLink();
				if (output == null) {
					return;
				}
				if (mainPageImageData.isAd()) {
					//模板广告点击统计 (兼容旧的统计)
					String s = mainPageImageData.getAdShow();
					if (s != null) {
						if (s.startsWith("http://")) {
							if (NetWorkUtils.isNetworkConnected(getContext())) {
								TongJi.addHttpCount(s);
							}
						} else {
							TongJi.trackSimpleEvent(s);
						}
					}
					// The text after the id prefix becomes business_id. indexOf always finds the
					// prefix at 0 here because of the startsWith check.
					if (output.startsWith("AdvJane://?id=")) {
						String business_id = output.substring(output.indexOf("AdvJane://?id=") + "AdvJane://?id=".length(), output.length());
						String picFileName;
						// Screenshot of the current screen, saved below as a PNG in the business
						// cache directory that refreshPages clears. Its path is passed to
						// showRecomPage.
						Bitmap bmp = ScreenCutUtils.getScreenShot(MainActivity.instance);
						String fileName = Utils.createFileName(getContext(), ".img");
						if (bmp != null && !bmp.isRecycled()) {
							try {
								File f = new File(FileUtils.getSdcardPath() + "PocoJane/appdata/Business//cach/" + fileName);
								if (!f.getParentFile().exists()) {
									f.getParentFile().mkdirs();
								}
								FileOutputStream fOut = new FileOutputStream(f);
								try {
									// Android ignores the quality argument for PNG, which is
									// lossless, so 80 has no effect.
									bmp.compress(Bitmap.CompressFormat.PNG, 80, fOut);
								} finally {
									if (fOut != null) {
										fOut.close();
									}
								}
								bmp.recycle();
								picFileName = f.getPath();
							} catch (Exception e) {
								// On any exception, the item's own image, cast to String, becomes
								// the picture path. The same fallback applies when no usable
								// screenshot exists.
								Object objw = mainPageImageData.getImage();
								picFileName = (String) objw;
							}
						} else {
							Object objw = mainPageImageData.getImage();
							picFileName = (String) objw;
						}
						// A business_id containing "video" passes true to showRecomPage. Otherwise
						// the same URL and bundle loading run with false.
						if(business_id.contains("video")) {
							//是视频显示推荐页面
							String shareUrl = "http://api.vendor.example/business/android.php?version=" + (Configure.isDebugMode() ? "88.8.8" : Utils.getAppVersion(context)) + "&channel_value=" + business_id;
							PLog.tag("BUY").d("videoUrl=>" + shareUrl);
							String bundlePath = FileUtils.getSdcardPath() + "PocoJane/appdata/Business/";
							String url = shareUrl;
							// The bundle folder is named by the MD5 of the full URL, so a
							// different app version or business_id reads a different folder's
							// business.json.
							String client = MD5Utils.md5Text(url);
							String clientPath = bundlePath + client + "/";
							String jsonPath = clientPath + "business.json";
							BusinessResource.getInstance(context).loadBundleFromFile(client, jsonPath);
							//此处显示推广页面
							MainActivity.instance.showRecomPage(shareUrl, picFileName, true);
						}else {
							String shareUrl = "http://api.vendor.example/business/android.php?version=" + (Configure.isDebugMode() ? "88.8.8" : Utils.getAppVersion(context)) + "&channel_value=" + business_id;
							String url = shareUrl;
							String client = MD5Utils.md5Text(url);
							String bundlePath = FileUtils.getSdcardPath() + "PocoJane/appdata/Business/";
							String clientPath = bundlePath + client + "/";
							String jsonPath = clientPath + "business.json";
							BusinessResource.getInstance(context).loadBundleFromFile(client, jsonPath);
							//此处显示推广页面
							MainActivity.instance.showRecomPage(shareUrl, picFileName, false);
						}
					} else if (output.contains("vendor.example")) {
						// Links on this host open in the in-app BrowserPage with a screenshot.
						// This test runs before the generic http one, and links matching none of
						// the three forms do nothing.
						BrowserPage browserPage = new BrowserPage(context);
						browserPage.setPageData(ScreenCutUtils.getScreenShot((Activity) context), output);
						MainActivity.instance.showOverlayPage(browserPage);
					} else if (output.startsWith("http://") || output.startsWith("https://")) {
						//跳转第三方应用打开网页
						if (Utils.hasBrowser(getContext())) {
							// Any other http or https link goes to an external browser through
							// ACTION_VIEW when one exists; otherwise a toast is shown.
							Uri uri = Uri.parse(output);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							getContext().startActivity(intent);
							PLog.verbose("打开浏览器成功");
						} else {
							Toast.makeText(getContext(), "手机还没有安装浏览器", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					// For templates, the link is a tracking id looked up through
					// TemplatePreviewUtils. A null result only logs.
					TemplatePreview templatePreview = getTemplatePreview(output);
					TongJi.trackEvent("首页/点击首页推荐模板");
					if (templatePreview != null) {
						// The photo picker opens directly when the template is an asset, or needs
						// no download and its style JSON file exists. The call is posted to a
						// Handler, so it runs after this touch callback returns.
						if (templatePreview.getIsAssert() || (!templatePreview.getNeedDown() && FileUtils.isFileExists(templatePreview.getStyleJsonPath()))) {
							new Handler().post(new ItemClickRunnable(templatePreview));

						} else {
							// Types other than -1 and -2 go to the material list. Those two go to
							// the model list at the gallery's current middle index.
							if (templatePreview.getType() != -1 && templatePreview.getType() != -2) {
								MainActivity.instance.addMaterialListPage(templatePreview, templatePreview.getTheme(), 0, null, null, false);
							} else {
								//这将是 可以选择 模板还是相册  选择相片
								showPicIndex = galleryView.getMidIndex();
								MainActivity.instance.showModelList(templatePreview, templatePreview.getTheme(), 0, null, false,showPicIndex);
							}
						}
					} else {
						PLog.verbose("onItemClick--" + pos + "fileTrackingId" + output);
					}
				}
			}
		});
		
		//设置按钮
		settingButton = new ImageButton(getContext());
		// 55 by 55 real pixels with 25-pixel margins. The button is hidden right after being
		// added, although its click branch stays wired.
		RelativeLayout.LayoutParams settingParam = new RelativeLayout.LayoutParams(Utils.getRealPixel(55), Utils.getRealPixel(55));
		settingParam.leftMargin = Utils.getRealPixel(25);
		settingParam.topMargin =  Utils.getRealPixel(25);
		settingButton.setButtonImage(R.drawable.setting,R.drawable.setting_hover);
		settingButton.setOnClickListener(clickListener);
		addView(settingButton,settingParam);
		settingButton.setVisibility(View.GONE);
					
		//右上方的推荐按钮
		recommButton = new ImageButton(getContext());
		RelativeLayout.LayoutParams recommParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		recommParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		recommParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		recommButton.setId(100);
		recommButton.setButtonImage(R.drawable.recom_normal, R.drawable.recom_hover);
		recommButton.setOnClickListener(clickListener);
		addView(recommButton,recommParam);
		//推荐按钮开关
		if (Configure.isRecommendSwitchOn()) {
			// Visibility follows Configure.isRecommendSwitchOn, read again on every refresh.
			recommButton.setVisibility(View.VISIBLE);
		} else {
			recommButton.setVisibility(View.GONE);
		}
		
		//LOGO
		logoButton = new ImageButton(getContext());
		LayoutParams logoParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		logoParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		logoParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		logoParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		logoParam.addRule(RelativeLayout.ABOVE,1);
		// The top margin is 4% of screen height; for a 1920-pixel screen that is 76 after the int
		// cast.
		logoParam.topMargin = (int)(Utils.getScreenHeight() * 0.04f);
		logoButton.setButtonImage(R.drawable.logo, R.drawable.logohover);
		logoButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		logoButton.setOnClickListener(clickListener);
		addView(logoButton,logoParam);

		//底下的带头像栏 
		RelativeLayout.LayoutParams centerLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		centerLayoutParams.addRule(RelativeLayout.BELOW,1);
		centerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		centerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		centerLayoutParams.addRule(RelativeLayout.BELOW,1);
		centerLayoutParams.bottomMargin = (int)(Utils.getScreenHeight() * 0.04f);
		centerLayout = new RelativeLayout(getContext());
		addView(centerLayout, centerLayoutParams);

		//新的三个点
		RelativeLayout.LayoutParams moreIconParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		moreIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		moreIconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		moreIcon = new ImageView(getContext());
		// Id 2 is the anchor for the centred dots: the menu icon is placed left of it and the
		// avatar right of it.
		moreIcon.setId(2);
		moreIcon.setOnClickListener(clickListener);
		centerLayout.addView(moreIcon,moreIconParams);

		//加载菜单
		RelativeLayout.LayoutParams menuIconParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		//保证中线为头像的中线即可（点和菜单框不一样大）
		menuIconParams.rightMargin = Utils.dip2px(45f) - Utils.dip2px(10f);
		menuIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		menuIconParams.addRule(RelativeLayout.LEFT_OF,2);
		menuIcon = new ImageView(getContext());
		menuIcon.setPadding(Utils.dip2px(10f),Utils.dip2px(10f),Utils.dip2px(10f),Utils.dip2px(10f));
		menuIcon.setOnClickListener(clickListener);
		centerLayout.addView(menuIcon,menuIconParams);
		

		//头像
		RelativeLayout.LayoutParams avatarImageParams = new RelativeLayout.LayoutParams(Utils.dip2px(32f) + Utils.dip2px(10f) * 2, Utils.dip2px(32f) + Utils.dip2px(10f) * 2);
		// The avatar box is 52dp (32dp plus 10dp padding per side). Both side views sit 35dp from
		// the dots, which is 45dp minus that padding, so their visible images are 45dp away on
		// either side.
		avatarImageParams.leftMargin = Utils.dip2px(45f) - Utils.dip2px(10f);
		avatarImageParams.addRule(RelativeLayout.CENTER_VERTICAL);
		avatarImageParams.addRule(RelativeLayout.RIGHT_OF,2);
		avatarImage = new RoundedImageView(getContext());
		// Id 3 is the anchor for the badge's right and top alignment.
		avatarImage.setId(3);
		avatarImage.setOval(true);
		avatarImage.setBorderWidth(2.0f);
		avatarImage.setBorderColor(Color.argb(153, 255, 255, 255));
		avatarImage.setScaleType(ImageView.ScaleType.FIT_XY);
		avatarImage.setPadding(Utils.dip2px(10f),Utils.dip2px(10f),Utils.dip2px(10f),Utils.dip2px(10f));
		avatarImage.setOnClickListener(clickListener);
		// The touch listener only changes alpha and returns false, so the tap still reaches
		// clickListener.
		avatarImage.setOnTouchListener(avatarTouchListener);
		centerLayout.addView(avatarImage,avatarImageParams);

		//头像的标记点
		RelativeLayout.LayoutParams badgeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		badgeLayoutParams.topMargin =Utils.dip2px(8f);
		// Pinned to the avatar's top-right corner, 8dp down, and hidden until something makes it
		// visible.
		badgeLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT,3);
		badgeLayoutParams.addRule(RelativeLayout.ALIGN_TOP,3);


		badgeLayout = new FrameLayout(getContext());
		badgeLayout.setVisibility(View.GONE);
		centerLayout.addView(badgeLayout,badgeLayoutParams);

		//标记点背景
		FrameLayout.LayoutParams boerParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		boerParams.gravity = Gravity.CENTER;
		badgeBackground = new ImageView(getContext());
		badgeBackground.setImageResource(R.drawable.main_head_count_bg);
		badgeLayout.addView(badgeBackground,boerParams);

		FrameLayout.LayoutParams badgeTextParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		badgeTextParams.gravity = Gravity.CENTER;
		badgeText = new TextView(getContext());
		badgeText.setText("28");
		//单位是DIP
		badgeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,7);
		badgeText.setTextColor(Color.WHITE);
		badgeLayout.addView(badgeText,badgeTextParams);
	}

	/**
	 * Dims the avatar to half opacity on press and restores it on release; other actions leave
	 * alpha unchanged. Returning false lets normal click handling run.
	 */
	public View.OnTouchListener avatarTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (v == avatarImage) {
						avatarImage.setAlpha(0.5f);
					}
					break;
				case MotionEvent.ACTION_UP:
					if (v == avatarImage) {
						avatarImage.setAlpha(1f);
					}
			}
			return false;
		}
	};

	/**
	 * Routes button taps by comparing the tapped view. The more icon, avatar and logo branches
	 * first store the gallery's middle index, which is passed to the next page.
	 */
	private View.OnClickListener clickListener = new NoDoubleClickListener() {
		@Override
		public void onNoDoubleClick(View v) {

			if (v == moreButton ||v ==moreIcon ) {
				showPicIndex = galleryView.getMidIndex(); 
				MainActivity.instance.showModelList(null, 0,0, null, false, showPicIndex);
				TongJi.trackEvent("首页/点击更多模板按钮");
			}else if (v==logoButton){
				showPicIndex = galleryView.getMidIndex();
				Bitmap shotBmp = ScreenCutUtils.getScreenShot((Activity) context);
				MainActivity.instance.showAboutPage(shotBmp, showPicIndex);

			} else if (v == recommButton) {
				MainActivity.instance.showOverlayPage(new AppSetsPage(getContext()));
				TongJi.trackEvent("精彩推荐界面");
			} else if (v == settingButton) {
				// The settings page gets a background bitmap made from a screenshot of this
				// screen.
				final Bitmap bitmap = Utils.createBackgroundBitmap(ScreenCutUtils.getScreenShot((Activity) context));
				SettingPage page = new SettingPage(context, bitmap);
				page.showSetting();
				MainActivity.instance.showOverlayPage(page);
			}
			else if (v ==avatarImage){
				showPicIndex = galleryView.getMidIndex();
				MainActivity.instance.showModelList(null, 0,0, null, false, showPicIndex);
			}
		}

	};
	// 点击项目运行的任务
	class ItemClickRunnable implements Runnable {

		/**
		 * Holds one preview, so the posted task opens the photo picker for it after the tap
		 * handler finishes.
		 */
		private TemplatePreview preview;

		public ItemClickRunnable(TemplatePreview preview) {
			this.preview = preview;
		}

		@Override
		public void run() {
			MainActivity.instance.showPhotoPicker(preview, false, null, null, false);
		}
	}

	/**
	 * Finds a template preview by the tracking id that a template item stores as its link.
	 */
	private TemplatePreview getTemplatePreview(String FileTrackingId) {
		return TemplatePreviewUtils.findPreviewByTrackingId(false, FileTrackingId);
	}

	/**
	 * Drops the page map, recycles the bitmap if it is not already recycled, releases the gallery
	 * and requests garbage collection. The null checks and nulling let it run twice, since onClose
	 * and onActivityDestroyed both call it.
	 */
	private void releaseResources() {
		if (pageDataMap != null) {
			pageDataMap = null;
		}
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		if (galleryView != null) {
			galleryView.release();
			galleryView = null;
		}
		System.gc();
	}

	/**
	 * Every hook here returns false; only onActivityDestroyed and onActivityResumed do any work
	 * first.
	 */
	@Override
	public boolean handleBack() {
		return false;
	}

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
		releaseResources();
		return false;
	}

	@Override
	public boolean onActivityStarted() {
		return false;
	}

	@Override
	public boolean onActivityResumed() {
		// moreButton is rebound only if it exists; other views keep the listeners set in
		// refreshPages.
		if (moreButton != null) {
			moreButton.setOnClickListener(clickListener);
		}

		return false;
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

	@Override
	public void onClose() {
		releaseResources();
		// Same available-memory report as the constructor, taken after releaseResources has run.
		String szAvailSize = Utils.getAvailMemory(context) / 1024 / 1024 + " M ";
		DebugUtils.sendDebugBroadcast(context, Configure.isDebugMode(), "关闭首页时 " + szAvailSize);
	}

	/**
	 * Nothing is restored here; the page content is built only through refreshPages.
	 */
	@Override
	public void onRestore() {

	}

	/**
	 * Presence check for an image path. A path starting with "/" returns its file length, or 0 if
	 * the file is missing. Any other non-blank string, treated as a network path, returns 1000,
	 * and null or blank returns 0. Callers only test for a positive value.
	 */
	public static long getDataSize(String filePath) {
		long ret = 0;
		if (filePath != null && !filePath.trim().equals("")) {
			// 判断是sd卡路径还是网络路径
			if (filePath.startsWith("/")) { // sd卡路径以/开头
				File file = new File(filePath);
				if (file.exists()) {
					ret = file.length();
				}
			} else {
				ret = 1000;
			}
		}
		return ret;
	}
}
