/*
 * Builds the home screen by merging up to eight advertisement images with template images into one
 * position-keyed map, handing it to an OpenGL gallery view, and overlaying buttons and indicator
 * dots. The constructor runs init, which must finish before any lifecycle callback, because
 * onActivityResumed and onActivityPaused use b_more and mGalleryView. A tap on a gallery item is
 * routed by its origin: ad items fire tracking, then open a business page, an in-app browser or an
 * external browser, while template items are looked up and opened in the photo picker. The
 * gallery's item-change callback keeps the dots in step, and the static page field carries the
 * last tapped position into the next instance's starting index.
 */
package cn.garmevio.pageMain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.appSets.AppSetsPage;
import cn.garmevio.browser.BrowserPage;
import cn.garmevio.business.json.BusinessResource;
import cn.garmevio.config.Configure;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.download.MainAdBusyResource;
import cn.garmevio.galleryglview.GalleryView;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jsonBean.AdData;
import cn.garmevio.pageAbout.AboutPage;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.DebugUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.MD5Utils;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.ScreenCutUtils;
import cn.garmevio.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * A page driven by the host's lifecycle hooks; every boolean hook here returns false.
 */
public class MainPageForOpenGL extends RelativeLayout implements IPage
{
	private String TAG = getClass().getName();
	private Context mContext = null;
	/**
	 * Keys are display positions 0..n-1 in insertion order; both GalleryView and the click handler
	 * look items up by this key, so keys must stay contiguous from 0.
	 */
	private HashMap<Integer, MainPageImageData> mMPageItemBmpList;// 首页显示的图片实体集合（放到OpenGL中显示的数据）
	/**
	 * Static, so the position set on each tap outlives this instance and becomes the starting
	 * index of the next GalleryView.
	 */
	private static int page = 0;// 当前要显示哪一张
	protected Bitmap bmp;
	/**
	 * fileName and resArr are read at the same index as one local template each, so they must have
	 * equal length; with their empty initial values the local-template fallbacks in init add
	 * nothing.
	 */
	private static String[] fileName = {};
	private static int[] resArr = {};

	/**
	 * Given to b_more as its view id so the dots layout can be placed above it with a
	 * RelativeLayout ABOVE rule.
	 */
	private int moreId = 1;
	private ImageButton b_home, b_more, b_personal_centre;
	private GalleryView mGalleryView;// 3D展示特效
	private ImageView image;
	private int normalDotRes = R.drawable.dot2;
	private int selectedDotRes = R.drawable.dot;
	/**
	 * Set true in init when none of the ad slots produced an item.
	 */
	private static boolean isLocaResource = false;// 没有可显示的广告时为true
	/**
	 * Posts the delayed runnables that re-enable a button after a click.
	 */
	private Handler mHandler = new Handler();
	public MainPageForOpenGL(Context context)
	{
		super(context);
		mContext = context;
		init();
	}

	@Override
	public boolean onActivityResumed()
	{
		// The b_more click removes this listener and item taps stop gallery drawing, so resuming
		// restores both.
		b_more.setOnClickListener(clickListener);
		mGalleryView.setIsDrawView(true);
		mGalleryView.onResume();
		return false;
	}

	@Override
	public boolean onActivityPaused()
	{
		mGalleryView.onPause();
		return false;
	}

	@Override
	public boolean onActivityDestroyed()
	{
		destroy();
		return false;
	}

	public void init()
	{
		mMPageItemBmpList = new LinkedHashMap<Integer, MainPageImageData>();// 首页显示的图片实体集合
		int k = 0;

		// Clears the cache folder that the ad click handler writes screenshots into, so files from
		// earlier runs do not pile up.
		if(FileUtils.isFileExists(FileUtils.getSdcardPath() + "PocoJane/appdata/Business//cach/"))
		{
			FileUtils.deleteFile(FileUtils.getSdcardPath() + "PocoJane/appdata/Business//cach/");
		}
		// The downloaded ad bundle is moved into local storage first so that getAdMap reflects it.
		MainAdBusyResource.getInstance().swapNetBundleToLocal(mContext);
		HashMap<String, AdData> map = MainAdBusyResource.getInstance().getAdMap();

		// 数据处理
		int g = 8;
		// One entry per ad slot: data[i] holds the ad stored under key "hp" + (i + 1), so slots
		// hp1..hp8 map to indexes 0..7.
		MainPageImageData[] data = new MainPageImageData[g];
		if(map != null)
		{
			for(int i = 0; i < g; i++)
			{
				if(map.containsKey("hp" + (i + 1)))
				{
					AdData temp = map.get("hp" + (i + 1));
					// A slot is used only when its picture path is non-blank and the file exists;
					// k counts these usable ads, and an impression is reported when the show URL
					// is http and a network is up.
					if(temp != null && temp.getPic() != null && !temp.getPic().trim().equals(""))
					{
						if((new File(temp.getPic())).exists())
						{
							data[i] = new MainPageImageData(temp.getPic(), temp.getUrl(), true, temp.getAdBanner(), temp.getAdShow());
							k++;
							if(temp.getAdShow() != null && temp.getAdShow().startsWith("http://") && NetWorkUtils.isNetworkAvailable(getContext()))
							{
								TongJi.addHttpCount(temp.getAdShow());
							}
						}
					}
				}
				else
				{
					data[i] = null;
				}
			}
		}

		if(k == 0)
		{
			isLocaResource = true;
		}

		// 网络模板数据集，没有时使用本地数据
		boolean debug = Configure.isDebugMode();
		HashMap<Integer, MainPageImageData> netData = MainPageResource.getImageDataMap();
		// Holds up to 16 templates, but the merge below reads only the first g (8) indexes.
		MainPageImageData[] data1 = new MainPageImageData[16];
		if(netData != null && !netData.isEmpty())
		{
			Log.i("bbb", "首页模板网络获取：" + netData.size() + "张");
			DebugUtils.sendDebugBroadcast(mContext, debug, "首页模板网络获取：" + netData.size() + "张");
			// Copies by keys 0..size-1, so a gap in the network map's keys leaves a null at that
			// index, and the merge skips it.
			for(int i = 0; i < netData.size() && i < data1.length; i++)
			{
				data1[i] = netData.get(i);
			}
		}
		else if(resArr != null && fileName != null)
		{
			for(int i = 0; i < resArr.length; i++)
			{
				data1[i] = new MainPageImageData(resArr[i], fileName[i], false, null, null);
			}
		}
		// 合并：按位置交替放入广告和模板
		int k1 = 0;
		// Interleaves per slot: ad i first, then template i. With ads only in slots 1 and 3 and
		// eight templates, the order becomes ad1, t0, t1, ad3, t2, t3, t4..t7, giving k1 = 10.
		for(int i = 0; i < g; i++)
		{

			if(i < data.length && data[i] != null)
			{
				mMPageItemBmpList.put(k1, data[i]);
				k1++;
			}

			// A template is kept only if getFileLength of its image is positive; an absolute path
			// must point to an existing non-empty file, while a non-path value such as a resource
			// id's text passes with the fixed 1000.
			if(i < data1.length && data1[i] != null && (getFileLength(data1[i].getImage().toString()) > 0))
			{
				mMPageItemBmpList.put(k1, data1[i]);
				k1++;
			}
		}
		// 调试
		Log.i("bbb", "首页显示：" + mMPageItemBmpList.size() + "张,--k:" + k1);
		DebugUtils.sendDebugBroadcast(mContext, debug, "首页显示：" + mMPageItemBmpList.size() + "张");
		// 不足8张时用本地模板补足
		if(k1 < 8)
		{
			for(int i = 0; i < 8 - k1; i++)
			{
				if(i < resArr.length)
				{
					mMPageItemBmpList.put(k1 + i, new MainPageImageData(resArr[i], fileName[i], false, null, null));
				}
			}
		}

		TongJi.trackEvent("首页");
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		DisplayMetrics dMetrics = getResources().getDisplayMetrics();
		bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.intro_page_bg);
		// The gallery gets the merged map, the static start index and the full screen size in
		// pixels.
		mGalleryView = new GalleryView(mContext, mMPageItemBmpList, page, dMetrics.widthPixels, dMetrics.heightPixels);
		this.addView(mGalleryView, params);
		mGalleryView.setZOrderOnTop(true);
		mGalleryView.setBackgroundResource(R.drawable.intro_page_bg);
		mGalleryView.setItemClickListener(new GalleryView.GalleryViewItemClickListsener() {
			@Override
			public void onItemClick(final int position, float x1, float y1, float x2, float y2)
			{
				// Drawing stops while another screen takes over; onActivityResumed turns it back
				// on.
				page = position;
				mGalleryView.setIsDrawView(false);

				final MainPageImageData modosu = mMPageItemBmpList.get(page);

				if (modosu != null) {
					final String fileTrackingId = modosu.getFileTrackingId();
					if (fileTrackingId != null)
					{
						// Ad entries are built with the network flag true in init, template
						// entries with false, which selects the branch here.
						if(modosu.isNetworkData())
						{
							//广告跟踪统计
							String statisticsUrl = modosu.getStatisticsUrl();
							// An http statistics URL is counted over the network only when one is
							// available; any other value is recorded as a local event name.
							if(statisticsUrl != null)
							{
								if(statisticsUrl.startsWith("http://") )
								{
									//联网跟踪
									if(NetWorkUtils.isNetworkAvailable(getContext()) )
									{
										TongJi.addHttpCount(statisticsUrl);
									}
								}
								else
								{
									//本地跟踪
									TongJi.trackSimpleEvent(statisticsUrl);
								}
							}
							
							// For ids with the AdvJane prefix, the screen is captured and saved as
							// a PNG in the cache folder, and its path is passed to the business
							// page; if there is no capture or the write fails, the item's own
							// image path is used instead.
							if(fileTrackingId.startsWith("AdvJane://?id="))
							{
								// startsWith has already matched, so indexOf returns 0 and this
								// takes everything after the prefix.
								String id = fileTrackingId.substring(fileTrackingId.indexOf("AdvJane://?id=")+"AdvJane://?id=".length(), fileTrackingId.length());
								Bitmap bmp_Adv = ScreenCutUtils.getScreenBitmap(MainActivity.instance);
								String filePicName = Utils.createFileName(getContext(),".img");
								String imgPath = "";
								if(bmp_Adv != null && !bmp_Adv.isRecycled())
								{
									FileOutputStream fos = null;
									try
									{
										File file = new File(FileUtils.getSdcardPath() + "PocoJane/appdata/Business//cach/"+ filePicName);
										if(!file.getParentFile().exists())
										{
											file.getParentFile().mkdirs();
										}
										fos = new FileOutputStream(file);
										// PNG is lossless, so the quality argument 80 has no
										// effect on the output.
										bmp_Adv.compress(Bitmap.CompressFormat.PNG, 80, fos);
										if(fos != null)
										{
											fos.close();
											fos = null;
										}
										bmp_Adv.recycle();
										imgPath = file.getPath();
									}
									catch(Exception e)
									{
										if(fos != null)
										{
											try
											{
												fos.close();
											}
											catch(Exception e1)
											{
											}
										}
										imgPath = (String) modosu.getImage();
									}
								}
								else
								{
									imgPath = (String) modosu.getImage();
								}
								
								// Both branches build the same request URL from the app version,
								// or a fixed version string in debug mode, plus the id; its MD5
								// names the folder whose business.json is loaded before the page
								// opens, and only the boolean passed to openBusinessPage differs
								// for ids containing "video".
								if(id.contains("video"))
								{
									String url = "http://img-wifi.vendor.example/myvendor/mtmpfile/API/app/business/android.php?version="+(Configure.isDebugMode() ? "88.8.8":Utils.getAppVersion(mContext))+"&channel_value="+id;
									PLog.debug("BUY","videoUrl=>"+url);
									String md5 = MD5Utils.md5Text(url);
									BusinessResource.getInstance(mContext).loadBundleFromFile(md5, 
																		FileUtils.getSdcardPath() + "PocoJane/appdata/"
																				+ "Business/" + md5 + "/business.json");
									MainActivity.instance.openBusinessPage(url,imgPath,true);
								}
								else
								{
									String url = "http://img-wifi.vendor.example/myvendor/mtmpfile/API/app/business/android.php?version="+(Configure.isDebugMode() ? "88.8.8":Utils.getAppVersion(mContext))+"&channel_value="+id;
									String md5 = MD5Utils.md5Text(url);
									BusinessResource.getInstance(mContext).loadBundleFromFile(md5, 
																		FileUtils.getSdcardPath() + "PocoJane/appdata/"
																				+ "Business/" + md5 + "/business.json");
									MainActivity.instance.openBusinessPage(url,imgPath,false);
								}
							}
							else
							{
								// Ids containing this domain open in the in-app browser over a
								// screenshot; other http ids go to an external browser through
								// ACTION_VIEW, or a toast is shown when no browser is installed.
								if (fileTrackingId.contains("vendor.example"))
								{
									BrowserPage browser = new BrowserPage(mContext);
									Bitmap currentBmp = ScreenCutUtils.getScreenBitmap((Activity) mContext);
									browser.setPageData(currentBmp, fileTrackingId);
									MainActivity.instance.showOverlayPage(browser);
								}
								else if(fileTrackingId.contains("http"))
								{
									if(Utils.hasBrowser(getContext()))
									{
										Uri uri = Uri.parse(fileTrackingId);
										Intent intent = new Intent("android.intent.action.VIEW", uri);
										getContext().startActivity(intent);
									}
									else
									{
										Toast.makeText(getContext(), "手机还没有安装浏览器", Toast.LENGTH_SHORT).show();
									}
								}
							}
						}
						else
						{
							// Template items are matched by tracking id; the photo picker opens
							// from a message posted to a new Handler on the calling thread's
							// looper, so it runs after this callback has returned.
							TemplatePreview temp = findTemplate(fileTrackingId);
							
							TongJi.trackEvent("首页/点击首页推荐模板");
							if(temp != null)
							{
								Handler h = new Handler();
								h.post(new ItemClickRunnable(temp));
							}
							else
							{
								PLog.debug(TAG, "onItemClick--" + position + "fileTrackingId" + fileTrackingId);
							}
						}
					}

				}
		
			}
		});
		// The gallery reports the index of the newly selected item, which is the same index as the
		// dots.
		mGalleryView.setItemChangeListener(new GalleryView.GalleryViewItemChangeListsener(){
			
			@Override
			public void onItemChanged(int id)
			{
				// 选中图片改变时更新圆点
				updateDots(id);
			}
		});
		

		// 右上角推荐按钮
		LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		b_home = new ImageButton(getContext());
		b_home.setButtonImage(R.drawable.recom_normal, R.drawable.recom_hover);
		b_home.setOnClickListener(clickListener);
		this.addView(b_home, param);

		// 顶部居中的关于按钮
		LayoutParams param1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		param1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The top margin is 4% of screen height; for example, 1920 px gives 76 px.
		param1.topMargin = (int) (Utils.getScreenHeight() * 0.04f);
		param1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		b_personal_centre = new ImageButton(getContext());
		b_personal_centre.setButtonImage(R.drawable.logo, R.drawable.logohover);
		b_personal_centre.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		b_personal_centre.setOnClickListener(clickListener);
		this.addView(b_personal_centre, param1);

		LayoutParams param2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		param2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		param2.bottomMargin = (int) (Utils.getScreenHeight() * 0.04f);
		b_more = new ImageButton(getContext());
		b_more.setId(moreId);
		b_more.setButtonImage(R.drawable.more, R.drawable.more_hover);
		b_more.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		b_more.setOnClickListener(clickListener);
		this.addView(b_more, param2);

		// One dot is created per displayed item, so dot index equals map key.
		int size = 0;
		if(mMPageItemBmpList != null)
		{
			size = mMPageItemBmpList.size();
		}

		addDots(size);
	}

	private LinearLayout dotsLayout;

	// 添加指示圆点（数量等于图片数量，默认选中第0个）
	private void addDots(int size)
	{
		LayoutParams pa = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pa.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pa.addRule(RelativeLayout.ABOVE,moreId);
		// The dot row sits above b_more, with a gap of 2% of screen height.
		pa.bottomMargin = (int) (Utils.getScreenHeight() * 0.02f);
		
		dotsLayout = new LinearLayout(mContext);
		this.addView(dotsLayout, pa);
		
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < size; i++)
		{
			if(i > 0 && p == null)
			{
				p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				p.leftMargin = 13;
			}
			ImageView dot = new ImageView(mContext);
			if(i==0)
			{
				dot.setImageResource(selectedDotRes);
				
			}
			else
			{
				dot.setImageResource(normalDotRes);
			}
			dotsLayout.addView(dot, p);
			p = null;
		}
	}
	
	// 切换选中的圆点，id为当前图片的序号
	private void updateDots(int id)
	{
		if(dotsLayout != null)
		{
			//先获取点的总数,跟图片的数量一样
			int childCount = dotsLayout.getChildCount();
			// An id at or beyond the dot count is ignored, leaving the previous selection shown.
			if(id < childCount)
			{
				for(int i = 0; i < childCount; i++)
				{
					image = (ImageView) dotsLayout.getChildAt(i);
					if(i == id)
					{
						image.setImageResource(selectedDotRes);
					}
					else
					{
						image.setImageResource(normalDotRes);
					}
				}
			}
		}
	}

	// 根据模板ID查询模板预览
	private TemplatePreview findTemplate(String id)
	{
		boolean flag = false;
		return TemplatePreviewUtils.findPreviewByTrackingId(flag, id);
	}

	// 截屏并在中间叠加当前图片的缩略图，作为关于页背景
	private Bitmap getComposeBgBmp()
	{
		Bitmap bg = ScreenCutUtils.getScreenBitmap((Activity) mContext);
		Bitmap bmp = Bitmap.createBitmap(bg.getWidth(), bg.getHeight(), Bitmap.Config.ARGB_8888);

		Bitmap src = mGalleryView.loadBitmap(getResources(), mMPageItemBmpList.get(mGalleryView.getCurrentIndex()).getImage());
		if(src != null)
		{
			// The image is shrunk to one eighth of its size, then scaled so it covers
			// getScaleWidth of the screen in both axes. With a 1080x1920 screen and a factor of
			// 0.6, cut is 648x1152 and is drawn at (216, 384).
			Bitmap thumbBmp = ThumbnailUtils.extractThumbnail(src, src.getWidth() / 8, src.getHeight() / 8);
			Matrix matrix = new Matrix();
			matrix.postScale((bg.getWidth() * mGalleryView.getScaleWidth()) / thumbBmp.getWidth(), (bg.getHeight() * mGalleryView.getScaleWidth()) / thumbBmp.getHeight());
			Bitmap cut = Bitmap.createBitmap(thumbBmp, 0, 0, thumbBmp.getWidth(), thumbBmp.getHeight(), matrix, true);

			Canvas c = new Canvas(bmp);
			c.drawBitmap(bg, new Matrix(), null);
			c.drawBitmap(cut, bmp.getWidth() / 2 - cut.getWidth() / 2, bmp.getHeight() / 2 - cut.getHeight() / 2, null);

			// The intermediate bitmaps, including the screenshot, are recycled after drawing; only
			// bmp goes to the caller.
			cut.recycle();
			cut = null;
			bg.recycle();
			bg = null;
			thumbBmp.recycle();
			thumbBmp = null;
		}
		else
		{
			bmp.recycle();
			bmp = null;
			bmp = bg;
		}

		return bmp;
	}

	/**
	 * 首页按钮点击事件
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(final View v)
		{
			// The button is disabled for 1500 ms to absorb repeated taps, and the posted runnable
			// re-enables it.
			v.setClickable(false);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run()
				{
					if(v != null)
					{
						v.setClickable(true);
					}
				}
			}, 1500);
			if(v == b_home)
			{
				mGalleryView.setIsDrawView(false);
				// 精彩推荐页面
				MainActivity.instance.showOverlayPage(new AppSetsPage(getContext()));
				TongJi.trackEvent("精彩推荐界面");
			}
			else if(v == b_personal_centre)
			{
				mGalleryView.setIsDrawView(false);
				// 关于页面
				AboutPage about = new AboutPage(mContext);
				about.setScreenBmp(getComposeBgBmp());
				MainActivity.instance.showOverlayPage(about);
			}
			else if (v == b_more) {
				// The listener stays removed until onActivityResumed sets it again, so later taps
				// on this button do nothing meanwhile.
				b_more.setOnClickListener(null);
				// 设置不会绘制画面
				mGalleryView.setIsDrawView(false);
				TongJi.trackEvent("首页/点击更多模板按钮");
			}
		}
	};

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

	// 页面内存释放
	private void destroy()
	{

		// Drops the item map and recycles the background bitmap decoded in init, then asks for
		// garbage collection; this runs from both onActivityDestroyed and onClose.
		if(mMPageItemBmpList != null)
		{
			mMPageItemBmpList = null;
		}
		if(bmp != null)
		{
			if(!bmp.isRecycled())
			{
				bmp.recycle();
				bmp = null;
			}
		}
		System.gc();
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
	public boolean handleBack()
	{
		return false;
	}

	@Override
	public void onClose()
	{
		destroy();
	}

	@Override
	public void onRestore()
	{
	}

	public static interface OnCloseListener
	{

	}

	/**
	 * Returns the real size for an absolute path (0 if the file is missing), a fixed 1000 for any
	 * other non-blank value so that the caller's positive check passes, and 0 for null or blank
	 * input.
	 */
	public static long getFileLength(String p_path)
	{
		long ret = 0;
		if(p_path != null && !p_path.trim().equals(""))
		{
			if(p_path.startsWith("/"))
			{
				File file = new File(p_path);
				if(file.exists())
				{
					ret = file.length();
				}
			}
			else
			{
				ret = 1000;
			}
		}

		return ret;
	}

	/**
	 * Carries the matched template into a posted message that opens the photo picker with it.
	 */
	class ItemClickRunnable implements Runnable
	{
		private TemplatePreview data;

		public ItemClickRunnable(TemplatePreview data)
		{
			this.data = data;
		}

		@Override
		public void run()
		{
			MainActivity.instance.showPhotoPicker(data, false, null, null, false);
		}
	}

}
