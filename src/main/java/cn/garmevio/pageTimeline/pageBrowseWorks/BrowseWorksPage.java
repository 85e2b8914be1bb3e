/*
 * Shows a swipeable full-screen gallery of the user's timeline works for one date, with top and
 * bottom bars whose background is a slice of the caller's background image. bindInfo stores the
 * starting work and builds the views, then loadTimeline fetches works; the request code it carries
 * decides whether the result replaces timelineInfos, is prepended, is appended or is merged after
 * a delete, and setupPager then rebinds the adapter at currentIndex. Reaching the first or last
 * page requests more works until a load in that direction returns nothing. A bottom menu offers
 * sharing, saving and deleting; an image not yet cached is downloaded on a worker thread first,
 * and the follow-up runs on the main handler. Back closes the menu first, then slides the page out
 * before the activity removes it.
 */
package cn.garmevio.pageTimeline.pageBrowseWorks;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.api.BaseRespInfo;
import cn.garmevio.api.listener.ReqListener;
import cn.garmevio.api.timeline.TimelineReq;
import cn.garmevio.api.timeline.info.TimelineInfo;
import cn.garmevio.api.timeline.info.TimelineInfos;
import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.config.Configure;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.login2.LoginBiz;
import cn.garmevio.login2.entity.BeautyIdToPocoIdInfo;
import cn.garmevio.myShare.CircleManager;
import cn.garmevio.myShare.HomeLoginPage;
import cn.garmevio.myShare.OnShareLoginListener;
import cn.garmevio.myShare.ShareManager2;
import cn.garmevio.pagePublishAct.ActTopicData;
import cn.garmevio.pagePublishAct.PublishActPage;
import cn.garmevio.pageTimeline.TimelineHelper;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.userCenterPage.UserIntegralManager;
import cn.garmevio.utils.AnimUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.ScreenCutUtils;
import cn.garmevio.utils.SimpleOkHttpDownloadUtils;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.CustomDialog;
import cn.garmevio.widget.PageAnimationFrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 作品浏览页
 */
public class BrowseWorksPage extends PageAnimationFrameLayout implements IPage
{
	// 数据，图片下载上传的数据
	private String fileName;
	/**
	 * Local path of the image to share or save: set from the adapter's cache path in shareWork, or
	 * to dir plus name after a download; doShare reads it, and downloadImage's non-save branch
	 * splits it into folder and file name.
	 */
	private String filePath;
	private String saveDir;
	private String downloadUrl;

	/**
	 * Loaded works in display order, shared by the pager adapter, the title and every load
	 * callback; null until the first load succeeds.
	 */
	private List<TimelineInfo> timelineInfos;
	/**
	 * Work the page was opened with; its date text scopes every loadTimeline call, and its artId
	 * picks the starting page after the initial load.
	 */
	private TimelineInfo timelineInfo;

	private final String tag = "BrowseWorksPage";

	// 标题栏
	private TextView titleView;                // 日期 标题
	private ImageButton backButton;
	private ImageView moreButton;

	private RelativeLayout topBar;            // 顶部栏
	private LinearLayout bottomBar;            // 底部按钮区

	// View
	private RelativeLayout contentLayout;    // 内容视图, 便于addView
	private ViewPager viewPager;            // 图片展示区
	private ImageView loadingIcon;
	/**
	 * Built once in the constructor; beginLoading and closeLoading show and hide it together with
	 * the spinning icon, checking isShowing so repeated calls do not stack.
	 */
	private Dialog loadingDialog;
	private LinearLayout maskLayout;

	private BrowseWorksPagerAdapter pagerAdapter;

	/**
	 * Brings results from download and network threads back to the UI thread before any view is
	 * touched.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Non-null only while the bottom menu is on screen: showMenu creates it and hideMenu removes
	 * and clears it, so null also means the menu is closed.
	 */
	private TimelineWindow timelineWindow;

	/**
	 * Stays -1 until a page is chosen; setupPager raises -1 to 0 before binding.
	 */
	private int currentIndex = -1;

	/**
	 * Codes passed as loadTimeline's callback argument; onSuccess compares against them to pick
	 * how the result is merged.
	 */
	private final int loadPrevCode = 0x8801;
	private final int loadNextCode = 0x8802;
	private final int loadInitCode = 0x8803;
	private final int reloadCode = 0x8804;

	Context context;
	/**
	 * Set once the slide-out animation ends, so the back press that follows makes handleBack
	 * return false and the activity can remove the page.
	 */
	boolean exiting = false;

	private Drawable backgroundDrawable;
	private Bitmap topBlurBitmap;
	private Bitmap shareBitmap;

	// 删除作品后重新加载时使用的artId
	private String pendingDeleteId;

	// 分享类型为10004或10005时为true，决定积分方式
	private boolean isSaveShare;

	/**
	 * Each flag is cleared when a load in its direction returns an empty list, which stops further
	 * edge loads; this class never sets them back to true.
	 */
	private boolean canLoadPrev = true;
	private boolean canLoadNext = true;

	//设置标题栏是否可用
	private boolean titleBarEnabled = true;

	/**
	 * Passed to downloadImage to mean save to the camera folder; any other value there is a share
	 * type to continue with after the download.
	 */
	private final int saveCode = 0x8805;
	private ShareManager2 shareManager;

	/**
	 * Read once in the constructor and used for every timeline and delete request; loginSquare
	 * reads Configure afresh instead.
	 */
	private String userId;
	private String userToken;

	private ProgressDialog loginProgressDialog;
	/**
	 * Heights in real pixels; topBarHeight also sets how many rows of the scaled background are
	 * cut out for the bar backgrounds.
	 */
	private int topBarHeight = Utils.getRealPixel(90);
	private int bottomBarHeight = Utils.getRealPixel(98);

	/**
	 * Prepares sharing, credentials and the loading dialog only; the view tree is built later,
	 * when bindInfo calls runSlideOut.
	 */
	public BrowseWorksPage(Context context)
	{
		super(context);
		this.context = context;
		this.shareManager = new ShareManager2(this.context);
		userId = Configure.getPocoUid2();
		userToken = Configure.getPocoAccessToken();
		getLoadingDialog();
	}

	/**
	 * 绑定数据，并创建视图
	 */
	public void bindInfo(TimelineInfo timelineInfo, Drawable drawable)
	{
		// With no drawable the page is flat grey and backgroundDrawable stays null, so the bars
		// fall back to translucent black and the delete dialog gets no backdrop.
		if(drawable == null)
		{
			setBackgroundColor(0xffBBBBBB);
		}
		else
		{
			this.setBackgroundDrawable(drawable);
			backgroundDrawable = drawable;
		}

		this.timelineInfo = timelineInfo;

		ThirdStatistics.onPageStart(context, "作品详情");

		// Must run after timelineInfo is set, because it ends by loading works for that work's
		// date.
		runSlideOut();
	}

	private void getLoadingDialog()
	{
		// One dialog with zero dim holds a 74-pixel centered spinner that stays hidden until
		// beginLoading.
		loadingDialog = new Dialog(context, cn.pocoapp.R.style.dialog);
		loadingDialog.getWindow().setDimAmount(0);//设置dialog的透明度
		RelativeLayout relativeLayout = new RelativeLayout(context);
		android.view.ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		loadingDialog.setContentView(relativeLayout, param);

		loadingIcon = new ImageView(context);
		loadingIcon.setImageResource(R.drawable.timeline_browse_loading_icon);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Utils.getRealPixel(74), Utils.getRealPixel(74));
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingIcon.setVisibility(GONE);
		relativeLayout.addView(loadingIcon, layoutParams);
	}

	private void runSlideOut()
	{
		contentLayout = new RelativeLayout(context);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addView(contentLayout, layoutParams);

		viewPager = new ViewPager(context);
		viewPager.setOnClickListener(clickListener);
		RelativeLayout.LayoutParams partParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		partParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		contentLayout.addView(viewPager, partParams);

		// 添加顶部标题栏
		topBar = new RelativeLayout(context);
		topBar.setOnClickListener(clickListener);

		if(backgroundDrawable != null)
		{
			// Scales by screen width over bitmap width on both axes, keeping the aspect ratio: a
			// 540-pixel-wide image on a 1080-pixel screen is doubled, then the top topBarHeight
			// rows become the bar background.
			Bitmap bitmap = ((BitmapDrawable) backgroundDrawable).getBitmap();
			Matrix matrix = new Matrix();
			matrix.postScale((float) Utils.getScreenWidth() / bitmap.getWidth(), (float) Utils.getScreenWidth() / bitmap.getWidth());
			Bitmap bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			topBlurBitmap = Bitmap.createBitmap(bitmap1, 0, 0, bitmap1.getWidth(), topBarHeight);
			bitmap1.recycle();
		}

		if(topBlurBitmap != null)
		{
			topBar.setBackgroundDrawable(new BitmapDrawable(topBlurBitmap));
		}
		else
		{
			topBar.setBackgroundColor(0x66000000);
		}

		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topBarHeight);
		barParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		contentLayout.addView(topBar, barParams);

		backButton = new ImageButton(context);
		RelativeLayout.LayoutParams backLayoutParams = new RelativeLayout.LayoutParams(Utils.getRealPixel(139), ViewGroup.LayoutParams.WRAP_CONTENT);
		backLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		backButton.setImageResource(R.drawable.timeline_back);
		backButton.setOnClickListener(clickListener);
		backButton.setBackgroundColor(0x00000000);
		topBar.addView(backButton, backLayoutParams);

		titleView = new TextView(context);
		titleView.setTextColor(0xffffffff);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titleParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		topBar.addView(titleView, titleParam);

		moreButton = new ImageView(context);
		RelativeLayout.LayoutParams moreParams = new RelativeLayout.LayoutParams(Utils.getRealPixel(64), Utils.getRealPixel(64));
		moreParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		moreParams.addRule(RelativeLayout.CENTER_VERTICAL);
		moreParams.setMargins(0, 0, Utils.getRealPixel(15), 0);
		moreButton.setImageResource(R.drawable.cloudalbum_choose_more_hover);
		topBar.addView(moreButton, moreParams);

		bottomBar = new LinearLayout(context);
		RelativeLayout.LayoutParams bottomBarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomBarHeight);
		bottomBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomBar.setGravity(Gravity.CENTER);
		// The bottom bar reuses the same top slice as its background.
		if(topBlurBitmap != null)
		{
			bottomBar.setBackgroundDrawable(new BitmapDrawable(topBlurBitmap));
		}
		else
		{
			bottomBar.setBackgroundColor(0x66000000);
		}
		contentLayout.addView(bottomBar, bottomBarParams);
		ImageView joinActivity = new ImageView(context);
		joinActivity.setId(8);
		joinActivity.setImageResource(R.drawable.join_act_icon);
		LinearLayout.LayoutParams joinParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		joinParam.setMargins(0, 0, Utils.dpToPx(5), 0);
		bottomBar.addView(joinActivity, joinParam);

		TextView joinTextView = new TextView(context);
		joinTextView.setTextColor(0xffffffff);
		joinTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		joinTextView.setText("参加活动");
		LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		bottomBar.addView(joinTextView, linearParam);

		// Dims the content while the menu is open; a tap goes through clickListener to
		// onBackPressed, which reaches handleBack and hides the menu.
		maskLayout = new LinearLayout(context);
		RelativeLayout.LayoutParams paramMask = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		maskLayout.setBackgroundColor(0x4D000000);
		maskLayout.setVisibility(GONE);
		contentLayout.addView(maskLayout, paramMask);

		topBar.setVisibility(VISIBLE);
		bottomBar.setVisibility(VISIBLE);

		bindListeners();
		// Initial load passes no last artId and loadType 1; the result replaces timelineInfos.
		loadTimeline(timelineInfo.getDateText(), null, 1, loadInitCode);
	}

	/**
	 * Must run before the first load finishes, because setupPager uses the adapter created here.
	 */
	private void bindListeners()
	{
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
		bottomBar.setOnClickListener(clickListener);
		maskLayout.setOnClickListener(clickListener);
		pagerAdapter = new BrowseWorksPagerAdapter(context);
		pagerAdapter.setTitleListener(new BrowseWorksPagerAdapter.TitleShowingListener()
		{
			@Override
			public void onImageClicked()
			{
				// Hides both bars only when both are visible; in every other state both are shown
				// again.
				if(titleBarEnabled)
				{
					if(topBar.getVisibility() == VISIBLE && bottomBar.getVisibility() == VISIBLE)
					{
						topBar.startAnimation(AnimationUtils.loadAnimation(context, R.anim.cloudalbum_top_up));
						topBar.setVisibility(GONE);
						bottomBar.startAnimation(AnimationUtils.loadAnimation(context, R.anim.cloudalbum_bottom_dowm));
						bottomBar.setVisibility(GONE);
					}
					else
					{
						topBar.startAnimation(AnimationUtils.loadAnimation(context, R.anim.cloudalbum_top_dowm));
						topBar.setVisibility(VISIBLE);
						bottomBar.startAnimation(AnimationUtils.loadAnimation(context, R.anim.cloudalbum_bottom_up));
						bottomBar.setVisibility(VISIBLE);
					}
				}

			}

			@Override
			public void onLoadingChanged(boolean isLoading)
			{
				if(isLoading)
				{
					beginLoading();
				}
				else
				{
					closeLoading();
				}
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				Log.d(tag, " onPageScrolled position: " + position);
				// With a single work no other page can be selected, so the first scroll callback
				// requests earlier works instead; clearing the flag keeps later scrolls from
				// repeating it.
				if(edgeLoadPending && timelineInfos != null && timelineInfos.size() == 1)
				{
					loadTimeline(timelineInfo.getDateText(), timelineInfos.get(0).getArtId(), 2, loadPrevCode);
					edgeLoadPending = false;
				}
			}

			@Override
			public void onPageSelected(int position)
			{
				currentIndex = position;
				updateTitle();

				Log.d(tag, "1onPageSelected position: " + position);
				// Page 0 asks for works before the first artId with loadType 2; the last page asks
				// for works after the last artId with loadType 1. A one-item list always takes the
				// first branch.
				if(currentIndex == 0 && canLoadPrev)
				{
					loadTimeline(timelineInfo.getDateText(), timelineInfos.get(0).getArtId(), 2, loadPrevCode);
				}
				else if(currentIndex == timelineInfos.size() - 1 && canLoadNext)
				{
					loadTimeline(timelineInfo.getDateText(), timelineInfos.get(timelineInfos.size() - 1).getArtId(), 1, loadNextCode);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
				Log.d(tag, " onPageScrollStateChanged");
			}
		});
	}

	private void setupPager()
	{
		// An empty list pops the page; otherwise the adapter is rebound each time, so the pager
		// rebuilds its pages and setCurrentItem restores the position.
		if(timelineInfos.size() <= 0)
		{
			MainActivity.instance.onBackPressed();
		}
		else
		{
			// Covers an initial load where no work matched the opening artId.
			if(currentIndex < 0)
			{
				currentIndex++;
			}
			pagerAdapter.setTimelines(timelineInfos);
			viewPager.setAdapter(pagerAdapter);

			updateTitle();
			pagerAdapter.notifyDataSetChanged();
			viewPager.setCurrentItem(currentIndex);
		}
	}

	private void updateTitle()
	{
		// Returns early while the index is out of range, such as during the first load.
		if(currentIndex < 0 || currentIndex >= timelineInfos.size())
		{
			return;
		}
		// Date text split on "-" into exactly three parts a, b, c is shown as a年b月c日; any other
		// part count leaves the title unchanged.
		String[] dateArray = TimelineHelper.splitString(timelineInfos.get(currentIndex).getDateText(), "-");
		if(dateArray.length > 0)
		{
			if(dateArray.length == 3)
			{
				String date = dateArray[0] + "年" + dateArray[1] + "月" + dateArray[2] + "日";
				titleView.setText(date);
			}
		}
	}

	private void beginLoading()
	{
		Log.d("BrowseWorksPagerAdapter", "beginLoading");
		if(loadingDialog != null && !loadingDialog.isShowing())
		{
			loadingIcon.setVisibility(VISIBLE);
			Animation circle_anim = AnimationUtils.loadAnimation(context, R.anim.cloudalbum_rotating);
			loadingIcon.startAnimation(circle_anim);
			loadingDialog.show();
		}
	}

	private void closeLoading()
	{
		Log.d("BrowseWorksPagerAdapter", "closeLoading");
		if(loadingDialog != null && loadingDialog.isShowing())
		{
			loadingIcon.setVisibility(GONE);
			loadingIcon.clearAnimation();
			loadingDialog.dismiss();
		}
	}

	private void showMenu()
	{
		// Guarded so a second tap on the more button cannot add another menu.
		if(timelineWindow == null)
		{
			maskLayout.setVisibility(VISIBLE);
			timelineWindow = new TimelineWindow(context);
			timelineWindow.setShareClickListener(new TimelineWindow.ShareClickListener()
			{
				@Override
				public void onShareTarget(int type)
				{
					// -1 is ignored; 16736264 asks to delete, 16736265 does nothing here, and
					// every other type goes to shareWork; the menu is hidden after any choice but
					// -1.
					if(type != -1)
					{
						if(type == 16736264 || type == 16736265)
						{
							if(type == 16736264)
							{
								confirmDelete();
							}
						}
						else
						{
							shareWork(type);
						}
						hideMenu();
					}
				}

				@Override
				public void onDownloadToggle(boolean isOpen)
				{
					//下载
					titleBarEnabled = isOpen;
					downloadImage(saveCode);
				}
			});
			RelativeLayout.LayoutParams windowParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			windowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			contentLayout.addView(timelineWindow, windowParams);

			Animation anim = AnimationUtils.loadAnimation(context, R.anim.cloudalbum_functiondialog_enter);
			timelineWindow.startAnimation(anim);
		}
	}

	private void downloadImage(final int type)
	{
		// The adapter's getItemId result is used as the download URL.
		downloadUrl = pagerAdapter.getItemId(currentIndex);
		if(type == saveCode)
		{
			saveDir = FileUtils.getSdcardPath() + "DCIM/Camera";
			fileName = Utils.makePhotoName(getContext());//更改文件名称
		}
		else
		{
			// Splits the cache path so the download lands where the adapter expects it:
			// "/a/b/c.jpg" gives name "c.jpg" and folder "/a/b/".
			String[] array = TimelineHelper.splitString(filePath, "/");
			if(array != null)
			{
				fileName = array[array.length - 1];
				saveDir = filePath.substring(0, filePath.length() - fileName.length());
			}
		}
		// Copied into finals so the worker thread and its callbacks see this request's values even
		// if the fields change meanwhile.
		final String url = downloadUrl;
		final String dir = saveDir;
		final String name = fileName;
		if(!TextUtils.isEmpty(downloadUrl))
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					SimpleOkHttpDownloadUtils.getInstance().download(url, dir, name, new SimpleOkHttpDownloadUtils.DownloadCallback()
					{
						@Override
						public void onSuccess(String response)
						{
							// Media scan makes the new file visible to other apps.
							Utils.scanFile(getContext(), dir + File.separator + name);
							mainHandler.post(new Runnable()
							{
								@Override
								public void run()
								{
									if(timelineWindow != null)
									{
										timelineWindow.resetDownloadState();
									}
									titleBarEnabled = true;
									filePath = dir + File.separator + name;
									if(type == saveCode)
									{
										// The toast appears only while this page is the topmost
										// overlay.
										if(MainActivity.instance.peekOverlayPage() instanceof BrowseWorksPage)
										{
											ToastUtils.showToast(getContext(), "保存在" + filePath);
										}
									}
									else
									{
										// For a share, the file now exists at filePath, so the
										// share continues with it.
										doShare(type);
									}
								}
							});
						}

						@Override
						public void onFailure(String errorMsg)
						{
							mainHandler.post(new Runnable()
							{
								@Override
								public void run()
								{
									if(timelineWindow != null)
									{
										timelineWindow.resetDownloadState();
									}
									if(type == saveCode)
									{
										if(MainActivity.instance.peekOverlayPage() instanceof BrowseWorksPage)
										{
											ToastUtils.showToast(getContext(), "保存失败!");
										}
									}
									else
									{
										ToastUtils.showToast(getContext(), "分享失败!");
									}
								}
							});
						}
					});
				}
			}).start();
		}
	}

	private void shareWork(final int type)
	{
		if(timelineInfos != null && timelineInfos.size() > 0)
		{
			if(currentIndex >= 0 && currentIndex < timelineInfos.size())
			{
				// Shares from the adapter's cached file when present; otherwise the bars are
				// locked and the image is downloaded first, with doShare running after.
				filePath = pagerAdapter.getCachePath(currentIndex);
				if(!new File(filePath).exists())
				{
					titleBarEnabled = false;
					downloadImage(type);
				}
				else
				{
					doShare(type);
				}
			}
		}
	}

	/**
	 * 按分享类型分享当前图片
	 */
	private void doShare(final int type)
	{
		// 16736263 goes through CircleManager with circleShareCallback, 1007 opens the publish
		// flow, and every other type goes through shareManager.
		if(type == 16736263)
		{
			CircleManager.getInstance(context).setContent("正在使用简拼APP分享图片~#简拼# - ").setImagePath(filePath).setCallBack(circleShareCallback).share();
		}
		else if(type == 1007)                        //参加活动
		{
			shareToActivity(filePath);
		}
		else
		{
			// isSaveShare is read later by shareCallback to pick how income is credited.
			if(type == 10004 || type == 10005)
			{
				isSaveShare = true;
			}
			else
			{
				isSaveShare = false;
			}
			// A link is added when the work's type is 7 or the share type is 1005; the next check
			// covers 10004 on type-7 works the same way.
			if(timelineInfos.get(currentIndex).getType() == 7 || type == 1005)
			{
				shareManager.setShareTitle("正在使用简拼APP分享图片~#简拼# - ").setShareLink(pagerAdapter.getItemId(currentIndex));
			}
			if(type == 10004 && timelineInfos.get(currentIndex).getType() == 7)
			{
				shareManager.setShareTitle("正在使用简拼APP分享图片~#简拼# - ").setShareLink(pagerAdapter.getItemId(currentIndex));
			}
			shareManager.setShareType(type).setShareImage(filePath).share().setShareCallback(shareCallback);
		}
	}

	private void confirmDelete()
	{
		// A mutable RGB_565 copy of the page background, if any, serves as the dialog backdrop.
		Bitmap copy = backgroundDrawable != null ? ((BitmapDrawable) backgroundDrawable).getBitmap().copy(Bitmap.Config.RGB_565, true) : null;

		CustomDialog dialog = new CustomDialog(context, copy, "是否要删除该作品", "取消", "确定");
		dialog.setListener(new CustomDialog.Listener()
		{
			@Override
			public void onLeftClick()
			{
			}

			@Override
			public void onRightClick()
			{
				// Prefers the previous work's artId so the reload after deleting fetches works
				// before it; when deleting the first work, its own artId is used.
				if(currentIndex - 1 >= 0 && timelineInfos.get(currentIndex - 1) != null)
				{
					pendingDeleteId = timelineInfos.get(currentIndex - 1).getArtId();
				}
				else
				{
					pendingDeleteId = timelineInfos.get(currentIndex).getArtId();
				}
				deleteWorkRequest(timelineInfos.get(currentIndex).getArtId());
			}
		});
		MainActivity.instance.showOverlayPage(dialog);
	}

	private void deleteWorkRequest(final String artId)
	{
		// onStart shows the spinner and every outcome closes it; only success removes the local
		// item and sets forceReload on TimelineHelper.
		TimelineReq.destroyArticle(userId, userToken, artId, new ReqListener<BaseRespInfo>()
		{
			@Override
			public void onFinish()
			{
				if(loadingDialog != null)
				{
					closeLoading();
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onStart()
			{
				if(loadingDialog != null)
				{
					beginLoading();
					loadingDialog.show();
				}
			}

			@Override
			public void onCancel()
			{
				if(loadingDialog != null)
				{
					closeLoading();
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(BaseRespInfo baseRespInfo)
			{
				ToastUtils.showToast(context, "删除成功!");
				TimelineHelper.forceReload = true;

				removeLocalItem(artId);
				if(loadingDialog != null)
				{
					closeLoading();
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onFailure(int code, String message)
			{
				if(loadingDialog != null)
				{
					closeLoading();
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onError(Call call, Throwable e)
			{
				if(loadingDialog != null)
				{
					closeLoading();
					loadingDialog.dismiss();
				}
			}
		});
	}

	/**
	 * 删除本地数据，重新获取数据
	 *
	 * @param artId 删除作品的artId
	 */
	private void removeLocalItem(String artId)
	{
		// Removes the deleted work and trims the front so the list ends at pendingDeleteId's work.
		// Example: [A,B,C] deleting C leaves [A,B], removeIndex 1, trim gives [B], and the reload
		// prepends works before B. Deleting A gives removeIndex -1 and no trim.
		int removeIndex = 0;
		for(int i = 0; i < timelineInfos.size(); i++)
		{
			if(artId.equals(timelineInfos.get(i).getArtId()))
			{
				timelineInfos.remove(timelineInfos.get(i));
				removeIndex = i - 1;    //删除了当前图片，定位到前一张
			}
		}
		if(removeIndex <= timelineInfos.size())
		{
			for(int i = 0; i < removeIndex; i++)
			{
				timelineInfos.remove(timelineInfos.get(0));
			}
		}
		loadTimeline(timelineInfo.getDateText(), pendingDeleteId, 2, reloadCode);
	}

	/**
	 * 按日期加载作品列表，callback决定结果的处理方式
	 */
	private void loadTimeline(String dateText, String lastArtId, int loadType, final int callback)
	{
		// This page passes loadType 2 to fetch earlier works and 1 for the initial and next loads;
		// lastArtId is the boundary work, null on the first load.
		TimelineReq.getMyTimeline(userId, userToken, lastArtId, loadType, dateText, new ReqListener<TimelineInfos>()
		{
			@Override
			public void onFinish()
			{
				if(loadingDialog != null)
				{
					closeLoading();
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onStart()
			{
				if(loadingDialog != null)
				{
					beginLoading();
					loadingDialog.show();
				}
			}

			@Override
			public void onCancel()
			{
				if(loadingDialog != null)
				{
					closeLoading();
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(TimelineInfos timelineInfos_)
			{
				List<TimelineInfo> list = timelineInfos_.getTimelineList();
				if(callback == loadInitCode)
				{
					timelineInfos = list;
					// The last match wins; with no match currentIndex keeps its value, -1 on the
					// first load.
					for(int i = 0; i < timelineInfos.size(); i++)
					{
						if(timelineInfos.get(i).getArtId().equals(timelineInfo.getArtId()))
						{
							currentIndex=i;
						}
					}
					updateTitle();
					setupPager();
				}
				else if(callback == loadPrevCode)
				{
					if(list.size() > 0)
					{
						if(timelineInfos == null)
						{
							timelineInfos = new ArrayList<>();
						}
						// Inserting each at index 0 reverses the response: existing [D] with
						// response [C,B] gives [B,C,D], and currentIndex 2 keeps D on screen.
						for(int i = 0; i < list.size(); i++)
						{
							timelineInfos.add(0, list.get(i));
						}
						currentIndex = list.size();    //定位到新增数据之后的那一张
						setupPager();
					}
					else
					{
						canLoadPrev = false;
					}
				}
				else if(callback == loadNextCode)
				{
					if(list.size() > 0)
					{
						if(timelineInfos == null)
						{
							timelineInfos = new ArrayList<>();
						}
						for(int i = 0; i < list.size(); i++)
						{
							timelineInfos.add(list.get(i));
						}
						// This keeps the work shown, the last before the appended items.
						// Example: [X,Y] plus [Z] gives index 1, which is Y.
						currentIndex = timelineInfos.size() - list.size() - 1;
						setupPager();
					}
					else
					{
						canLoadNext = false;
					}
				}
				else if(callback == reloadCode)    //刷新
				{
					if(list.size() > 0)
					{
						// Prepends only when some returned work is missing, using TimelineInfo
						// equality; currentIndex is set to the response size either way.
						if(timelineInfos != null && !(timelineInfos.containsAll(list)))
						{
							for(int i = 0; i < list.size(); i++)
							{
								timelineInfos.add(0, list.get(i));
							}
						}
						currentIndex = list.size();
					}
					else
					{
						// No earlier works remain, so edge loads backward stop and the first page
						// is shown.
						canLoadPrev = false;
						currentIndex = 0;
					}
					setupPager();
				}
				// The spinner is closed here as well as in onFinish; closeLoading checks
				// isShowing, so a second call does nothing.
				if(loadingDialog != null)
				{
					closeLoading();
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onFailure(int code, String msg)
			{
				if(loadingDialog != null)
				{
					closeLoading();
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onError(Call call, Throwable t)
			{
				if(loadingDialog != null)
				{
					closeLoading();
					loadingDialog.dismiss();
				}
			}
		});
	}

	/**
	 * 分享到参加活动
	 */
	private void shareToActivity(final String filePath)
	{
		//获取截图
		final Bitmap screenshot = Utils.toBitmap(ScreenCutUtils.cutScreen((Activity) context));
		//登录
		OnShareLoginListener listener = new OnShareLoginListener()
		{
			// With a valid square account, topics are fetched on a worker thread; if there is no
			// network, login refresh fails or the request returns null, cached topics are used,
			// then the publish page opens on the main thread with the screenshot taken before
			// login.
			@Override
			public void onLoginSuccess()
			{
				if(Configure.isSquareAccountValid())
				{
					//广场账号还是有效的
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							String jsonText = null;
							if(NetWorkUtils.isNetworkAvailable(context) && Configure.refreshPocoLogin())
							{
								JSONObject postObj = new JSONObject();
								try
								{
									postObj.put("user_id", Configure.getSquareId());
									postObj.put("pwh_hash", Configure.getSquarePwdHash());
								}
								catch(JSONException ex)
								{
									ex.printStackTrace();
								}
								jsonText = ServiceUtils.postRequest("https://www1.app.example/app/api/get_activity_tag_list_api.php", APIConfig.getInstance().getVersion(), APIConfig.getInstance().getAppKey(), postObj);
								ActTopicData.parseTopics(context, jsonText, true);
							}
							if(jsonText == null)
							{
								ActTopicData.loadFromCache(context);
							}
							mainHandler.post(new Runnable()
							{
								@Override
								public void run()
								{
									PublishActPage page = new PublishActPage(context);
									page.setData(screenshot, ActTopicData.getTopics(context), filePath);
									MainActivity.instance.showOverlayPage(page);
								}
							});
						}
					}).start();
				}
				else
				{
					// Passes this same listener, so a successful square login re-enters
					// onLoginSuccess with a valid account.
					loginSquare(this);
				}
			}

			@Override
			public void onCancel()
			{
				// Shows the login-failure toast, then recycles the screenshot unless it is already
				// recycled.
				mainHandler.post(new Runnable()
				{
					public void run()
					{
						Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
						if(screenshot != null && screenshot.isRecycled()==false){screenshot.recycle();}
					}
				});
			}
		};
		// Not logged in: the login page gets its own ARGB_8888 copy of the screenshot; logged in
		// without a valid square account: square login first; otherwise straight to
		// onLoginSuccess.
		if(!Configure.refreshPocoLogin())
		{
			//没有登录
			HomeLoginPage page = new HomeLoginPage((Activity) context, screenshot != null ? screenshot.copy(Bitmap.Config.ARGB_8888, true) : null);
			page.setOnLoginListener(listener);
			MainActivity.instance.showOverlayPage(page);
		}
		else
		{
			if(!Configure.isSquareAccountValid())
			{
				loginSquare(listener);
			}
			else
			{
				listener.onLoginSuccess();
			}
		}
	}

	/**
	 * 登录广场获取POCO账号
	 */
	private void loginSquare(final OnShareLoginListener listener)
	{
		// Dismisses any earlier dialog so only one is tracked and dismissed by the callback.
		if(loginProgressDialog != null)
		{
			loginProgressDialog.dismiss();
			loginProgressDialog = null;
		}
		loginProgressDialog = new ProgressDialog(context);
		loginProgressDialog.setMessage("正在登陆广场，请稍等...");
		loginProgressDialog.show();
		// The callback runs through mainHandler; only a non-null result with mCode 0 saves the
		// square account and continues to the listener.
		LoginBiz.getBeautyIdToPocoIdAsync(Configure.getPocoUid2(), Configure.getPocoAccessToken(), mainHandler, new RequestCallback()
		{
			@Override
			public void callback(Object data)
			{
				BeautyIdToPocoIdInfo info = (BeautyIdToPocoIdInfo) data;
				if(loginProgressDialog != null)
				{
					loginProgressDialog.dismiss();
					loginProgressDialog = null;
				}
				if(info != null && info.mCode == 0)
				{
					Configure.saveSquareAccount(info, context);
					listener.onLoginSuccess();
				}
				else
				{
					ToastUtils.showToast(context, "抱歉，登陆失败，无法参加活动!");
				}
			}
		});
	}

	/**
	 * 点击事件
	 */
	private NoDoubleClickListener clickListener = new NoDoubleClickListener()
	{
		@Override
		public void onNoDoubleClick(View view)
		{
			// Routes taps by view identity; topBar has a listener that does nothing, so taps on
			// the bar do not reach the pager beneath.
			if(view == backButton)
			{
				TongJi.trackEvent("作品详情---返回至Timeline首页");
				MainActivity.instance.onBackPressed();
			}
			else if(view == moreButton)
			{
				showMenu();
			}
			else if(view == bottomBar)
			{
				// 参加活动按钮
				TongJi.trackEvent("作品详情---参加活动");
				// Goes through shareWork with 1007 so an uncached image is downloaded before the
				// publish flow starts.
				shareWork(1007);
			}
			else if(view == maskLayout)
			{
				// While a download holds titleBarEnabled false, mask taps are ignored.
				if(titleBarEnabled)
				{
					MainActivity.instance.onBackPressed();
				}
			}
			else if(view == topBar)
			{

			}
		}
	};

	/**
	 * 隐藏功能面板
	 */
	private void hideMenu()
	{
		if(timelineWindow != null && timelineWindow.isShown())
		{
			maskLayout.setVisibility(GONE);
			// The exit animation is started on the view, which is removed at once.
			timelineWindow.startAnimation(AnimationUtils.loadAnimation(context, R.anim.cloudalbum_functiondialog_exit));
			contentLayout.removeView(timelineWindow);
			timelineWindow = null;
			if(shareBitmap != null && !shareBitmap.isRecycled())
			{
				shareBitmap.recycle();
				shareBitmap = null;
			}
		}
	}

	@Override
	public boolean handleBack()
	{
		// First back hides the menu; the next starts the slide-out, whose end sets exiting and
		// calls onBackPressed again, which arrives here and returns false.
		if(timelineWindow != null && timelineWindow.isShown())
		{
			hideMenu();
			return true;
		}
		else
		{
			if(exiting)
			{
				return false;
			}
			exitPage();
			return true;
		}
	}

	private void exitPage()
	{
		// Slides the page over 250 ms before asking the activity to go back.
		AnimUtils.translateView(this, 1.0f, 0, 250, false, new AnimUtils.AnimEndCallBack()
		{
			@Override
			public void onAnimEnd(Animation animation)
			{
				exiting = true;
				MainActivity.instance.onBackPressed();
			}
		});
	}

	@Override
	public void onRestore()
	{
	}

	@Override
	public void onClose()
	{
		// Closes the page-timing pair opened in bindInfo.
		ThirdStatistics.onPageEnd(context, "作品详情");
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

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		// Passes activity results to the share manager's getQzoneBlog object when there is one;
		// returning false leaves the event for other handlers.
		if(shareManager != null && shareManager.getQzoneBlog() != null)
		{
			shareManager.getQzoneBlog().onActivityResult(requestCode, resultCode, data);
		}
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

	// 只有一张作品时，首次滑动加载前面的数据
	private boolean edgeLoadPending = true;

	/**
	 * Credits share income on success; errors are ignored.
	 */
	private CircleManager.ShareCallBack circleShareCallback = new CircleManager.ShareCallBack()
	{
		@Override
		public void onSuccess()
		{
			UserIntegralManager.getInstance(context).incomeByAction(UserIntegralManager.IncomeActionId.SharePhotoToThirdPart);
		}

		@Override
		public void onError(int error)
		{

		}
	};

	/**
	 * Either outcome clears the static ShareManager2.shareCallback after handling.
	 */
	private ShareManager2.ShareCallback shareCallback = new ShareManager2.ShareCallback()
	{
		@Override
		public void onSuccess()
		{
			ToastUtils.showToast(context, "分享成功!");
			//   收益
			if(isSaveShare)
			{
				UserIntegralManager.getInstance(context).scheduleSharePhotoIncome();
			}
			else
			{
				UserIntegralManager.getInstance(context).incomeByAction(UserIntegralManager.IncomeActionId.SharePhotoToThirdPart);
			}
			ShareManager2.shareCallback = null;
		}

		@Override
		public void onFailure()
		{
			ToastUtils.showToast(context, "分享失败!");
			ShareManager2.shareCallback = null;
		}
	};
}
