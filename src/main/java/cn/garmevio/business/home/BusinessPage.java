/*
 * A full-screen page that shows a looping gallery of template previews for one business key and
 * opens a photo picker when a preview is tapped. setData must run before any tap. It loads the
 * previews, keeps only those whose thumbnail file exists, reports show statistics and fills the
 * gallery. A tap maps the gallery index to image data, then to a preview by tracking id. It then
 * opens the picker directly, starts a download overlay whose callback opens the picker or restores
 * the gallery, or opens the picker with a local file path. The cancel button slides the content
 * off screen and then posts the activity's back handling.
 */
package cn.garmevio.business.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.business.json.BusinessResource;
import cn.garmevio.business.video.BusinessVideoLoadingPage;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.puzzle.TextTempInfo;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class BusinessPage extends RelativeLayout implements IPage
{
	private Context context;
	private RelativeLayout contentLayout;//操作层
	private PageGalleryView galleryView;//循环滚动轮播图
	private ImageButton cancelButton;
	/**
	 * Keys run 0, 1, 2… in preview order, skipping previews without a thumbnail file, so a key is
	 * not an index into templatePreviews. With three previews where the second has no thumbnail,
	 * key 0 maps to preview 0 and key 1 to preview 2.
	 */
	private HashMap<Integer, PageImageData> imageDataMap;//滚动图片数据
	private Drawable backgroundDrawable;
	private List< TemplatePreview > templatePreviews;
	private boolean isVideoMode;
	private String businessKey;
	/*
	商业入口具体内容界面
	 */
	public BusinessPage(Context context)
	{
		super(context);
		this .context = context;
		initViews();
	}


	private void initViews()
	{
		RelativeLayout.LayoutParams params;
		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentLayout = new RelativeLayout(context);
		addView(contentLayout, params);

		galleryView = new PageGalleryView(context);
		galleryView.setOnTouchListener(touchListener);
		contentLayout.addView(galleryView, params);

		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.bottomMargin = (int)(Utils.getScreenHeight() * 0.04f);
		cancelButton = new ImageButton(context);
		cancelButton.setButtonImage(R.drawable.cancel, R.drawable.cancel_hover);
		cancelButton.setOnClickListener(cancelClickListener);
		contentLayout.addView(cancelButton, params);
	}


	@SuppressLint("UseSparseArrays")
	public void setData(Drawable bgDrawable, String businessKey, boolean isVideo)
	{
		this.businessKey = businessKey;
		isVideoMode = isVideo;
		// When this returns null, imageDataMap is not rebuilt and the gallery is not filled.
		templatePreviews = BusinessResource.getInstance(getContext()).getTemplatePreviews(businessKey);

		int index = 0;
		if (templatePreviews != null )
		{
			// A fresh map on each call, so entries from an earlier setData do not remain.
			imageDataMap = new HashMap<>();
		}
		for (int i = 0; templatePreviews != null && i < templatePreviews.size(); i++)
		{
			TemplatePreview templatePreview = templatePreviews.get(i);
			// 本地预览图path
			String imgPath = templatePreview.getThumb_120();
			if (FileUtils.fileExists(imgPath) )
			{
				// index only advances for stored entries, which keeps the keys contiguous for the
				// gallery, which is started at position 0.
				imageDataMap.put(index, new PageImageData(imgPath, templatePreview.getFile_tracking_id(),false, null, null));
				index++;
			}
		}

		// A null drawable keeps the current background.
		if(bgDrawable != null)
		{
			backgroundDrawable = bgDrawable;
			setBackgroundDrawable(backgroundDrawable);
		}

		Log.i("bbb","imgs.size:" + (imageDataMap != null ? imageDataMap.size() : 0));
		// Statistics are reported and the gallery filled only when at least one thumbnail exists.
		if(imageDataMap != null && imageDataMap.size() != 0)
		{
			// 上报需要统计的信息
			reportStatistics();
			galleryView.setImages(bgDrawable, imageDataMap, 0);
		}

		TextTempInfo.isEnabled = true;
	}


	/**
	 * 上报展示统计数据
	 */
	private void reportStatistics()
	{
		// 统计：进入
		String tjShow = BusinessResource.getInstance(getContext()).getTjShow(businessKey);
		PLog.verbose("LLLLL", "商业主页统计TjShow" + tjShow);
		sendStatistic(tjShow);
		String trackingUrl = BusinessResource.getInstance(getContext()).getTrackShow(businessKey);
		PLog.verbose("LLLLL", "商业主页统计TrackShow" + trackingUrl);
		sendStatistic(trackingUrl);
	}

	private void sendStatistic(String show)
	{
		// Null or empty values are skipped. Any value containing "http" is counted as a URL hit,
		// and any other value is sent as a simple event name.
		if(show != null && show.length() > 0 && !show.equals(""))
		{
			if(show.contains("http"))
			{
				TongJi.addHttpCount(show);
			}
			else
			{
				TongJi.trackSimpleEvent(show);
			}
		}
	}

	/**
	 * Linear search over the loaded previews. It returns the first whose tracking id equals id, or
	 * null when none match or no previews are loaded. id must be non-null because equals is called
	 * on it.
	 */
	public TemplatePreview findPreview(String id )
	{
		TemplatePreview templatePreview = null;
		if(templatePreviews != null)
		{
			for (int i = 0; i < templatePreviews.size(); i++)
			{
				templatePreview = templatePreviews.get(i);
				if (id.equals(templatePreview.getFile_tracking_id()))
				{
					return templatePreview;
				}
			}
		}
		return null;
	}

	private PageGalleryView.OnTouchWhichListener touchListener = new PageGalleryView.OnTouchWhichListener()
	{
		@Override
		public void onPageClick( int which, float x, float y, float w, float h )
		{
			// Auto-scroll stops on every tap. In the code here, only the no-network branch and the
			// download error callback restart it.
			galleryView.stopTimer();
			final PageImageData imageData = imageDataMap.get(which);
			if(imageData!=null){

				// 点击图片时防止短时间内重复点击打开多次
				if(System.currentTimeMillis() - lastClickTime>1000){
					final String previewID = imageData.getFileIdOrUrl();
					if (previewID != null)
					{
						lastClickTime = System.currentTimeMillis();
						final TemplatePreview templatePreview = findPreview(previewID);
						if(templatePreview != null)
						{
							if(isVideoMode == false)
							{
								// The picker opens from a posted runnable on this thread's message
								// queue, so it runs after this touch callback has returned.
								Handler handler = new Handler();
								handler.post(new Runnable()
								{
									public void run()
									{
										templatePreview.setNeedDown(false);
										templatePreview.setIsAssert(false);
										PLog.verbose("BusinessPage", "templatePreview --> " + templatePreview.toString());
										MainActivity.instance.showPhotoPicker( templatePreview, true, businessKey, null, isVideoMode );
									}
								});
							}
							else
							{
								//可能需要下载
								String info = "";
								if (templatePreview.getRes_arr() != null && templatePreview.getRes_arr().size()>0) {
									info = templatePreview.getRes_arr().get(0).getInfo();
								}
								if (info.contains("http")) {
									if(NetWorkUtils.isNetworkAvailable(getContext()))
									{
										// The gallery stays paused while downloading.
										// onDownloadError resumes it, and onDownloadSuccess leaves
										// it paused while the picker opens.
										galleryView.pauseGallery();
										BusinessVideoLoadingPage loadingPage = new BusinessVideoLoadingPage(context);
										loadingPage.setDownCallback(downLoaderCallback);
										// The tap position and size are passed on to the loading
										// page together with the preview and key.
										loadingPage.startDownload(templatePreview, businessKey, x, y, w, h);
										MainActivity.instance.showOverlayPage(loadingPage);

									}
									else
									{
										Toast.makeText(getContext() , "无网络连接，无法下载！",250).show();
										galleryView.restartTimer();
									}

								}
								else
								{
									//不用下载
									if (templatePreview.getRes_arr() != null && templatePreview.getRes_arr().size()>0)
									{
										// The path is relative to the SD card root: the business
										// key, then the tracking id, then the first resource's
										// info as the file name.
										String path = "PocoJane/appdata/Business/" + businessKey + File.separator + templatePreview.getFile_tracking_id() + File.separator + templatePreview.getRes_arr().get(0).getInfo();
										MainActivity.instance.showPhotoPicker( null, true, businessKey, FileUtils.getSdcardPath() + path, isVideoMode );
									}
								}
							}
						}
					}
				}else{
					PLog.verbose("DTN","点击两次");
				}

			}
		}
	};
	/**
	 * Initialised when the page is constructed, which sets the start of the first one-second tap
	 * window.
	 */
	long lastClickTime = System.currentTimeMillis();
	private BusinessVideoLoadingPage.DownLoaderCallBack downLoaderCallback = new BusinessVideoLoadingPage.DownLoaderCallBack()
	{
		@Override
		public void onDownloadSuccess( String businessKey, String filePath )
		{
			// The overlay is closed before the picker opens with the downloaded file path.
			MainActivity.instance.closePopupPage();
			PLog.verbose("LoadingPage", "busyKey=>" + businessKey);
			PLog.verbose("LoadingPage", "vTemplatePath=>" + filePath);
			MainActivity.instance.showPhotoPicker(null, true, businessKey, filePath, isVideoMode);
		}

		@Override
		public void onDownloadError( Throwable throwable, int statusCode, String errorResponse )
		{
			MainActivity.instance.closePopupPage();
			// Undoes the stopTimer and pauseGallery done by the tap, so the gallery scrolls again
			// after a failed download.
			galleryView.restartTimer();
			galleryView.resumeGallery();
			PLog.verbose("LoadingPage", "errorNo=>" + statusCode);
			PLog.verbose("LoadingPage", "strMsg=>" + errorResponse);
		}
	};
	private View.OnClickListener cancelClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick( View v )
		{
			// This listener is only attached to cancelButton, so the check always matches here.
			if(v == cancelButton)
			{
				exitWithAnimation();
			}
		}
	};

	private boolean isClosing = false;
	public void exitWithAnimation()
	{
		AnimationSet animationSet = new AnimationSet(true);
		// Only contentLayout moves, down by one screen height over 100 ms at constant speed. The
		// page background set in setData stays in place.
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, Utils.screenHeight);
		translateAnimation.setInterpolator(new LinearInterpolator());
		translateAnimation.setDuration(100);
		animationSet.addAnimation(translateAnimation);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isClosing = true;
				// The back press is posted rather than called inside the animation callback, so it
				// runs after the callback returns.
				Handler handler = new Handler();
				handler.post(new Runnable() {
					public void run() {
						MainActivity.instance.onBackPressed();
					}
				});
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		contentLayout.startAnimation(animationSet);

	}


	
	@Override
	public boolean handleBack()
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
		// Drops the background drawable set by setData when the page closes.
		setBackgroundDrawable(null);
	}
	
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
		// Releases the gallery when the activity is destroyed. The other lifecycle hooks here
		// return false and do nothing else.
		if(galleryView!=null){
			galleryView.release();
		}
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
	public boolean onActivityResult_2( int requestCode, int resultCode, Intent data )
	{
		return false;
	}
	
	@Override
	public boolean onActivityKeyDown( int keyCode, KeyEvent event )
	{
		return false;
	}
	
	@Override
	public boolean onActivityKeyUp( int keyCode, KeyEvent event )
	{
		return false;
	}
}
