/*
 * Shows an intro screen for one business bundle, identified by a URL whose MD5 text becomes the
 * bundle key. setBusinessData shows a cached content image if one decodes. Otherwise it shows a
 * blurred placeholder background, and in every case it calls fetchBundle. fetchBundle runs on a
 * worker thread and compares the stored bundle with a freshly fetched one. If only metadata
 * differs, mergeBundle rewrites the stored JSON; if not, downloadResources queues a multi-file
 * download into a "<key>_tmp" folder. The worker reaches the UI only through the main-looper
 * handler. The download callback moves the temporary folder into place with migrateBundleDir and
 * then fades the new image in with showLoadedImage.
 */
package cn.garmevio.business.intro;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.business.json.AnimaImgData;
import cn.garmevio.business.json.BusinessBundle;
import cn.garmevio.business.json.BusinessJsonParser;
import cn.garmevio.business.json.BusinessResource;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dao.res_arr;
import cn.garmevio.exception.LeakWatcher;
import cn.garmevio.http.download.DownLoadTask;
import cn.garmevio.http.download.MultiHttpCallBack;
import cn.garmevio.http.download.MutilDownLoadTask;
import cn.garmevio.http.download.MutilDownloader;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.transitions.SlibTransAnimation;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.MD5Utils;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.ScreenCutUtils;
import cn.garmevio.utils.Utils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Child views are stacked in the order initViews adds them, so later views draw on top.
 * setBusinessData must run before fetchBundle or any click handling, because those depend on
 * bundleKey and bundleUrl.
 */
public class RecomPage extends RelativeLayout implements IPage {
	private final String logTag = RecomPage.class.getSimpleName();

	private ImageButton backButton;
	private TextView titleView;
	/**
	 * Replaced by the bundle description in setBusinessData and migrateBundleDir. titleView shows
	 * the new text only after a content image has been displayed.
	 */
	private String title = "Jane/简·拼";

	private ImageView bgImageView;
	/**
	 * Placeholder image location. A path containing FileUtils.getStoragePath() is decoded as a
	 * file; any other path is opened as an asset name.
	 */
	private String bgImagePath;
	private Bitmap bgBitmap;

	private RelativeLayout topBar;
	private ImageView contentImageView;
	/**
	 * Location of the content image, read from BusinessResource. migrateBundleDir overwrites it
	 * with the freshly downloaded bgImg path so that showLoadedImage picks up the new file.
	 */
	private String imagePath;
	private Bitmap contentBitmap;

	private LinearLayout loadingLayout;
	private ImageView loadingIcon;
	private TextView loadFailText;
	private String loadFailMessage = "加载失败";
	private TextView networkTipText;
	private String networkErrorMessage = "请检查您的网络";

	/**
	 * MD5 text of bundleUrl. It serves as the BusinessResource lookup key and as the name of the
	 * bundle's storage folder.
	 */
	private String bundleKey;
	private String bundleUrl;

	/**
	 * Height of the top bar. It is also subtracted from the screen height when the placeholder is
	 * cropped in the no-cache branch of setBusinessData.
	 */
	private int topBarHeight = ShareData.scaleSize(74);
	//加载失败
	private boolean loadFailed = false;

	/**
	 * Worker code never touches views directly; it posts codes here so they run on the main
	 * thread. Code 11 calls showLoading and code 12 calls showLoadFailed. Code 10 carries a String
	 * in obj.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 10:
					final String message = (String) msg.obj;
					break;
				case 11:
					showLoading();
					break;
				case 12:
					showLoadFailed();
					break;
				default:
					break;
			}
		}
	};

	//是否仅下载缩略图
	private boolean thumbOnly = false;

	public RecomPage(Context context) {
		super(context);
		initViews();
	}

	public RecomPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public RecomPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	/**
	 * Adds bgImageView, contentImageView, topBar and loadingLayout in that z-order. The top bar
	 * therefore stays above both full-screen images, and the centered loading layout draws over
	 * everything.
	 */
	public void initViews() {
		topBar = new RelativeLayout(getContext());
		BitmapDrawable bg_drawable = new BitmapDrawable(getResources(),
				BitmapFactory.decodeResource(getResources(), R.drawable.business_bar));
		// Repeats the bar bitmap horizontally so it fills any screen width.
		bg_drawable.setTileModeX(Shader.TileMode.REPEAT);
		topBar.setBackgroundDrawable(bg_drawable);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		bgImageView = new ImageView(getContext());
		bgImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// bgImageView shares the click listener but matches none of its branches, so taps on it do
		// nothing.
		bgImageView.setOnClickListener(clickListener);
		addView(bgImageView, params);

		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentImageView = new ImageView(getContext());
		contentImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		contentImageView.setVisibility(GONE);//第一次进入不显示，等加载完再显示
		contentImageView.setOnClickListener(clickListener);
		addView(contentImageView, params);

		params = new LayoutParams(LayoutParams.MATCH_PARENT, topBarHeight);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		topBar.setId(50);
		topBar.setLayoutParams(params);
		addView(topBar, params);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backButton = new ImageButton(getContext());
		backButton.setButtonImage(R.drawable.main_topbar_back_out, R.drawable.main_topbar_back_over);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.leftMargin = ShareData.scaleSize(10);
		params.topMargin = ShareData.scaleSize(3);
		backButton.setOnClickListener(clickListener);
		topBar.addView(backButton, params);

		titleView = new TextView(getContext());
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		titleView.setTextColor(Color.WHITE);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleView.setLayoutParams(params);
		titleView.setText(title);
		topBar.addView(titleView);

		//加载失败
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingLayout = new LinearLayout(getContext());
		// Tapping the loading layout is the retry action after a failure; see clickListener.
		loadingLayout.setOnClickListener(clickListener);
		loadingLayout.setOrientation(LinearLayout.VERTICAL);
		addView(loadingLayout, params);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		loadingIcon = new ImageView(getContext());
		loadingIcon.setImageResource(R.drawable.business_fail);
		// The icon and both texts start hidden. showLoading and showLoadFailed decide which of
		// them appear.
		loadingIcon.setVisibility(GONE);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		loadingLayout.addView(loadingIcon, lp);

		lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		loadFailText = new TextView(getContext());
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		lp.topMargin = Utils.getRealPixel(40);
		loadFailText.setTextColor(Color.WHITE);
		loadFailText.setText(loadFailMessage);
		loadFailText.setVisibility(GONE);
		loadingLayout.addView(loadFailText, lp);

		lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		networkTipText = new TextView(getContext());
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		networkTipText.setTextColor(Color.WHITE);
		networkTipText.setText(networkErrorMessage);
		networkTipText.setVisibility(GONE);
		loadingLayout.addView(networkTipText, lp);
	}

	/**
	 * Three cases follow. If the cached content image exists and decodes, it is shown at once and
	 * its show stats are reported. If imagePath is set but does not decode, or imagePath is empty,
	 * the stored bundle and its folder are dropped and a blurred placeholder is prepared. Every
	 * case ends by calling fetchBundle.
	 */
	public void setBusinessData(String key, String bgImagePath, boolean thumbOnly) {
		this.thumbOnly = thumbOnly;
		bundleUrl = key;
		bundleKey = MD5Utils.md5Text(key);
		this.bgImagePath = bgImagePath;
		title = BusinessResource.getInstance(getContext()).getDescription(bundleKey);
		imagePath = BusinessResource.getInstance(getContext()).getBgImg(bundleKey);

		// A null or empty imagePath means no content image is known; that case goes to the else
		// branch further down.
		if (imagePath != null && !imagePath.equals("")) {
			// An absolute path under storage is decoded only if the file exists. Otherwise the
			// path is treated as an asset name, and an IOException leaves contentBitmap null.
			if (imagePath.contains(FileUtils.getStoragePath())) {
				File file = new File(imagePath);
				if (file.exists()) {
					contentBitmap = BitmapFactory.decodeFile(imagePath);
				}
			} else {
				AssetManager manager = getContext().getAssets();
				try {
					contentBitmap = decodeAsset(manager, imagePath);
				} catch (IOException e) {
				}
			}
			if (contentBitmap != null) {//本地有缓存图片，显示缓存图片
				Bitmap temp = contentBitmap;
				// Crops the decoded image to the full screen size in START mode, then recycles the
				// decoded original to free its memory.
				contentBitmap = BitmapFactoryUtils.cutBitmapByMode(temp, BitmapFactoryUtils.BimapCutMode.START, Utils.getScreenWidth(), Utils.getScreenHeight(), Bitmap.Config.ARGB_8888);
				if (temp != null && !temp.isRecycled()) {
					temp.recycle();
				}
				contentImageView.setVisibility(VISIBLE);
				bgImageView.setVisibility(GONE);//仅仅设置缓存图片，不会显示加载页面
				contentImageView.setImageBitmap(contentBitmap);

				// Show statistics are reported only when real content is displayed, not for the
				// placeholder.
				reportShowStats();
				if (title != null && !title.equals("")) {
					titleView.setText(title);
				}
			} else { //缓存图片没有，显示loading背景
				//删除之前下载的原始数据目录
				BusinessResource.getInstance(getContext()).removeBundle(bundleKey);
				File file = new File(FileUtils.getStoragePath() + "PocoJane/appdata/Business/" + bundleKey);
				if (file.exists()) {
					FileUtils.deleteDir(file.getPath());
				}
				if (bgImagePath.contains(FileUtils.getStoragePath())) {
					File file1 = new File(bgImagePath);
					if (file1.exists()) {
						bgBitmap = BitmapFactory.decodeFile(bgImagePath);
					}
				} else {
					AssetManager manager = getContext().getAssets();
					try {
						bgBitmap = decodeAsset(manager, bgImagePath);
					} catch (IOException e) {
					}
				}
				if (bgBitmap != null) {
					Bitmap temp = bgBitmap;
					// Same crop as the content image: full screen width and height.
					bgBitmap = BitmapFactoryUtils.cutBitmapByMode(bgBitmap, BitmapFactoryUtils.BimapCutMode.START, Utils.getScreenWidth(), Utils.getScreenHeight(), Bitmap.Config.ARGB_8888);
					if (temp != null && !temp.isRecycled()) {
						temp.recycle();
					}
					bgImageView.setVisibility(VISIBLE);
					contentImageView.setVisibility(GONE);
					// The blur is applied to a mutable copy so the cropped source can be recycled
					// next. The blurred copy then becomes bgBitmap, so later recycling in
					// showLoadedImage or onClose frees the bitmap that is on screen.
					Bitmap blurBm = Utils.blurBitmap(bgBitmap.copy(Bitmap.Config.ARGB_8888, true));
					bgImageView.setImageBitmap(blurBm);
					if (bgBitmap != null && !bgBitmap.isRecycled()) {
						bgBitmap.recycle();
						bgBitmap = null;
					}
					bgBitmap = blurBm;
				}
			}
		} else {//没有缓存图片，重新下载
			//删除之前下载的原始数据目录
			BusinessResource.getInstance(getContext()).removeBundle(bundleKey);
			File file = new File(FileUtils.getStoragePath() + "PocoJane/appdata/Business/" + bundleKey);
			if (file.exists()) {
				FileUtils.deleteDir(file.getPath());
			}

			if (bgImagePath.contains(FileUtils.getStoragePath())) {
				File file1 = new File(bgImagePath);
				if (file1.exists()) {
					bgBitmap = BitmapFactory.decodeFile(bgImagePath);
				}
			} else {
				AssetManager manager = getContext().getAssets();
				try {
					bgBitmap = decodeAsset(manager, bgImagePath);
				} catch (IOException e) {
				}
			}
			if (bgBitmap != null) {
				Bitmap temp = bgBitmap;
				// In this branch the crop height is the screen height minus topBarHeight. For
				// example, on a 1920-pixel-tall screen with a 111-pixel bar, the crop is 1809
				// pixels tall.
				bgBitmap = BitmapFactoryUtils.cutBitmapByMode(bgBitmap, BitmapFactoryUtils.BimapCutMode.START, Utils.getScreenWidth(), Utils.getScreenHeight() - topBarHeight, Bitmap.Config.ARGB_8888);
				if (temp != null && !temp.isRecycled()) {
					temp.recycle();
				}
				bgImageView.setVisibility(VISIBLE);
				contentImageView.setVisibility(GONE);
				Bitmap blurBm = Utils.blurBitmap(bgBitmap.copy(Bitmap.Config.ARGB_8888, true));
				if (bgBitmap != null && !bgBitmap.isRecycled()) {
					bgBitmap.recycle();
					bgBitmap = null;
				}
				bgBitmap = blurBm;
			}
		}

		// Runs on every call, so a page with a cached image still checks the server for an updated
		// bundle.
		fetchBundle(bundleUrl);
	}

	/**
	 * Reports two values, the bundle's show stat code and its show tracking code.
	 */
	private void reportShowStats() {
		// Both codes are looked up by bundleKey at call time. Null or empty values are skipped
		// inside reportTrack.
		String tjShowStr = BusinessResource.getInstance(getContext()).getTjShow(bundleKey);
		PLog.verbose("LLLLL", "介绍页统计TjShow" + tjShowStr);
		reportTrack(tjShowStr);

		String trackShowStr = BusinessResource.getInstance(getContext()).getTrackShow(bundleKey);
		PLog.verbose("LLLLL", "介绍页统计TrackShow" + trackShowStr);
		reportTrack(trackShowStr);

	}

	/**
	 * A non-empty code containing "http" is counted with TongJi.addHttpCount. Any other non-empty
	 * code, for example "abc", goes to TongJi.trackSimpleEvent. A null or empty code is ignored.
	 */
	private void reportTrack(String trackShowStr) {
		if (trackShowStr != null && trackShowStr.length() > 0) {
			if (!trackShowStr.equals("")) {//统计
				if (trackShowStr.contains("http")) {
					TongJi.addHttpCount(trackShowStr);
				} else {
					TongJi.trackSimpleEvent(trackShowStr);
				}
			}
		}
	}

	/**
	 * Only the most recent worker is kept; onClose interrupts it.
	 */
	private Thread loadThread = null;

	/**
	 * Decision table, run on a new thread. With network and a stored bundle, a fresh copy is
	 * fetched. An equal version and an equal template count lead to mergeBundle; anything else
	 * shows loading and downloads. With network and no stored bundle, it shows loading and
	 * downloads, or fails if the fetch returns null. Without network, a stored bundle leads to no
	 * action, and a missing one leads to the failure screen.
	 */
	public void fetchBundle(final String bundleUrl) {
		loadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				BusinessBundle business = BusinessResource.getInstance(getContext()).getBundle(bundleKey);
				if (NetWorkUtils.isNetworkAvailable(getContext())) {
					if (business != null) {
						BusinessBundle bundle1 = BusinessResource.getInstance(getContext()).fetchPuzzleBundle(bundleKey, bundleUrl, thumbOnly);
						if (bundle1 != null) {
							// Only the version and the number of templates are compared. Template
							// contents that change while keeping both equal are handled as a
							// metadata merge.
							if (business.version == bundle1.version && business.templatePreviews.size() == bundle1.templatePreviews.size()) {
								mergeBundle(business, bundle1);//资源不变，但触发业务更新
							} else {
								// While downloaded is true, clickListener refuses to open the
								// business page, so tapping the old content during the update does
								// nothing.
								business.downloaded = true;
								handler.obtainMessage(11).sendToTarget();
								downloadResources(bundle1);
							}
						}
					} else {
						handler.obtainMessage(11).sendToTarget();
						// A null result here means the fetch failed, and the page goes to the
						// failure screen through codes 10 and 12.
						BusinessBundle bundle = BusinessResource.getInstance(getContext()).fetchPuzzleBundle(bundleKey, bundleUrl, thumbOnly);
						if (bundle != null) {
							downloadResources(bundle);
							// Posts code 11 again after the download is queued.
							handler.obtainMessage(11).sendToTarget();
						} else {
							handler.obtainMessage(10, "下载失败,请检查网络是否连通").sendToTarget();
							handler.obtainMessage(12).sendToTarget();
						}
					}
				} else {
					if (business == null) {
						handler.obtainMessage(10, "无网络连接，无法下载模板").sendToTarget();
						handler.obtainMessage(12).sendToTarget();
					}
				}
			}
		});
		loadThread.start();
	}

	/**
	 * Copies each of the 17 tracking, stats and share strings from bundle1 into the stored bundle
	 * when the fresh value is non-null and differs. A null fresh value never clears a stored one.
	 * For example, stored tjShow "a" and fresh "b" results in "b" and a rewrite; a fresh null
	 * keeps "a".
	 */
	public void mergeBundle(BusinessBundle bundle, BusinessBundle bundle1) {
		// Holds downloaded true for the whole merge so a concurrent tap on the content is ignored,
		// and clears it at the end.
		bundle.downloaded = true;
		boolean hadMerge = false;

		String tjEnter1 = bundle1.tjEnter;
		if (tjEnter1 != null && (bundle.tjEnter == null || !bundle.tjEnter.equals(tjEnter1))) {
			bundle.tjEnter = tjEnter1;
			hadMerge = true;
		}
		String tjEdit1 = bundle1.tjEdit;
		if (tjEdit1 != null && (bundle.tjEdit == null || !bundle.tjEdit.equals(tjEdit1))) {
			bundle.tjEdit = tjEdit1;
			hadMerge = true;
		}

		String tjShow1 = bundle1.tjShow;
		if (tjShow1 != null && (bundle.tjShow == null || !bundle.tjShow.equals(tjShow1))) {
			bundle.tjShow = tjShow1;
			hadMerge = true;
		}

		String tjSave1 = bundle1.tjSave;
		if (tjSave1 != null && (bundle.tjSave == null || !bundle.tjSave.equals(tjSave1))) {
			bundle.tjSave = tjSave1;
			hadMerge = true;
		}

		String tjShare1 = bundle1.tjShare;
		if (tjShare1 != null && (bundle.tjShare == null || !bundle.tjShare.equals(tjShare1))) {
			bundle.tjShare = tjShare1;
			hadMerge = true;
		}

		String trackShow1 = bundle1.trackShow;
		if (trackShow1 != null && (bundle.trackShow == null || !bundle.trackShow.equals(trackShow1))) {
			bundle.trackShow = trackShow1;
			hadMerge = true;
		}

		String trackEnter1 = bundle1.trackEnter;
		if (trackEnter1 != null && (bundle.trackEnter == null || !bundle.trackEnter.equals(trackEnter1))) {
			bundle.trackEnter = trackEnter1;
			hadMerge = true;
		}

		String trackEdit1 = bundle1.trackEdit;
		if (trackEdit1 != null && (bundle.trackEdit == null || !bundle.trackEdit.equals(trackEdit1))) {
			bundle.trackEdit = trackEdit1;
			hadMerge = true;
		}

		String trackSave1 = bundle1.trackSave;
		if (trackSave1 != null && (bundle.trackSave == null || !bundle.trackSave.equals(trackSave1))) {
			bundle.trackSave = trackSave1;
			hadMerge = true;
		}

		String trackShare1 = bundle1.trackShare;
		if (trackShare1 != null && (bundle.trackShare == null || !bundle.trackShare.equals(trackShare1))) {
			bundle.trackShare = trackShare1;
			hadMerge = true;
		}

		String shareTitle1 = bundle1.shareTitle;
		if (shareTitle1 != null && (bundle.shareTitle == null || !bundle.shareTitle.equals(shareTitle1))) {
			bundle.shareTitle = shareTitle1;
			hadMerge = true;
		}

		String shareUrl1 = bundle1.shareUrl;
		if (shareUrl1 != null && (bundle.shareUrl == null || !bundle.shareUrl.equals(shareUrl1))) {
			bundle.shareUrl = shareUrl1;
			hadMerge = true;
		}

		String sharePosUrl1 = bundle1.sharePosUrl;
		if (sharePosUrl1 != null && (bundle.sharePosUrl == null || !bundle.sharePosUrl.equals(sharePosUrl1))) {
			bundle.sharePosUrl = sharePosUrl1;
			hadMerge = true;
		}

		String shareResult1 = bundle1.shareResult;
		if (shareResult1 != null && (bundle.shareResult == null || !bundle.shareResult.equals(shareResult1))) {
			bundle.shareResult = shareResult1;
			hadMerge = true;
		}

		String friendsText1 = bundle1.friendsText;
		if (friendsText1 != null && (bundle.friendsText == null || !bundle.friendsText.equals(friendsText1))) {
			bundle.friendsText = friendsText1;
			hadMerge = true;
		}

		String weixinDesc1 = bundle1.weixinDesc;
		if (weixinDesc1 != null && (bundle.weixinDesc == null || !bundle.weixinDesc.equals(weixinDesc1))) {
			bundle.weixinDesc = weixinDesc1;
			hadMerge = true;
		}

		String weixinTitle1 = bundle1.weixinTitle;
		if (weixinTitle1 != null && (bundle.weixinTitle == null || !bundle.weixinTitle.equals(weixinTitle1))) {
			bundle.weixinTitle = weixinTitle1;
			hadMerge = true;
		}

		// business.json is rewritten only when at least one field changed. Its path is the storage
		// root, the fixed Business folder, bundleKey, then business.json.
		if (hadMerge) {
			String dir = FileUtils.getStoragePath() + "PocoJane/appdata/Business/" + bundleKey + "/business.json";
			BusinessResource.getInstance(getContext()).writeBusinessFile(dir, bundle);
		}

		bundle.downloaded = false;
	}

	/**
	 * Shows the loading icon and hides both failure texts. If the content image is visible, it is
	 * hidden and recycled. The raw placeholder is decoded again and shown blurred, and the icon
	 * animation starts with a 400 duration.
	 */
	public void showLoading() {
		loadingLayout.setVisibility(VISIBLE);
		loadingIcon.setVisibility(VISIBLE);
		loadingIcon.setImageResource(R.drawable.business_loading);
		loadFailText.setVisibility(GONE);
		networkTipText.setVisibility(GONE);

		//先隐藏icon ,显示loading背景
		if (contentImageView.getVisibility() == VISIBLE) {
			contentImageView.setVisibility(GONE);
			contentImageView.setImageBitmap(null);
			if (contentBitmap != null && !contentBitmap.isRecycled()) {
				contentBitmap.recycle();
				contentBitmap = null;
			}
		}

		if (bgImagePath.contains(FileUtils.getStoragePath())) {
			File file1 = new File(bgImagePath);
			if (file1.exists()) {
				bgBitmap = BitmapFactory.decodeFile(bgImagePath);
			}
		} else {
			AssetManager manager = getContext().getAssets();
			try {
				// On this path the asset stream is opened directly rather than through
				// decodeAsset.
				bgBitmap = BitmapFactory.decodeStream(manager.open(bgImagePath));
			} catch (IOException e) {
			}
		}
		if (bgBitmap != null) {
			bgImageView.setVisibility(VISIBLE);
			// bgBitmap keeps the unblurred decode here; only the blurred copy is put on screen.
			Bitmap blurBm = Utils.blurBitmap(bgBitmap.copy(Bitmap.Config.ARGB_8888, true));
			bgImageView.setImageBitmap(blurBm);
		}

		SlibTransAnimation.startLoadingAnimation(loadingIcon, 400, null);
	}

	/**
	 * Rereads imagePath, which migrateBundleDir has just pointed at the downloaded image. The
	 * image is decoded, cropped to the screen and faded in over the blurred background. The
	 * loading layout is hidden at the end even when no image could be decoded.
	 */
	public void showLoadedImage() {
		if (imagePath != null && !imagePath.equals("")) {
			if (imagePath.contains(FileUtils.getStoragePath())) {
				File file = new File(imagePath);
				if (file.exists()) {
					contentBitmap = BitmapFactory.decodeFile(imagePath);
				}
			} else {
				AssetManager manager = getContext().getAssets();
				try {
					contentBitmap = decodeAsset(manager, imagePath);
				} catch (IOException e) {
				}
			}
			if (contentBitmap != null) {//本地有缓存图片，显示缓存图片
				// Stats are reported as soon as the new image decodes, before cropping and the
				// fade.
				reportShowStats();

				Bitmap temp = contentBitmap;
				contentBitmap = BitmapFactoryUtils.cutBitmapByMode(contentBitmap, BitmapFactoryUtils.BimapCutMode.START, Utils.getScreenWidth(), Utils.getScreenHeight(), Bitmap.Config.ARGB_8888);
				if (temp != null && !temp.isRecycled()) {
					temp.recycle();
				}
				contentImageView.setImageBitmap(contentBitmap);
				if (title != null && !title.equals("")) {
					titleView.setText(title);
				}

				//这里再设置背景渐变动画,使背景和loading 的背景渐变
				AlphaAnimation bgAlphaAnimation = new AlphaAnimation(0.1f, 1.0f);
				bgAlphaAnimation.setDuration(1000);
				bgAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						// Making the content visible when the fade starts lets it appear at 10%
						// alpha over the blurred background instead of popping in.
						contentImageView.setVisibility(VISIBLE);

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						if (bgImageView.getVisibility() == VISIBLE) {
							bgImageView.setVisibility(GONE);
						}
						// The image is cleared before bgBitmap is recycled, so the hidden view
						// never holds a recycled bitmap.
						bgImageView.setImageBitmap(null);
						if (bgBitmap != null && !bgBitmap.isRecycled()) {
							PLog.verbose("LOADING", "取消loading背景");
							bgBitmap.recycle();
							bgBitmap = null;
						}
					}
				});
				PLog.verbose("LOADING", "下载成功更换背景");
				// setAnimation followed by startNow starts the fade immediately on the current
				// view.
				contentImageView.setAnimation(bgAlphaAnimation);
				bgAlphaAnimation.startNow();
			}
		}

		PLog.verbose("LOADING", "设置为不可见");
		// Cancels the animation that showLoading started on the icon before the layout is hidden.
		if (loadingIcon.getAnimation() != null) {
			PLog.verbose("LOADING", "取消加载动画");
			loadingIcon.getAnimation().cancel();
			loadingIcon.clearAnimation();
		}
		loadingLayout.setVisibility(GONE);
		loadingIcon.setVisibility(GONE);
	}

	/**
	 * Moves to the failure state. loadFailed arms retry-on-tap, the content image is freed if it
	 * was showing, the blurred placeholder is restored, the icon animation is stopped, and the
	 * failure icon and both texts are shown.
	 */
	public void showLoadFailed() {
		loadFailed = true;

		//先隐藏icon ,显示loading背景
		if (contentImageView.getVisibility() == VISIBLE) {
			contentImageView.setVisibility(GONE);
			contentImageView.setImageBitmap(null);
			if (contentBitmap != null && !contentBitmap.isRecycled()) {
				contentBitmap.recycle();
				contentBitmap = null;
			}
		}

		if (bgImagePath.contains(FileUtils.getStoragePath())) {
			File file1 = new File(bgImagePath);
			if (file1.exists()) {
				bgBitmap = BitmapFactory.decodeFile(bgImagePath);
			}
		} else {
			AssetManager manager = getContext().getAssets();
			try {
				bgBitmap = BitmapFactory.decodeStream(manager.open(bgImagePath));
			} catch (IOException e) {
			}
		}
		if (bgBitmap != null) {
			bgImageView.setVisibility(VISIBLE);
			Bitmap blurBm = Utils.blurBitmap(bgBitmap.copy(Bitmap.Config.ARGB_8888, true));
			bgImageView.setImageBitmap(blurBm);
		}

		loadingLayout.setVisibility(VISIBLE);
		loadingIcon.setVisibility(VISIBLE);
		// The loading animation is stopped first; otherwise the failure icon would keep playing
		// the loading animation.
		if (loadingIcon.getAnimation() != null) {
			PLog.verbose("LOADING", "取消加载动画");
			loadingIcon.getAnimation().cancel();
			loadingIcon.clearAnimation();
		}
		loadingIcon.setImageResource(R.drawable.business_fail);
		loadFailText.setVisibility(VISIBLE);
		networkTipText.setVisibility(VISIBLE);
	}

	//下载回调
	private MultiHttpCallBack downloadCallback = new MultiHttpCallBack() {
		@Override
		public void onProgress(long cur, long total) {
			super.onProgress(cur, total);

		}

		@Override
		public void onSuccess(String taskId) {
			// taskId is the id given in downloadResources, "<bundleKey>_tmp". dataDir is therefore
			// the temporary folder that migrateBundleDir moves into place before showLoadedImage
			// reads the new image.
			String dataDir = FileUtils.getStoragePath() + "PocoJane/appdata/Business/" + taskId;
			//更换本地文件夹名称
			migrateBundleDir(dataDir);
			showLoadedImage();
			super.onSuccess(taskId);
		}

		@Override
		public void onFailure(String taskId, int err, int statusCode) {
			final BusinessBundle bundle = BusinessResource.getInstance(getContext()).getPuzzleBundle(bundleKey);
			// If the stored bundle's task has status 5, its callback is detached before the
			// failure screen is shown.
			if (bundle != null && bundle.downloadTask != null && bundle.downloadTask.getStatus().intValue() == 5) {
				bundle.downloadTask.callBack = null;
			}
			showLoadFailed();
			super.onFailure(taskId, err, statusCode);
		}
	};

	/**
	 * Three views are handled here. The back button forwards to the activity's back handling. The
	 * content image opens the business page. The loading layout retries a failed load.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == backButton) {
				MainActivity.instance.onBackPressed();
			} else if (v == contentImageView) {
				if (bundleKey != null && bundleKey.length() > 0) {
					BusinessBundle bundle = BusinessResource.getInstance(getContext()).getBundle(bundleKey);
					// The business page opens only for a stored bundle that has a template list
					// and is not mid-merge or mid-update; see the downloaded flag.
					if (bundle != null && bundle.templatePreviews != null && !bundle.downloaded) {
						// The business page receives a screenshot of the activity. If the capture
						// returns null, nothing opens.
						Bitmap bitmap = ScreenCutUtils.captureScreen(MainActivity.instance);
						if (bitmap != null) {
							MainActivity.instance.showBusinessPage(bitmap, bundleKey, thumbOnly);
						}
					}
				}
			} else if (v == loadingLayout) {
				// Clearing the flag right after fetchBundle means repeated taps start only one new
				// worker until the next failure sets it again.
				if (loadFailed) {
					fetchBundle(bundleUrl);  //重新加载资源
					loadFailed = false;
				}
			}
		}
	};

	/**
	 * Builds one MutilDownLoadTask with id "<bundleKey>_tmp" when the bundle has none, and reuses
	 * an existing task otherwise. The queue holds the background image, every animation image, and
	 * per template either the first resource archive or, when thumbOnly is set, the 120 thumbnail.
	 * Each file is saved under its toLocalImgName name in the temporary folder.
	 */
	public void downloadResources(BusinessBundle bundle1) {
		MutilDownLoadTask mutilDownLoadTask = null;
		//根据下载链接,来生成下载资源.
		if (bundle1.downloadTask == null) {
			MutilDownLoadTask task = new MutilDownLoadTask();
			task.setStatus(Integer.valueOf(4));
			String taskId = bundleKey + "_tmp";
			task.taskId = taskId;

			// Example: key "abc" gives the folder ".../Business/abc_tmp/", and a background URL
			// ending in "bg.jpg" is saved there as "bg.img".
			String mutilTaskDir = FileUtils.getStoragePath() + "PocoJane/appdata/Business/" + task.taskId + File.separator;

			DownLoadTask downLoadTask = new DownLoadTask();
			String imgId = "bgImg";
			String url = bundle1.bgImg;
			downLoadTask.setId(imgId);
			downLoadTask.setDownloadUrl(url);
			String imgName = toLocalImgName(url);
			downLoadTask.setDownloadFilePath(mutilTaskDir + imgName);  //资源的本地存放地址
			downLoadTask.setDownloadState(Integer.valueOf(4));
			// An empty or null background URL is skipped, but the other entries are still queued.
			if (url != null && !url.equals("")) {
				task.tasks.add(downLoadTask);
			}

			List<AnimaImgData> animaDatas = bundle1.animaImgs;
			for (int i = 0; i < animaDatas.size(); i++) {
				AnimaImgData aData = animaDatas.get(i);
				DownLoadTask downLoadTask1 = new DownLoadTask();
				url = aData.imgPath;
				// Animation entries get ids animaImg0, animaImg1 and so on, by list index. Entries
				// with an empty URL are skipped without renumbering the rest.
				imgId = "animaImg" + i;
				downLoadTask1.setId(imgId);
				downLoadTask1.setDownloadUrl(url);
				String mainDwonload = mutilTaskDir + toLocalImgName(url);
				downLoadTask1.setDownloadFilePath(mainDwonload);  //资源的本地存放地址
				downLoadTask1.setDownloadState(Integer.valueOf(4));
				if (url != null && !url.equals("")) {
					task.tasks.add(downLoadTask1);
				}
			}

			//处理拼图数据
			if (!thumbOnly) {
				List<TemplatePreview> previews = bundle1.templatePreviews;
				for (int i = 0; i < previews.size(); i++) {
					TemplatePreview temp = previews.get(i);
					DownLoadTask downLoadTask2 = new DownLoadTask();
					url = null;
					// Only the first res_arr entry's info is used as the archive URL. A template
					// without res_arr, or one whose URL lacks "http", gets no download.
					if (temp.getRes_arr() != null && temp.getRes_arr().size() > 0) {
						url = temp.getRes_arr().get(0).getInfo();
					}
					if (url != null && !url.equals("") && url.contains("http")) {
						// Each archive is saved and unzipped inside its own "<file_tracking_id>/"
						// subfolder. migrateBundleDir looks for the template's files there.
						downLoadTask2.setId(bundleKey + "_" + temp.getFile_tracking_id());
						downLoadTask2.setType(temp.getFile_tracking_id());
						downLoadTask2.setDownloadUrl(url);
						downLoadTask2.setUnZip(true);
						String downUnZipDir = mutilTaskDir + temp.getFile_tracking_id() + File.separator;
						downLoadTask2.setUnZipPath(downUnZipDir);
						String dowloadFilePath = mutilTaskDir + temp.getFile_tracking_id() + File.separator + toLocalImgName(url);
						downLoadTask2.setDownloadFilePath(dowloadFilePath);
						downLoadTask2.setDownloadState(Integer.valueOf(4));
						if (url != null && !url.equals("")) {
							task.tasks.add(downLoadTask2);
						}
					}
				}
			} else {
				List<TemplatePreview> previews = bundle1.templatePreviews;
				for (int i = 0; i < previews.size(); i++) {
					TemplatePreview temp = previews.get(i);
					// Only thumbnails given as http URLs are queued. They are also marked for
					// unzipping into the template's subfolder.
					if (temp.getThumb_120().contains("http")) {
						DownLoadTask downLoadTask2 = new DownLoadTask();
						String thumb120Url = temp.getThumb_120();
						downLoadTask2.setId(bundleKey + "_" + temp.getFile_tracking_id() + "thumb");
						downLoadTask2.setType(temp.getFile_tracking_id());
						downLoadTask2.setDownloadUrl(thumb120Url);
						String downloadFilePath = mutilTaskDir + temp.getFile_tracking_id() + File.separator + toLocalImgName(thumb120Url);
						downLoadTask2.setDownloadFilePath(downloadFilePath);
						//片段缩略图需要解压
						downLoadTask2.setUnZip(true);
						String downUnZipPath = mutilTaskDir + temp.getFile_tracking_id() + File.separator;
						downLoadTask2.setUnZipPath(downUnZipPath);
						downLoadTask2.setDownloadState(Integer.valueOf(4));
						task.tasks.add(downLoadTask2);
					}
				}
			}
			// Storing the task on bundle1 lets a later call reuse it instead of building a second
			// queue.
			bundle1.downloadTask = task;
			mutilDownLoadTask = task;
		} else {
			mutilDownLoadTask = bundle1.downloadTask;
		}
		if (mutilDownLoadTask != null) {
			MutilDownloader downloader = MutilDownloader.getInstance();
			downloader.downloadMulti(mutilDownLoadTask, downloadCallback);
		} else {
			handler.obtainMessage(12).sendToTarget();
		}
	}

	//改变文件夹的名称
	public void migrateBundleDir(String dataDir) {
		String retDir;
		if (dataDir != null) {
			// A dataDir without the "_tmp" suffix yields retDir equal to sourceRoot. In that case
			// the rename and putBundle below are both skipped.
			String temp = (dataDir.endsWith("_tmp") ? dataDir.substring(0, dataDir.lastIndexOf("_tmp")) : dataDir) + File.separator;
			retDir = temp;

			//导入目录路径
			String sourceRoot = dataDir + File.separator;
			String dstRoot = retDir;
			BusinessBundle business = BusinessResource.getInstance(getContext()).getPuzzleBundle(bundleKey);
			if (business != null && business.downloadTask != null && business.downloadTask.getStatus().intValue() == 6) {
				//清空下载列表
				business.downloadTask.tasks.clear();
				business.downloadTask.tasksById.clear();
				business.downloadTask = null;

				BusinessBundle bundle = new BusinessBundle();
				//拼图文件最新下载到tmp目录下，经过规整后
				bundle.version = business.version;

				bundle.description = business.description;
				// title is taken from the fresh description so that showLoadedImage, which runs
				// next, can show it.
				title = business.description;
				bundle.businessName = business.businessName;
				// The file name is run through toLocalImgName so it matches the name
				// downloadResources saved the file under.
				bundle.bgImg = dstRoot + toLocalImgName(business.bgImg);
				PLog.verbose("RRRRR", "bgImg=>" + bundle.bgImg);

				for (int i = 0; i < business.animaImgs.size(); i++) {
					AnimaImgData aData = business.animaImgs.get(i);
					AnimaImgData aData1 = new AnimaImgData();
					aData1.timestamp = aData.timestamp;
					aData1.imgPath = dstRoot + toLocalImgName(aData.imgPath);
					bundle.animaImgs.add(aData1);
					PLog.verbose("RRRRR", "aData.img" + i + "=>" + aData1.imgPath);
				}
				bundle.animaAlign = business.animaAlign;
				bundle.shareTitle = business.shareTitle;
				bundle.shareUrl = business.shareUrl;
				bundle.sharePosUrl = business.sharePosUrl;
				bundle.shareResult = business.shareResult;
				bundle.friendsText = business.friendsText;
				bundle.weixinDesc = business.weixinDesc;
				bundle.weixinTitle = business.weixinTitle;

				bundle.tjShow = business.tjShow;
				bundle.tjEnter = business.tjEnter;
				bundle.tjEdit = business.tjEdit;
				bundle.tjSave = business.tjSave;
				bundle.tjShare = business.tjShare;
				bundle.trackShow = business.trackShow;
				bundle.trackEnter = business.trackEnter;
				bundle.trackEdit = business.trackEdit;
				bundle.trackSave = business.trackSave;
				bundle.trackShare = business.trackShare;
				List<TemplatePreview> previews = business.templatePreviews;
				for (int i = 0; i < previews.size(); i++) {
					TemplatePreview temp1 = previews.get(i);
					TemplatePreview preview = new TemplatePreview();
					preview.setId(temp1.getId());
					preview.setFile_tracking_id(temp1.getFile_tracking_id());
					preview.setName(temp1.getName());
					preview.setType(temp1.getType());
					preview.setRestype(temp1.getRestype());
					preview.setRestype_id(temp1.getRestype_id());
					preview.setOrder(temp1.getOrder());
					preview.setTheme(temp1.getTheme());
					preview.setTracking_code(temp1.getTracking_code());

					// In full mode the template folder is "<retDir><file_tracking_id>/". If the
					// thumb_80 file is not found there, a subfolder named by the text before the
					// first "_" is appended to both the destination and the source. Example:
					// thumb_80 "a_1.jpg" missing from ".../abc/7/" gives ".../abc/7/a/" and
					// ".../abc_tmp/7/a/".
					if (!thumbOnly) {
						String thumb80 = sourceRoot + temp1.getFile_tracking_id() + File.separator;

						String destThumbJsonPath = retDir + temp1.getFile_tracking_id() + File.separator;
						//如果80图片或者json不存在
						if (!new File(destThumbJsonPath, temp1.getThumb_80()).exists()) {
							String currentFileType = temp1.getThumb_80().split("_")[0];
							if (currentFileType != null) {
								destThumbJsonPath += currentFileType + File.separator;//分类型文件夹
							} else {
								currentFileType = temp1.getThumb_120().split("_")[0];
								if (currentFileType != null) {//设置目标目录
									destThumbJsonPath += currentFileType + File.separator;
								}
							}
							thumb80 += currentFileType + File.separator;
						}

						preview.setStyleJsonPath(destThumbJsonPath);
						preview.setThumb_80(destThumbJsonPath + BusinessJsonParser.toImgPath(temp1.getThumb_80()));
						preview.setThumb_120(destThumbJsonPath + BusinessJsonParser.toImgPath(temp1.getThumb_120()));

						res_arr resArr = null;
						if (temp1.getRes_arr() != null && temp1.getRes_arr().size() > 0) {
							resArr = temp1.getRes_arr().get(0);
						}
						if (resArr != null) {
							res_arr res_arr1 = new res_arr();
							FilenameFilter filter = new FilenameFilter() {
								public boolean accept(File dir, String name) {
									return name.endsWith(".json") || name.endsWith(".JSON");
								}
							};
							// The JSON lookup runs in the source folder, before the rename. When
							// the lookup returns null or empty, info is left unset.
							String jsonName = FileUtils.findFileWithSuffix(thumb80, ".json");
							if (jsonName != null && !jsonName.isEmpty()) {
								res_arr1.setInfo(jsonName);
							}
							res_arr1.setProportion(resArr.getProportion());
							res_arr1.setMaxPicNum(resArr.getMaxPicNum());
							res_arr1.setMinPicNum(resArr.getMinPicNum());
							if (preview.getRes_arr() == null) {
								preview.setRes_arr(new ArrayList<res_arr>());
							}
							preview.getRes_arr().clear();
							preview.getRes_arr().add(0, res_arr1);
						}
					} else {
						// Thumbnail mode: an http thumbnail was downloaded as a .img file, so the
						// first .img found in the source template folder is used. If none is
						// found, the path ends at the folder. A non-http thumbnail is mapped with
						// BusinessJsonParser.toImgPath.
						preview.setStyleJsonPath(dstRoot + temp1.getFile_tracking_id() + File.separator);
						if (temp1.getThumb_80().contains("http")) {
							FilenameFilter filter = new FilenameFilter() {
								public boolean accept(File dir, String name) {
									return name.endsWith(".img") || name.endsWith(".IMG");
								}
							};
							File file = new File(sourceRoot + temp1.getFile_tracking_id());
							String[] files = file.list(filter);
							String imgPath = "";
							if (files != null && files.length > 0) {
								imgPath = files[0];
							}
							preview.setThumb_80(dstRoot + temp1.getFile_tracking_id() + File.separator + imgPath);
						} else {
							preview.setThumb_80(dstRoot + temp1.getFile_tracking_id() + File.separator + BusinessJsonParser.toImgPath(temp1.getThumb_80()));
						}
						if (temp1.getThumb_120().contains("http")) {
							FilenameFilter filter = new FilenameFilter() {
								public boolean accept(File dir, String name) {
									return name.endsWith(".img") || name.endsWith(".IMG");
								}
							};
							File file = new File(sourceRoot + temp1.getFile_tracking_id());
							String[] files = file.list(filter);
							String imgPath = "";
							if (files != null && files.length > 0) {
								imgPath = files[0];
							}
							preview.setThumb_120(dstRoot + temp1.getFile_tracking_id() + File.separator + imgPath);
						} else {
							preview.setThumb_120(dstRoot + temp1.getFile_tracking_id() + File.separator + BusinessJsonParser.toImgPath(temp1.getThumb_120()));
						}

						res_arr resArr = null;
						if (temp1.getRes_arr() != null && temp1.getRes_arr().size() > 0) {
							resArr = temp1.getRes_arr().get(0);
						}
						if (resArr != null) {
							res_arr res_arr1 = new res_arr();
							// In thumbnail mode no archive was downloaded, so the original
							// resource info is copied unchanged.
							res_arr1.setInfo(resArr.getInfo());
							res_arr1.setProportion(resArr.getProportion());
							res_arr1.setMaxPicNum(resArr.getMaxPicNum());
							res_arr1.setMinPicNum(resArr.getMinPicNum());
							if (preview.getRes_arr() == null) {
								preview.setRes_arr(new ArrayList<res_arr>());
							}
							preview.getRes_arr().clear();
							preview.getRes_arr().add(0, res_arr1);
						}
					}
					bundle.templatePreviews.add(preview);
				}
				// imagePath is pointed at the new background so showLoadedImage decodes the
				// downloaded file.
				imagePath = bundle.bgImg;
				// business.json is written into the source folder before the rename, so it moves
				// with the folder.
				BusinessResource.getInstance(getContext()).writeBusinessFile(sourceRoot + "/business.json", bundle);

				File fileSrc = new File(sourceRoot);
				// Any existing final folder is deleted before the rename. The bundle is registered
				// only inside this block, that is, only when the source exists and differs from
				// the destination.
				if (fileSrc.exists() && !sourceRoot.equals(retDir)) {
					if (!sourceRoot.equals(dstRoot)) {
						//删除旧目录后改名
						File file = new File(dstRoot);
						if (file.exists()) {
							PLog.verbose("LOADING", "删除之前所有的文件夹" + file.getPath());
							FileUtils.deleteDir(file.getPath());
						}
						fileSrc.renameTo(file);
					}

					BusinessResource.getInstance(getContext()).putBundle(bundleKey, bundle);
				}
			}
		}
	}

	/**
	 * Closes the asset stream even when decoding fails. An undecodable image returns null. An
	 * IOException from open propagates, and every caller swallows it, which leaves its bitmap
	 * null.
	 */
	private Bitmap decodeAsset(AssetManager manager, String path) throws IOException {
		InputStream in = manager.open(path);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	//转换下载资源名称
	public String toLocalImgName(String name) {
		if (name != null) {
			int pos = name.lastIndexOf("/");
			if (pos != -1) {
				//获取下载文件的名字转换
				name = name.substring(pos + 1, name.length());
			}
			if (!(name.endsWith(".zip") || name.endsWith(".json"))) {
				//转换图片文件的名字 "jpg"-> "img"
				int tagPos = name.lastIndexOf(".");
				if (tagPos != -1) {
					name = name.substring(0, tagPos) + ".img";
				}
			}
		}
		return name;
	}

	/**
	 * This and the other lifecycle and key callbacks return false and do no work; only onClose
	 * releases resources.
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
		return false;
	}

	@Override
	public boolean onActivityStarted() {
		return false;
	}

	@Override
	public boolean onActivityResumed() {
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

	/**
	 * Interrupts the worker thread and pauses the bundle's download task. It then recycles both
	 * bitmaps held by the page and registers the page with the leak watcher.
	 */
	@Override
	public void onClose() {
		// loadThread is nulled after the interrupt, so a second onClose skips this step.
		if (loadThread != null && !loadThread.isInterrupted()) {
			loadThread.interrupt();
			loadThread = null;
		}

		BusinessBundle bundle = BusinessResource.getInstance(getContext()).getPuzzleBundle(bundleKey);
		if (bundle != null && bundle.downloadTask != null) {
			//将当前下载的任务暂停
			MutilDownloader.getInstance().pauseMulti(bundle.downloadTask);
		}

		if (bgBitmap != null && !bgBitmap.isRecycled()) {
			bgBitmap.recycle();
			bgBitmap = null;
		}

		if (contentBitmap != null && !contentBitmap.isRecycled()) {
			contentBitmap.recycle();
			contentBitmap = null;
		}

		//检测内存泄漏
		LeakWatcher.getRefWatcher(getContext()).watch(this);
	}

	@Override
	public void onRestore() {

	}
}
