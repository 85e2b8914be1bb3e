/*
 * Hosts the app's page stack and its startup work. Each layer page has a numeric id: createPage
 * builds it, the show* methods display it with showPage and store its arguments with
 * savePageParams under the same id, and createPageWithParams reads that array back slot by slot
 * when the page is rebuilt, so a show* method and its case there must agree on every slot. Overlay
 * pages go through showOverlayPage and keep no params. onCreate shows the welcome page and sets up
 * statistics. It runs data loading on a background thread that posts its UI work through handler
 * and ends at the home or intro page or, for an image intent, at the picker and puzzles pages. The
 * static instance lets pages and listeners call back in while the activity lives.
 */
package cn.garmevio.jane;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.com.iresearch.mapptracker.IRMonitor;
import cn.launch.Starter;
import cn.garmevio.DraftBox.DraftBoxData;
import cn.garmevio.DraftBox.DraftBoxUtils;
import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.IntroPage.FirstPage;
import cn.garmevio.IntroPage.IntroPage;
import cn.garmevio.ModelManage.ModelManageUtils;
import cn.garmevio.api.timeline.info.TimelineInfo;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.apiManage.wapDuty.WapDutyRequest;
import cn.garmevio.blogcore.BlogConfig;
import cn.garmevio.bootScreen.AdvertisementInfo;
import cn.garmevio.bootScreen.AdvertisementUtils;
import cn.garmevio.browser.BrowserPage;
import cn.garmevio.business.home.BusinessPage;
import cn.garmevio.business.intro.RecomPage;
import cn.garmevio.business.puzzle.BusinessPuzzlesPage;
import cn.garmevio.business.puzzle.PolygonImageInfoV2;
import cn.garmevio.business.save.BusinessSavePage;
import cn.garmevio.business.video.BusinessVideoPage;
import cn.garmevio.cardpage.CardResource;
import cn.garmevio.config.ConfigIni;
import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dao.res_arr;
import cn.garmevio.dblib.DblibUtils;
import cn.garmevio.download.MainAdBusyDownLoad;
import cn.garmevio.download.MainAdBusyResource;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.jsonParse.EffectParse;
import cn.garmevio.jsonParse.HistoryThemeUtils;
import cn.garmevio.jsonParse.ParseJsonUtils;
import cn.garmevio.lottery.JaneLottery;
import cn.garmevio.myShare.MissionGuideDot;
import cn.garmevio.pageAbout.AboutPage;
import cn.garmevio.pageAbout.PhoneTools;
import cn.garmevio.pageCloudAlbum.CloudAlbumClassifiedPage;
import cn.garmevio.pageCloudAlbum.CloudAlbumConfigInit1;
import cn.garmevio.pageCloudAlbum.CloudAlbumCreateFolderPage;
import cn.garmevio.pageCloudAlbum.CloudAlbumInnerPage1;
import cn.garmevio.pageCloudAlbum.CloudAlbumMainPage;
import cn.garmevio.pageCloudAlbum.CloudAlbumMovePage1;
import cn.garmevio.pageCloudAlbum.CloudAlbumPagerPage;
import cn.garmevio.pageCloudAlbum.CloudAlbumSettingPage1;
import cn.garmevio.pageCloudAlbum.CloudAlbumTransportListPage;
import cn.garmevio.pageDraftList.DraftListPage2;
import cn.garmevio.pageMain.MainPageV2;
import cn.garmevio.pageMaterialList.MaterialListPage;
import cn.garmevio.pageModelList.ModelListPage;
import cn.garmevio.pageModelList.OpenCloseListener;
import cn.garmevio.pageModelList.ThumbItem;
import cn.garmevio.pagePhotoPicker.ImageStore;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.pageSetting.secondPageSetting.SettingAppPage;
import cn.garmevio.pageTimeline.TimelinePage;
import cn.garmevio.pageTimeline.UserSettingPage;
import cn.garmevio.pageTimeline.pageBrowseWorks.BrowseWorksPage;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.puzzle.PolygonTemplate;
import cn.garmevio.puzzle.PuzzleConstant;
import cn.garmevio.puzzle.PuzzleData;
import cn.garmevio.puzzle.PuzzlesPage;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.puzzle.TextTempInfo;
import cn.garmevio.puzzle.info.PolygonImageInfo;
import cn.garmevio.puzzle.label.DrawLabelHelper;
import cn.garmevio.puzzle.signature.SignatureInfo;
import cn.garmevio.resource.HomeResManager;
import cn.garmevio.savepage.SavePage;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.statistics.TongJi2;
import cn.garmevio.storage2.entity.FolderInfo;
import cn.garmevio.storage2.entity.PhotoInfo;
import cn.garmevio.textPage.TextAddPage;
import cn.garmevio.userCenterPage.IntegralPage;
import cn.garmevio.userCenterPage.UserInfoManager;
import cn.garmevio.userCenterPage.UserInfoManagerPage;
import cn.garmevio.userCenterPage.UserIntegralManager;
import cn.garmevio.userCenterPage.UserMaterialPage;
import cn.garmevio.utils.AssertManagerUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.MD5Utils;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.ScreenCutUtils;
import cn.garmevio.utils.TimerFactory;
import cn.garmevio.utils.Utils;
import cn.garmevio.versionUp.VersionUpIntroducePage;
import cn.garmevio.widget.AlertDialog;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.datac.newspm.services.SpmInit;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class MainActivity extends DebugActivity {
	/**
	 * Set in onCreate before anything else uses it and cleared in onDestroy, so callers that reach
	 * it after destruction get null.
	 */
	public static MainActivity instance = null;
	/**
	 * Written by exitApp; onDestroy kills the process only when it is true.
	 */
	private static boolean killOnExit = false;
	/**
	 * The value 1 turns on the IRMonitor setup and its resume and pause calls.
	 */
	public static int debugMode = 1;
    Timer timer;
	Context context;
	/**
	 * Empty for a user start; set from an image intent's "package" extra to a statistics label.
	 */
	public String packageSource = "";//启动来源app,用于统计
	/**
	 * True for 3000 ms after the first root back press; a second press in that window exits.
	 */
	protected boolean backPressed = false;
	private TimerFactory timerFactory;
	/**
	 * -1 means no ad-download timer is running; onResume starts one and onPause cancels it.
	 */
	private int timerId = -1;
	/**
	 * 10 × 60 × 1000 = 600000 ms, ten minutes between ad-bundle download runs.
	 */
	private int timerInterval = 10 * 60 *1000;
    public long lastTime = 0;
    /**
     * Created with the activity on the main thread, so runnables posted from background threads
     * run on the UI thread.
     */
    Handler handler = new Handler();
    private String tag = "MainActivity";
    private IWeiboShareAPI weiboShareApi;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Starter.init(this);
        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
		Log.i(tag, "app222:" + "onCreate ");
		// Set before Utils.init and the background thread, which both use it.
		MainActivity.instance = this;
		context = this;
		this.packageSource = "";

		Utils.init(instance);

		DblibUtils.initDatabase(this);

		// With a missing card the dialog's button and its cancel both exit, but onCreate carries
		// on until then.
		checkSdCard();//检测SD卡

		TongJi.init(context);

		Bundle metaData = Utils.getMetaData(context);
		if (metaData != null) {
			// Channel index 4 is the one that allows the silent update check further down.
			Constant.selectedIndex = metaData.getInt("CHANNEL_ID", 0);  //获取渠道id
		}

        //通过反射开启硬件加速
        try {
            Class<?> FeatureFlagCls = WindowManager.LayoutParams.class;
            // getField throws NoSuchFieldException rather than returning null, so the empty catch
            // is what lets startup go on where the flag is absent.
            Field field = FeatureFlagCls.getField("FLAG_HARDWARE_ACCELERATED");
            if(field != null) {
                int FLAG_HARDWARE_ACCELERATED = field.getInt(null);
                Method SetFlags = Window.class.getMethod("setFlags",int.class, int.class);
                //getWindow开启硬件加速
                if(SetFlags != null) {
                    SetFlags.invoke(getWindow(),FLAG_HARDWARE_ACCELERATED,FLAG_HARDWARE_ACCELERATED);
                }
            }
        }
        catch(Exception e) {
        }


        lastTime = System.currentTimeMillis();
        AdvertisementUtils.refreshPlayRecords(context);//刷新开机图信息
        AdvertisementInfo tempAdv = AdvertisementUtils.pickAdvertisement();//提取开机图
        // 1500 ms is the wait before home when the default picture is shown; a picked ad replaces
        // it with its own start time.
        long Ad_time = 1500;
        boolean use_default_flag = true;//判断是使用默认的广告图还是提取出来的广告图
        if (tempAdv != null && tempAdv.getStartTime() != null) {//表示使用自定义的广告图
            // With a picked ad, the background thread schedules no home page apart from the
            // quick-start post.
            use_default_flag = false;
            AdvertisementUtils.currentAd = tempAdv;
            Ad_time = tempAdv.getStartTime();
        }
        // The welcome page appears at once, while loading runs behind it.
        showWelcomeAd(tempAdv);
        final boolean use_default = use_default_flag;
        final long ad_time = Ad_time;
        // Heavy loading runs off the main thread, and every page change in it is posted through
        // handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                recordVersionCode(context);

                try {
                    Configure.init(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Screen size is stored as "width*height", e.g. "1080*1920".
                Configure.setPocoScreen(Utils.getScreenWidth() + "*" + Utils.getScreenHeight());
                Configure.save(context);	//保存Configure到本地
                // Quick start shows home at once, before the parsing below has finished.
                if(Configure.isQuickStart()){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            instance.showHomeOrIntro(true);
                        }
                    });
                }

                // e.g. a returned code of 11 against a stored 10 copies the share picture and
                // clears the business cache; a returned code of 0 or less triggers this only on
                // first run.
                int appCode = Utils.getAppVersionCode(context, Configure.appCode);
                if(Configure.isFirstRun() || ((appCode > 0) && appCode != Configure.appCode)) {	/*首次运行或版本号有更新时拷贝分享图并清理商业缓存*/
                    AssertManagerUtils.copyAssetToSdcard(context, "PocoJane/appdata/ShareAboutPic/about_share_pic.img", "ShareAboutPic/about_share_pic.img");
                    FileUtils.deletePath(FileUtils.getSdcardPath() + "PocoJane/appdata/Business/");
                }
                lastTime = System.currentTimeMillis();
                ParseJsonUtils.parseDataJson(context);//解析数据json
                HomeResManager.getInstance(context).init();
                DrawLabelHelper.resetInstance();
                DraftBoxUtils.loadDraftList(); //草稿箱
                BusinessVideoPage.prepareResources();
                // Only the "cn.garmevio.jane.puzzle" action gives 1, and handleImageIntent then
                // returns true only when it posted the puzzles page.
                int startBy = getStartBy(getIntent());//获取启动方式并处理相应的功能
                Log.i(tag, "app222: " + "startBy = " + startBy);
                boolean startByImageIntent = false;
                switch (startBy) {
                    case 1: {// 图片intent
                        startByImageIntent = handleImageIntent(getIntent());
                    }
                    break;
                    default:
                        break;
                }
                // When the image intent did not open the puzzles page, the usual delayed home
                // applies; handleImageIntent may also have posted initViews when it found no
                // template.
                if (!startByImageIntent) {
                    if(use_default) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                instance.showHomeOrIntro(false);
                                // The temporary draft is restored right after the home page has
                                // been shown.
                                DraftBoxUtils.restoreTempDraft(MainActivity.this.context);
                            }
                        }, ad_time);

                    }
                }

                MakeMixAndEffect.setEffectItems(EffectParse.parseEffect(context));
                MakeMixAndEffect.effectInfoMap = EffectParse.parseCartoon(context);
                CardResource.loadCardInfo();
                MainAdBusyResource.getInstance().loadLocalBundle();//解析json
                MainAdBusyDownLoad.getInstance().setContext(context);

                if(NetWorkUtils.isNetworkAvailable(context)) {
                    MainAdBusyDownLoad.getInstance().startDownload(false);
                }

                long size_max = Runtime.getRuntime().maxMemory();
                // 64 × 1024 × 1024 = 67108864 bytes; a heap limit at or below it marks the device
                // as low memory.
                if(size_max <= (64 * 1024 * 1024)) {
                    Configure.setHighMemory(false);
                }

                // Statistics start on the main thread after the heavy parsing above has finished.
                // The ad timer is onResume's.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        timerFactory = new TimerFactory();
                        TongJi.startStat(MainActivity.instance);//统计

                    }
                });
                JaneLottery.getInstance().requestAds(MainActivity.this);
                MissionGuideDot guideDot = new MissionGuideDot(context);
                guideDot.refreshDots();
                //过期删除广告图片
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                       AdvertisementUtils.deleteExpiredAds();
                       // The boot-screen ad list and its pictures are fetched for the next start
                       // (nothing else calls updateAdvertisements).
                       if(NetWorkUtils.isNetworkAvailable(context)) {
                           AdvertisementUtils.updateAdvertisements();
                       }
                    }
                }).start();
            }
        }).start();
		String channelName = "其它";//获取渠道名称
		Bundle metaData1 = Utils.getMetaData(context);
		if(metaData1 != null) {
			// getString returns null when the key is absent, and the check below turns that back
			// into the default name.
			channelName = metaData1.getString("CHANNEL_NAME");
		}
		if(channelName == null || channelName.isEmpty()){
			channelName = "其它";
		}

        /**
         * 开发模式下初始化IRMonitor统计
         */
        if ( debugMode == 1 ) {
            // Any failure here is printed and startup continues.
            try {
                IRMonitor.getInstance().init(context, "YOUR_IRESEARCH_APP_KEY", null, true, null);
                IRMonitor.getInstance().setAppChannel(context, channelName);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

		//百度统计初始化
        StatService.setAppKey("YOUR_BAIDU_STAT_APP_KEY");
        StatService.setAppChannel(context, channelName, true);//AppChannel标识此安装包的来源
        StatService.setSessionTimeOut(30);//启动应用间隔大于该值，即认为是两次独立的启动
        StatService.setOn(context, 1);
        StatService.setLogSenderDelayed(0);
        StatService.setSendLogStrategy(context, SendStrategyEnum.SET_TIME_INTERVAL, 1, false);
        StatService.setDebugOn(false);

        // 检测新版本
        if(ConfigIni.autoCheckUpdate && Constant.selectedIndex == 4) {
            BDAutoUpdateSDK.silenceUpdateAction(context);
        }

        //提交到SPM
        SpmInit spmInit = SpmInit.getInstance(context);
        PhoneTools phone = new PhoneTools();
        spmInit.startSPM(phone.getDeviceId(context));
	}
	
	// 0:用户启动 1:图片intent启动
	private int getStartBy(Intent intent) {
		// A null action also counts as a user start.
		int result = 0;
		
		String action = intent.getAction();
		if(action != null && action.equals("cn.garmevio.jane.puzzle")) {
            result = 1;
			Log.i(tag, "app222: " + "startBy = cn.garmevio.jane.puzzle");
		}
		else {
			Log.i(tag, "app222: " + "startBy = START_BY_USER");
			result = 0;
		}
		
		return result;
	}
	
	/**
	 * Called on the startup thread from onCreate and on the main thread from onNewIntent. Returns
	 * true only when a template matching the picture count was found and the puzzles page was
	 * posted; before each false return it has posted an alert, a toast or the home page.
	 */
	private boolean handleImageIntent(Intent intent) {
		final long startTime = System.currentTimeMillis();
		
		Bundle bundle = intent.getExtras();
		if(bundle != null) {
			String[] paths = bundle.getStringArray("imgs");
			if(paths != null) {
				int len = paths.length;
                final int numberImg = len;
				final RotationImg []rotationImgs1 = new RotationImg[len];
				// One missing file aborts the whole intent: the posted alert exits the app and
				// nothing else is opened.
				for(int i = 0; i < len; ++i) {
					File file = new File(paths[i]);
					if(file.exists()) {
						rotationImgs1[i] = new RotationImg();
						rotationImgs1[i].pic = paths[i];
						rotationImgs1[i].rotation = Utils.getImageRotation(paths[i]);
					}
					else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								AlertDialog dialog = new AlertDialog(context);
								dialog.setMessageText("无效图片路径！");
								dialog.addButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										exitApp(true);
									}
								});
								dialog.show();
							}
						});
						return false;
					}
				}
				
				StyleBean styleBean1 = null;
				int count = 500;
				TemplatePreview style = null;
				// 反复尝试获取与图片数匹配的模版
				while(count > 0) {
					--count;
					
					int count2 = 50;
					while(count2 > 0) {
						--count2;
						
						style = ModelManageUtils.getRandomPreview(numberImg);
						
						if(style != null) {

							break;
						}
					}
					
					if(style != null) {
						
						break;
					}
				}

				// The back stack is reset to home before the picker and puzzles pages are added on
				// top.
				instance.backToHome();
				instance.clearPageParams();
				instance.pushPageId(0);
				
				if(style != null) {
					styleBean1 = ParseJsonUtils.parseStyleJson(context, style);
					
					final StyleBean styleBean = styleBean1;
					instance.pushPageId(0);
					int selMaxNumber = 8;
					int selMinNumber = 1;
					List<res_arr> va_r = style.getRes_arr();
					if(va_r != null && va_r.size() > 0) {
						res_arr va = va_r.get(0);
						if(va != null) {
							selMaxNumber = va.getMaxPicNum();
							selMinNumber = va.getMinPicNum();
						}
					}

					// Paths are matched by exact string against the media store list; a path not
					// found there is left out of the picker selection but still goes to the
					// puzzles page.
					ArrayList<ImageStore.ImageInfo> imgs = new ArrayList<ImageStore.ImageInfo>();
					if(paths != null && paths.length > 0) {
						ArrayList<ImageStore.ImageInfo> allImgs = ImageStore.loadImages(getApplicationContext());
						if(allImgs != null) {
							ImageStore.ImageInfo[] all = new ImageStore.ImageInfo[allImgs.size()];
							allImgs.toArray(all);
							for(int i = 0; i < paths.length; ++i) {
								String path = paths[i];
								for(int j = 0; j < all.length; ++j) {											
									ImageStore.ImageInfo info = all[j];
									if(info.path.equals(path)) {
										imgs.add(info);
									}
								}
							}
						}
					}
					// With no match the picker layer is not pushed, so back from the puzzles page
					// goes to home.
					if(imgs != null && imgs.size() > 0) {
						// Same slot layout as createPageWithParams case 5, where slots 5 and 7 are
						// unboxed and so must not be null.
						final Object[] params = new Object[9];
						ImageStore.ImageInfo[] selImgs = new ImageStore.ImageInfo[imgs.size()];
						params[0] = imgs.toArray(selImgs);
						params[1] = 4;
						params[2] = selMaxNumber;
						params[3] = selMinNumber;
						params[4] = styleBean;
						params[5] = false;
						params[7] = false;
						instance.savePageParams(5, params);
						instance.pushPageId(5);
					}
					final long endTime = System.currentTimeMillis();

					final RotationImg []rotationImgs = rotationImgs1;
					final StyleBean bean = styleBean1;
					// The puzzles page opens on the main thread with the cancel button and without
					// a signature.
					handler.post(new Runnable() {

						@Override
						public void run() {
                            Log.i(tag, "app222: " + "startBy =openPuzzlesPage(rotationImgs1, styleBean1, true, false);");					
                            showPuzzlesPageWithImages(rotationImgs, bean, true, false);	//直接进入拼图
						}
					});
					// Known source packages map to their own labels and any other to a generic
					// one; without the extra no event is sent.
					packageSource = bundle.getString("package");
					if (packageSource != null) {
						packageSource = packageSource.trim();
						if("my.PCamera".equals(packageSource)) {//按来源app分类统计
							packageSource = "APP互推/从拍照相机过来";
						}else if ("my.beautyCamera".equals(packageSource)) {
							packageSource = "APP互推/从美人相机过来";
						}else if ("cn.garmevio.pc".equals(packageSource)) {
							packageSource = "APP互推/从测试app过来";
						}else {
							packageSource = "APP互推/从其他app过来";
						}
						TongJi.trackEvent(packageSource);
					}
					return true;
				}

				Log.i(tag, "app222: " + "startBy =openMainPage();");
				// No template for this picture count, so the home page is shown instead.
				handler.post(new Runnable(){
					@Override
					public void run() {
						initViews();
					}
				});
				return false;
			}
		}
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, "图片为空,返回简拼首页", Toast.LENGTH_SHORT).show();
			}
		});
		return false;
	}
	
	
	private void checkSdCard() {
		// Unmounted storage leaves the app unusable: OK and cancel both exit and kill the process.
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {	// 检测SD卡并提示用户
			AlertDialog dialog = new AlertDialog(context);
			dialog.setMessageText("未检测到SD卡,无法正常使用");
			dialog.addButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					exitApp(true);
				}
			});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					exitApp(true);
				}
			});
			dialog.show();
		}
		else if(Utils.getSdcardAvailableSize() < 20 * 1024 * 1024) {
			Utils.showToast(context, "SD卡存储空间小于20M,部分功能可能无法正常使用");
		}
	}

    /**
     * Rebuilds a page from the params its show* method saved under the same layer id. Each case's
     * slot layout must match that method, because wrong types throw ClassCastException and a null
     * in an unboxed slot throws NullPointerException. Returns the rebuilt page, so that
     * restorePage can call its onRestore.
     */
    @Override
    protected IPage createPageWithParams(int layerId, Object[] params) {
        // showPage builds or reuses the page, and the params are then applied on top.
        IPage page = showPage(layerId, true);

        if(params != null) {
            switch(layerId) {
                case 0: {// 首页
                    MainPageV2 mainPage = (MainPageV2)page;
                    // Slot 0 is the picture index saved by showMainPageAt, or the value that
                    // showAboutPage or showModelList wrote there.
                    mainPage.setShowPicIndex(((Integer)params[0]).intValue());
                }
                break;
                case 5: {// 选图页
                    SignatureInfo.initialized = false;

                    PhotoPickerPage.OnChooseImageListener cl = null;
                    PhotoPickerPage pickerPage = (PhotoPickerPage)page;
                    // Slots as saved by showPhotoPicker: 0 selected images, 1 mode, 2 max, 3 min,
                    // 4 style, 5 business, 6 key, 7 video flag, 8 video path; slots 1, 2, 3, 5 and
                    // 7 must not be null.
                    ImageStore.ImageInfo []imageInfos = (ImageStore.ImageInfo [])params[0];

                    if(imageInfos != null) {
                        for(int i = 0; i < imageInfos.length; ++i) {

                        }
                    }
                    int pp_mode = ((Integer)params[1]).intValue();
                    int sel_maxNumber = ((Integer)params[2]).intValue();
                    int sel_minNumber = ((Integer)params[3]).intValue();
                    StyleBean styleBean = (StyleBean)params[4];
                    boolean business = (Boolean)params[5];
                    String templatePath = (String)params[6];
                    boolean useVideo = (Boolean)params[7];
                    String videoPath = (String)params[8];

                    // Without a template, the saved counts are used as they are.
                    if(null == styleBean || styleBean.templatePreview == null){
                        if(useVideo) {
                            pickerPage.setBusinessVideo(true);
                        }
                    }
                    else{
                        // The template's first resource overrides the saved counts, so the minimum
                        // of 0 that showPhotoPicker saves is replaced by the template's own.
                        if(styleBean.templatePreview.getRes_arr() != null && styleBean.templatePreview.getRes_arr().size() > 0) {
                            sel_maxNumber = styleBean.templatePreview.getRes_arr().get(0).getMaxPicNum();
                            sel_minNumber = styleBean.templatePreview.getRes_arr().get(0).getMinPicNum();
                        }

                        if(!useVideo) {
                            long size_max = Runtime.getRuntime().maxMemory();
                            size_max /= 1024 * 1024;
                            // e.g. a theme-2 template asking for 12 pictures on a 128 MB heap is
                            // capped at 8; a 256 MB heap keeps 12.
                            if(styleBean.templatePreview.getTheme() == 2 && size_max <= 128 && sel_maxNumber > 8) {
                                sel_maxNumber = 8;
                            }
                        }

                        // Written back so that a later restore starts from the capped numbers.
                        params[2] = sel_maxNumber;
                        params[3] = sel_minNumber;
                    }
                    pickerPage.setMode(pp_mode);
                    pickerPage.setChooseMaxNumber(sel_maxNumber);
                    pickerPage.setChooseMinNumber(sel_minNumber);
                    // A new listener is built from the saved flags, since listeners are not kept
                    // in these params.
                    cl = new PhotoPickerOnChooseImageListener(business, templatePath, useVideo, videoPath);
                    pickerPage.setOnChooseListener(cl);
                    pickerPage.setStyleBean(styleBean);
                    pickerPage.setSelImgs(imageInfos);
                    pickerPage.refreshImagePage();
                }
                break;
                case 6: {// 拼图页
                    PuzzlesPage puzzlePage = (PuzzlesPage)page;
                    // The array needs at least 20 slots because slot 19 is read;
                    // showPuzzlesPageWithImages and showSavePage both store 20.
                    RotationImg []images = (RotationImg [])params[0];
                    StyleBean styleBean = (StyleBean)params[1];
                    PolygonTemplate template = (PolygonTemplate)params[2];
                    int puzzleMode = -1;
                    int beautyId = -1;
                    int picCnt = -1;
                    // Slots 3, 4, 5 and 7 may be null and then mean -1, -1, -1 and false.
                    if(params[3] != null) {
                        puzzleMode = ((Integer)params[3]).intValue();
                    }

                    if(params[4] != null) {
                        beautyId = ((Integer)params[4]).intValue();
                    }

                    if(params[5] != null) {
                        picCnt = ((Integer)params[5]).intValue();
                    }

                    String bgPath = (String)params[6];

                    boolean forceRandom = false;
                    if(params[7] != null) {
                        forceRandom = ((Boolean)params[7]).booleanValue();
                    }
                    PolygonImageInfo []infos = (PolygonImageInfo [])params[8];
                    // Slot 19 holds the PuzzleData list that rebuilds the page, with one
                    // loadPuzzleData call per entry, in order.
                    List<PuzzleData> dataList = (ArrayList<PuzzleData>)params[19];
                    if(puzzlePage != null && dataList != null){
                        // startPage is the number of pages loaded, as in showPuzzlesPage.
                        Constant.startPage = dataList.size();
                        for(int i=0 ;i<dataList.size() ; i++){
                            if(dataList.get(i) !=null){
                                if(dataList.get(i).mPolygonTemplate != null){
                                    dataList.get(i).mPolygonTemplate.isEffDefault = false;
                                }
                            }
                            puzzlePage.loadPuzzleData(dataList.get(i), puzzleMode, beautyId, picCnt, bgPath, forceRandom);
                        }
                    }
                }
                break;
                // Slots saved by showTextAddPage: 0 String, 1 Float, 2 StyleBean.
                case 4: {// 文字页
                    ((TextAddPage)page).init((String)params[0], ((Float)params[1]).floatValue(), (StyleBean)params[2]);
                }
                break;
                // Same three-slot layout, saved by showSavePage.
                case 3: {// 保存页
                    ((SavePage)page).loadPhoto((String)params[0], ((Float)params[1]).floatValue(), (StyleBean)params[2]);
                }
                break;
                case 7: {// 模版列表页
                    ModelListPage modelPage = (ModelListPage)page;

                    TextTempInfo.clearCache();
                    // Slots as saved by showModelList: 0 entry id, 1 bitmap, 2 handle id, 3
                    // listener, 4 flag passed last to initPage, 5 template, 6 orientation, 7 and 8
                    // scroll positions.
                    int restoreEntryId = ((Integer)params[0]).intValue();
                    Bitmap bmp = (Bitmap)params[1];
                    int handleId = ((Integer)params[2]).intValue();
                    ThumbItem.Listener listener = (ThumbItem.Listener)params[3];
                    boolean value = ((Boolean)params[4]).booleanValue();
                    TemplatePreview tp = (TemplatePreview)params[5];
                    // Both model list show methods store true in slot 6.
                    boolean vetical = (Boolean)params[6];
                    int []scrollPosition_horizontal = (int [])params[7];
                    int []scrollPosition_vertical = (int [])params[8];
                    if(modelPage != null) {
                        modelPage.setEntryFlags(true, true);
                        modelPage.setSavedScroll(scrollPosition_horizontal, scrollPosition_vertical);
                        // On restore the selection is cleared and both entry flags are true,
                        // whatever they were before.
                        modelPage.setCurSelTemplatePreview(null);
                        modelPage.initPage(restoreEntryId, vetical, handleId, listener, value);
                    }
                }
                break;
                // Slots from showRecomPage: url, app id, show flag.
                case 15:
                    ((RecomPage)page).setBusinessData((String)params[0], (String)params[1], (Boolean)params[2]);
                    break;
                // Slot 0 is the Drawable that showBusinessPage made from its bitmap.
                case 16:
                    ((BusinessPage)page).setData((Drawable)params[0], (String)params[1], (Boolean)params[2]);
                    break;
                case 17: {// 商业拼图页
                    // Slots as saved by showBusinessPuzzlesPage: 0 images, 1 style, 2 template, 3
                    // mode, 4 effect flag, 5 effect id, 6 background, 7 random flag, 8 polygon
                    // infos, 9 key; slots 3, 4, 5 and 7 are unboxed.
                    BusinessPuzzlesPage puzzlePage = (BusinessPuzzlesPage)page;
                    RotationImg []images = (RotationImg [])params[0];
                    StyleBean styleBean = (StyleBean)params[1];
                    PolygonTemplate vaId = (PolygonTemplate)params[2];
                    int puzzleMode = ((Integer)params[3]).intValue();

                    int effectFlag = ((Integer)params[4]).intValue();
                    int effectId = ((Integer)params[5]).intValue();

                    String bgPath = (String)params[6];
                    boolean isRandomTemplate = (Boolean)params[7];
                    PolygonImageInfoV2[] polyImgInfos = (PolygonImageInfoV2 [])params[8];
                    String key = (String)params[9];
                    if(puzzlePage != null){
                        puzzlePage.setKey(key);
                        puzzlePage.setImages(images, polyImgInfos, styleBean, vaId, puzzleMode, effectFlag, effectId, bgPath, isRandomTemplate);
                    }
                }
                break;
                // showBusinessPuzzlesPage saves 0 path, 1 float, 2 style, 3 key; the key is passed
                // first here.
                case 18:
                    ((BusinessSavePage)page).setData((String)params[3], (String)params[0], ((Float)params[1]).floatValue(), (StyleBean)params[2]);
                    break;
                case 20:
                    UserInfoManagerPage userPage = (UserInfoManagerPage)page;
                    // Only a bitmap in slot 0 is recycled; no data is given to the page.
                    if(params[0] != null) {
                        Bitmap bmp = (Bitmap)params[0];
                        if(bmp != null && !bmp.isRecycled()) {
                            bmp.recycle();
                        }
                    }
                    break;
                // Slots from showBrowserPage: screenshot bitmap and url.
                case 21: {
                    ((BrowserPage)page).setPageData((Bitmap)params[0], (String)params[1]);
                }
                break;

                // Slots from showCloudAlbumMain: background and id map.
                case 22:
                    ((CloudAlbumMainPage)page).initPage((Drawable)params[0], (Map<String, Integer>)params[1]);
                    break;
                // showCloudAlbumInner stores null in slot 3, which is skipped here.
                case 23:
                    ((CloudAlbumInnerPage1)page).initPage((Drawable)params[0], (FolderInfo)params[1], (List<String>)params[2], (Map<String, Integer>)params[4], (Drawable)params[5]);
                    break;
                // These cloud album layers get nothing beyond showPage.
                case 25:
                    break;
                case 26:
                    break;
                case 27:
                    break;
                case 24:
                    break;

                case 29:
                    break;
                case 30:
                    // A missing user id is passed on as null.
                    String userId = null;
                    if(params[0] != null) {
                        userId = (String)params[0];
                    }
                    ((TimelinePage)page).setPageData(userId);
                    break;
                case 31:
                    UserSettingPage ums = (UserSettingPage)page;
                    Drawable bmp = null;
                    // The background is set only when one was saved.
                    if(params[0] != null) {
                        bmp = (Drawable)params[0];
                        ums.setPageData(bmp);
                    }
                    break;
                case 32:
                    MaterialListPage materialPage = (MaterialListPage)page;
                    // Slots as saved by showMaterialList: 0 entry id, 1 orientation, 2 handle id,
                    // 3 listener, 4 open/close listener, 5 false, 6 animate; the call passes false
                    // itself in place of slot 5.
                    int restoreEntryId = ((Integer)params[0]).intValue();
                    boolean value = ((Boolean)params[1]).booleanValue();
                    int handleId = ((Integer)params[2]).intValue();
                    ThumbItem.Listener listener = (ThumbItem.Listener)params[3];
                    OpenCloseListener cl = (OpenCloseListener)params[4];
                    boolean horizontal = (Boolean)params[5];
                    boolean flag = (Boolean)params[6];
                    materialPage.showWithAnimation(restoreEntryId, value, handleId, listener, cl, false, flag);
                    break;
                // Any other layer with params is set up as the home page at picture 0.
                default:
                    if(Configure.isQuickStart()){

                    }
                    MainPageV2 mainPage = (MainPageV2)page;
                    mainPage.setShowPicIndex(0);
                    break;
            }
        }
        else{
            // Without params, only home gets setup, at picture 0.
            if(layerId == 0) {
                if(Configure.isQuickStart()){

                }

                MainPageV2 mainPage = (MainPageV2)page;
                mainPage.setShowPicIndex(0);
            }
        }

        return page;
    }

    @Override
	protected IPage createPage(int layerId) {
		IPage page = null;
		// A garbage collection is requested before each page is built.
		System.gc();
		// Layer ids without a case return null.
		switch(layerId) {
			case 0: {
				if(Configure.isQuickStart()){

				}
				page = new MainPageV2(context);
			}
			break;
			case 2:
				page = new WelcomePage(context);
				break;
			case 11:
				page = new FirstPage(context);
				break;
			case 10:
				page = new AboutPage(context);
				break;
            case 5:
                page = new PhotoPickerPage(context);
                break;
            case 6:
                page = new PuzzlesPage(context);
                break;
            case 4:
                page = new TextAddPage(context);
                break;
            case 3:
                page = new SavePage(context);
                break;
			case 7:
				page = new ModelListPage(context);
				break;
			case 12:
				page = new IntroPage(context);
				break;
			case 15:
				page = new RecomPage(context);
				break;
            case 16:
                page = new BusinessPage(context);
                break;
            case 21:
                page = new BrowserPage(context);
                break;
            case 19:
                page = new BusinessVideoPage(context);
                break;
            case 17:
                page = new BusinessPuzzlesPage(context);
                break;
            case 18:
                page = new BusinessSavePage(context);
                break;
            case 22:
                page = new CloudAlbumMainPage(context);
                break;
            case 23:
                page = new CloudAlbumInnerPage1(context);
                break;
            case 24:
                page = new CloudAlbumCreateFolderPage(context);
                break;
            case 25:
                page = new CloudAlbumPagerPage(context);
                break;
            case 26:
                page = new CloudAlbumMovePage1(context);
                break;
            case 27:
                page = new CloudAlbumSettingPage1(context);
                break;
			case 29:
				page = new CloudAlbumTransportListPage(context);
				break;
			case 30:
				page = new TimelinePage(context);
				break;
			case 31:
				page = new UserSettingPage(context);
				break;
			case 20:
				page = new UserInfoManagerPage(context);
				break;
			case 32:
				page = new MaterialListPage(context);
				break;
		}
		
		return page;
	}
	
	public void showHomeOrIntro(boolean loadCache) {		
		// Unless quick start is on, a first run or a version name different from the stored one
		// shows the intro pictures first, and their last step shows home.
		if (!Configure.isQuickStart()) {	//首次运行或应用更新时启动介绍页面
			if(Configure.isFirstRun() || !Utils.getAppVersionName(context).equals(Configure.appVersion)) {
				showFirstRunPage();
			}
			else {
				{
					initViews();
				}
			}
		}
		else {
			initViews();	/*展示页面*/
		}
	}

	public void showRecomPage(String url, String appId, boolean show) {
		RecomPage recomPage = (RecomPage)showPage(15, true);
		recomPage.setBusinessData(url, appId, show);
		// Saved in the order that createPageWithParams case 15 reads.
		savePageParams(15, new Object[]{url, appId, show});
	}

    public void showBusinessPage(Bitmap bmp, String key, boolean show) {
        BusinessPage businessPage = (BusinessPage)showPage(16, true);
        Drawable bg = null;
        // A null bitmap leaves the background null.
        if(bmp != null) {
            bg = Utils.toDrawable(bmp);
        }
        businessPage.setData(bg, key, show);
        // The Drawable is saved rather than the bitmap, as case 16 casts slot 0 to Drawable.
        savePageParams(16, new Object[]{bg, key, show});
    }

    public void showBusinessVideoPage(RotationImg[] rotationImgs, String url, String key){
        BusinessVideoPage businessVideoPage = (BusinessVideoPage)showPage(19, true);
        // No params are saved for layer 19.
        businessVideoPage.init(rotationImgs, url, key);
    }

	private void showFirstRunPage() {
		int []imgs = null;
		Log.i("firstrun", "Configure.isFirstRun() --"+ Configure.isFirstRun());
		// A first run shows five pictures; an update shows three.
		if(Configure.isFirstRun()) {
			imgs = new int[]{R.drawable.mainpage_intro_first1, R.drawable.mainpage_intro_first2, 
					R.drawable.mainpage_intro_first3, R.drawable.mainpage_intro_first4, R.drawable.mainpage_intro_first0};
		}
		else {
			imgs = new int[]{R.drawable.mainpage_intro_first1_s, R.drawable.mainpage_intro_first2_s, R.drawable.mainpage_intro_first0};
		}
		
		FirstPage firstPage = (FirstPage)showPage(11, false);
		// After the last picture the configuration is saved and then home opens.
		firstPage.setPageImages(imgs, new Runnable(){
			@Override
			public void run() {
				Configure.save(getApplicationContext());
				initViews();
			}
		});
	}

	public void showIntroPage(int rootLayout, int []imgs, IntroPage.OnCompleteCallBack cb) {
		IntroPage ip = new IntroPage(context);
		ip.show(rootLayout, imgs, cb);
		// Shown as an overlay, so it keeps no params.
		showOverlayPage(ip);
	}

	public void initViews() {
		showMainPageAt(0);
	}

    public void showMainPageAt(int picIndex) {
        // Each home display reports the daily open-app action to the integral manager.
        UserIntegralManager.getInstance(context).incomeByAction(UserIntegralManager.IncomeActionId.OpenAppEveryday);
        if(Configure.isQuickStart()){

        }
        MainPageV2 mainPageV2 = (MainPageV2)showPage(0, true);
        mainPageV2.setShowPicIndex(picIndex);
        // Slot 0 is later overwritten by showAboutPage and the model list methods.
        savePageParams(0, new Object[]{picIndex});
    }

	public void showTimelinePage(String userId) {
		TimelinePage timelinePage = (TimelinePage)showPage(30, true);
		timelinePage.setPageData(userId);
		savePageParams(30, new Object[]{userId});
	}

	public void openMenu() {
		// The screen is captured before showPage, so the background is the page being left.
		Drawable bg = Utils.toDrawable(ScreenCutUtils.captureScreen((Activity)context));
		UserSettingPage page = (UserSettingPage)showPage(31, true);
		page.setPageData(bg);
		savePageParams(31, new Object[]{bg});
	}

	public void showUserMaterialPage() {
		// The screenshot becomes the page background through Utils.makeBackgroundBitmap before the
		// overlay opens.
		Bitmap screenCut = Utils.makeBackgroundBitmap(ScreenCutUtils.captureScreen((Activity)context));
		UserMaterialPage userMaterialPage = new UserMaterialPage(context, screenCut);
		instance.showOverlayPage(userMaterialPage);
	}

	public void openDraftBoxPage() {
		DraftListPage2 page = new DraftListPage2(context, 0, false, null, null);
		instance.showOverlayPage(page);
	}

	public void showIntegralPage() {
		Bitmap bitmap = ScreenCutUtils.captureScreen((Activity) context);
		IntegralPage integralPage = new IntegralPage(context);
		// The page URL is built from the current user's id and access token.
		String url = WapDutyRequest.buildWapDutyUrl(UserInfoManager.getUserInfo().mUserId, UserInfoManager.getUserInfo().mAccessToken);
		integralPage.showPage(bitmap, url);
		instance.showOverlayPage(integralPage);
	}

	public void showVersionUpPage() {
        // 正式环境和测试环境的教程页面
        String url = "prod".equals(ConfigIni.buildEnv) ? "http://wap.vendor.example/jane/prod/public/index.php?r=Tutorial/list" : "http://test.vendor.example/beauty/app/wap/jane/beta/public/index.php?r=Tutorial/list";
        Bitmap bitmap = ScreenCutUtils.captureScreen((Activity)context);
        VersionUpIntroducePage page = new VersionUpIntroducePage(context, url,bitmap);
        // The flag is cleared and saved before the page opens.
        Configure.setPlayJane(false);
        Configure.save(context);
        instance.showOverlayPage(page);
    }

	public void showSettingAppPage(Bitmap backgroundBmp) {
		SettingAppPage settingAppPage = new SettingAppPage(context);
		settingAppPage.setEffect(backgroundBmp);
		// Tagged with the simple class name "SettingAppPage".
		instance.showOverlayPageTagged(settingAppPage, SettingAppPage.class.getSimpleName());
	}

    public void openTimelineDetail(TimelineInfo info) {

        BrowseWorksPage browseWorksPage = new BrowseWorksPage(context);
        // Captured before the overlay is shown, so the background is the current page.
        Drawable background = Utils.toDrawable(ScreenCutUtils.captureScreen((Activity)context));
        browseWorksPage.bindInfo(info, background);
        instance.showOverlayPage(browseWorksPage);
    }

    public void showBrowserPage(String url, int useEmbededTitle) {
        // Captured before showPage, so the bitmap shows the page underneath.
        Bitmap bmp = ScreenCutUtils.captureScreen((Activity)context);
        BrowserPage browserPage = (BrowserPage)showPage(21, true);
        // Cookies are removed when Configure.refreshPocoLogin() returns false.
        if (!Configure.refreshPocoLogin()) {
            BrowserPage.removeCookies(context);//删除cookies
        }
        browserPage.setOpenType(useEmbededTitle);
        // Saved as [bitmap, url] for case 21.
        savePageParams(21, new Object[]{bmp, url});
        browserPage.setPageData(bmp, url);
    }

    public void showCloudAlbumMain(Drawable bg) {

        CloudAlbumConfigInit1 cf = new CloudAlbumConfigInit1();
        Map<String, Integer> cloudAlbumIds = cf.getCloudAlbumIds();

        CloudAlbumMainPage page = (CloudAlbumMainPage)showPage(22, true);
        page.initPage(bg, cloudAlbumIds);
        savePageParams(22, new Object[]{bg, cloudAlbumIds});
    }

    @Override
    public IPage showPage(int layerId, boolean bRestore) {
        // Only delegates to the base class.
        IPage page = super.showPage(layerId, bRestore);
        return page;
    }

    /**
     * note:如果用于打开二级相册，需要传入folderInfo
     */
    public void showCloudAlbumInner(Drawable bg, FolderInfo folder, List<String> ids, Drawable folderBg) {
        CloudAlbumConfigInit1 cf = new CloudAlbumConfigInit1();
        Map<String, Integer> albumPageIds = cf.getAlbumPageIds();

        CloudAlbumInnerPage1 page = (CloudAlbumInnerPage1)showPage(23, true);
        page.initPage(bg, folder, ids, albumPageIds, folderBg);
        // Slot 3 is null so that the slots line up with case 23.
        savePageParams(23, new Object[]{bg, folder, ids, null, albumPageIds, folderBg});
    }

    public void showCloudAlbumPager(Drawable bg, String id, PhotoInfo photo, Map<String, List<PhotoInfo>> datas) {

        CloudAlbumConfigInit1 cf = new CloudAlbumConfigInit1();
        Map<String, Integer> albumPageIds = cf.getFolderIds();
       CloudAlbumPagerPage page = new CloudAlbumPagerPage(context);
        page.initPage(bg, id, photo, datas, albumPageIds);
        instance.showOverlayPage(page);
    }

    public void showCloudAlbumMove(Drawable bg, String id, String name, int count) {
        CloudAlbumConfigInit1 cf = new CloudAlbumConfigInit1();
        Map<String, Integer> albumPageIds = cf.getSettingsIds();

        CloudAlbumMovePage1 page = new CloudAlbumMovePage1(context);
        page.initPage(bg, albumPageIds, id, name, count);
        instance.showOverlayPage(page);
    }

    public void showCloudAlbumSetting(Drawable bg, List<String> ids) {
        CloudAlbumConfigInit1 cf = new CloudAlbumConfigInit1();
        Map<String, Integer> albumPageIds = cf.getUploadIds();

        CloudAlbumSettingPage1 page = new CloudAlbumSettingPage1(context);
        page.initPage(bg, albumPageIds, ids);
        instance.showOverlayPage(page);
    }

	public void showCloudAlbumTransport(Drawable bg, boolean useBottomBar, List<String> ids) {
		CloudAlbumConfigInit1 cf = new CloudAlbumConfigInit1();
		Map<String, Integer> albumPageIds = cf.getPhotoPickIds();

		CloudAlbumTransportListPage page = new CloudAlbumTransportListPage(context);
		page.initPage(bg, useBottomBar, albumPageIds, ids);
		instance.showOverlayPage(page);
	}

    /**
     * startIndex (4096, 4097, 12289 or 20481) tells the create-folder page where it was opened from.
     */
    public void openPageById(Drawable bg, List<String> ids, FolderInfo folder, String startFileId, int startIndex) {
        CloudAlbumConfigInit1 cf = new CloudAlbumConfigInit1();
        Map<String, Integer> albumPageIds = cf.getCreateFolderIds();

        CloudAlbumCreateFolderPage page = new CloudAlbumCreateFolderPage(context);
        // The same event is tracked whatever startIndex is.
        TongJi.trackEvent("新建相册/首页新建相册");
        page.initPage(bg, albumPageIds, ids, folder, startFileId, startIndex);
        instance.showOverlayPage(page);
    }

    public void showCloudAlbumClassified(Drawable bg, String name, FolderInfo folder, String startFileId, int startIndex) {
        CloudAlbumConfigInit1 cf = new CloudAlbumConfigInit1();
        Map<String, Integer> albumPageIds = cf.getCutoutIds();

        CloudAlbumClassifiedPage page = new CloudAlbumClassifiedPage(context);
        page.initPage(bg, albumPageIds, name, folder, startFileId, startIndex);
        instance.showOverlayPage(page);
    }

	public void showWelcomeAd(final AdvertisementInfo advertisementInfo) {
		// Shown at once; with an ad, its display starts 1000 ms later on the thread that called
		// here.
		final WelcomePage welcome = (WelcomePage)showPage(2, false);
		if (advertisementInfo != null) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					welcome.showAdvertisement(advertisementInfo, 4132);
				}
			}, 1000);
		}
	}

    public void showBusinessPuzzlesPage(String i0, float i1, RotationImg[] images, PolygonImageInfoV2[] polyImgInfos,
                                        StyleBean styleBean, PolygonTemplate puzzle_tp, int puzzleMode, int effectFlag, int effectId,
                                        String bg, boolean isRandomTemplate, String key) {
        // Shows the business save page (layer 18); layer 17 only has its params updated, so that
        // going back rebuilds it.
        BusinessSavePage businessSavePage = (BusinessSavePage)showPage(18, true);
        businessSavePage.setData(key, i0, i1, styleBean);
        savePageParams(18, new Object[]{i0, i1, styleBean, key});

        // Layer 17 params are updated only when images, style and template are all present.
        if(images != null && styleBean != null && puzzle_tp != null) {
            Object[] params = getPageParams(17);
            // An existing array of 10 or more slots is reused; otherwise a new one is made.
            if(params == null || params.length < 10) {
                params = new Object[10];
            }
            params[0] = images;
            params[1] = styleBean;
            params[2] = puzzle_tp;
            params[3] = puzzleMode;
            params[4] = effectFlag;
            params[5] = effectId;
            params[6] = bg;
            params[7] = isRandomTemplate;
            params[8] = polyImgInfos;
            params[9] = key;
            savePageParams(17, params);
        }
    }

    public void showSavePage(String i0, float i1, List<PuzzleData> dataList,
                             int puzzleMode, int effectFlag, int effectId, String bg, boolean isRandomTemplate) {
        SavePage savePage = (SavePage)showPage(3, true);
        // dataList must hold at least one entry, and the style of its first entry is the one used.
        savePage.loadPhoto(i0, i1, dataList.get(0).styleBean);
        savePageParams(3, new Object[]{i0, i1, dataList.get(0).styleBean });
        Object []params = getPageParams(6);
        // Reusing the array keeps slots 0 to 2 from showPuzzlesPageWithImages; e.g. [imgs, style,
        // null, …, datas] keeps imgs and style and gets the new mode, effects, background, random
        // flag and list.
        if(params == null || params.length < 20) {
            params = new Object[20];
        }
        params[3] = puzzleMode;
        params[4] = effectFlag;
        params[5] = effectId;
        params[6] = bg;
        params[7] = isRandomTemplate;
        params[19] = dataList;
        savePageParams(6, params);
    }

    public void showTextAddPage(String i0, float i1, StyleBean styleBean) {
        TextAddPage textPage = (TextAddPage)showPage(4, true);
        textPage.init(i0, i1, styleBean);
        savePageParams(4, new Object[]{i0, i1, styleBean});
    }

    private void exitOnBackPressed(Context context) {
		if(!backPressed) {
			Toast.makeText(context, "再按一次返回键退出简拼", Toast.LENGTH_SHORT).show();
			backPressed = true;
			// The flag is reset after 3000 ms, so two presses must fall within that window.
			new Handler().postDelayed(resetBackPressed, 3000);
		}
		else {
			exitApp(true);
		}
	}
	
	private void exitApp(boolean killProcess) {
		Configure.save(context);
		// Set before finish, because onDestroy reads it.
		killOnExit = killProcess;
		instance.finish();
	}
		
	@Override
	protected void onRootBackPressed() {
		// Back counts toward exiting only when goBackExcept with home's id returns false.
		if(!goBackExcept(new int[]{0})) {
			exitOnBackPressed(context);
		}
	}
		
	private Runnable resetBackPressed = new Runnable() {
		@Override
		public void run() {
			backPressed = false;
		}
	};
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The -1 check means repeated resumes start only one timer.
		if(timerId == -1) {
			timerId = TimerFactory.startTimer(timerListener, timerInterval);
		}

		if ( debugMode == 1 ) {
			try { IRMonitor.getInstance().onResume(context); }
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		StatService.onResume(instance);
	}

	@Override
	public void onPause() {
		super.onPause();
		if(timerId > 0) {
			TimerFactory.cancelTimer(timerId);
			timerId = -1;
		}
		PLog.verbose("onActivityPaused");

		if ( debugMode == 1 ) {
			try { IRMonitor.getInstance().onPause(context); }
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		StatService.onPause(instance);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		// Sent before super.onDestroy and before instance is cleared, so instance is still set
		// here.
		TongJi2.sendWithShareData(MainActivity.instance, null);
		super.onDestroy();

		Configure.save(context);
		
		instance = null;
		
		PLog.verbose("onActivityDestroyed");	/*打印活动生命周期*/

		if(killOnExit) {
			PLog.verbose("sBoolKill == true");
		}
		else {
			PLog.verbose("sBoolKill == false");
		}

		// True only after exitApp(true) ran.
		if(killOnExit) {

			PLog.verbose("killProcess");
			android.os.Process.killProcess(android.os.Process.myPid());

		}
		else {
			PLog.verbose("killProcess失败");
		}
		
		if(timer != null) {
			timer.cancel();
		}
	}

    private TimerFactory.OnTimerListener timerListener = new TimerFactory.OnTimerListener() {
        @Override
        public void onTimer() {
            // The same download call that onCreate makes at start when the network is up.
            MainAdBusyDownLoad.getInstance().startDownload(false);
        }
    };

    public void showPhotoPicker(TemplatePreview styleBean, boolean business, String key, String videoUrl, boolean isVideo) {
        SignatureInfo.initialized = false;

        // The styleBean parameter is a TemplatePreview; business picks are not added to history.
        if(!business) {
            HistoryThemeUtils.addHistory(styleBean);
        }

        String videoPath = videoUrl;
        boolean fromVideo = isVideo;
        // Defaults: up to 8 pictures with no minimum.
        int maxImgCnt = 8;
        int minImgCnt = 0;

        PhotoPickerPage pickerPage = (PhotoPickerPage)showPage(5, true);
        pickerPage.refreshImagePage();
        pickerPage.setMode(4);
        StyleBean bean = null;

        if(styleBean != null){
            styleBean.setDownedSuccess(false);
            TongJi.trackSimpleEvent(styleBean.getFile_tracking_id());
            if(styleBean.getRes_arr() != null && styleBean.getRes_arr().size() > 0) {
                maxImgCnt = styleBean.getRes_arr().get(0).getMaxPicNum();
                pickerPage.setChooseMaxNumber(styleBean.getRes_arr().get(0).getMaxPicNum());
                pickerPage.setChooseMinNumber(styleBean.getRes_arr().get(0).getMinPicNum());
            }

            // A template that fails to parse ends here after the picker is shown but before its
            // params are saved, so layer 5 keeps its earlier params.
            bean = ParseJsonUtils.parseStyleJson(context, styleBean);
            if(bean == null) {
                return;
            }

            if(!fromVideo) {
                long size_max = Runtime.getRuntime().maxMemory();
                size_max /= 1024 * 1024;
                // Same cap as createPageWithParams case 5: 12 becomes 8 for a theme-2 template on
                // a heap of 128 MB or less.
                if(bean.templatePreview.getTheme() == 2 && size_max <= 128 && maxImgCnt > 8) {
                    maxImgCnt = 8;
                    pickerPage.setChooseMaxNumber(8);
                }
            }

            PhotoPickerPage.OnChooseImageListener cl = new MainActivity.PhotoPickerOnChooseImageListener(business, key, fromVideo, videoPath);
            pickerPage.setOnChooseListener(cl);
            pickerPage.setStyleBean(bean);
        }else if(styleBean == null && fromVideo){
            pickerPage.setBusinessVideo(true);
            //根据视频模版确定需要的图片张数
            String videoTypeId = videoPath.substring(videoPath.lastIndexOf("/")+1, videoPath.length());
            if(videoTypeId.equals("Template001") ){
                maxImgCnt = 5;
                minImgCnt = 5;
            }else if(videoTypeId.equals("Template002")){
                maxImgCnt = 5;
                minImgCnt = 5;
            }else if(videoTypeId.equals("Template003")){
                maxImgCnt = 4;
                minImgCnt = 4;
            }

            pickerPage.setChooseMaxNumber(maxImgCnt);
            pickerPage.setChooseMinNumber(minImgCnt);

            PhotoPickerPage.OnChooseImageListener cl = new MainActivity.PhotoPickerOnChooseImageListener(business, key, fromVideo, videoPath);
            pickerPage.setOnChooseListener(cl);
            bean = null;
        }else{
            // With neither a template nor a video, no choose listener is set in this branch.
            maxImgCnt = 8;
            bean = null;
        }


        // Slot 0 is null, so a restored picker starts with no selection until the choose listener
        // stores one.
        savePageParams(5, new Object[]{null, 4, maxImgCnt, minImgCnt, bean, business, key, fromVideo, videoPath, null});
    }

    public void showBusinessPuzzles(RotationImg[] rotationImgs, StyleBean style, boolean showCancelButton, String key) {
        if(style != null && style.templatePreview != null){
            if(style.templatePreview.draft != null){
                PLog.verbose("draft-->" + style.templatePreview.draft.toString());
            }else{
                PLog.verbose("draft--> null");
            }
            TongJi.trackSimpleEvent("" + style.templatePreview.getTracking_code());
        }else{
            PLog.verbose("styleBean--> null");
            // Without a template it goes home, yet still shows layer 17 above it.
            instance.backToHome();
        }
        BusinessPuzzlesPage puzzlePage = (BusinessPuzzlesPage)showPage(17, true);
        if(puzzlePage != null) {
            puzzlePage.setKey(key);
            puzzlePage.startWithImages(rotationImgs, style);
            // Only slots 0 and 1 are filled.
            Object[] params = new Object[10];
            params[0] = rotationImgs;
            params[1] = style;
            savePageParams(17, params);
            if(showCancelButton) {
                puzzlePage.setCancelBtnRes();
            }
        }

        // The intro overlay appears once per key; completing it marks it shown, saves, and closes
        // it with a back press.
        if(Configure.needShowIntro("intropage_puzzlespage_1.0")){
            instance.showIntroPage(1, new int[]{R.drawable.puzzlewordtips_icon, R.drawable.puzzlewordtips_icon_ok_normal, R.drawable.puzzlewordtips_icon_ok_highlight}, new IntroPage.OnCompleteCallBack() {
                @Override
                public void onComplete() {
                    Configure.setIntroShown("intropage_puzzlespage_1.0");
                    Configure.save(context);
                    instance.onBackPressed();
                }
            });
        }
    }

    @Override
    public boolean backToHome() {
        // The saving flag and the text state are reset before the base class returns home.
        DraftBoxData.isSaving = false;
        TextTempInfo.resetState();
        return super.backToHome();
    }

    public void showPuzzlesPage(List<PuzzleData> datas, int puzzleMode, int beautyId, int picCnt, String bgPath, boolean forceRandom) {
        // No params are saved here, and datas must not be null.
        PuzzlesPage puzzlePage = (PuzzlesPage)showPage(6, true);
        if(puzzlePage != null) {
            // startPage is the number of PuzzleData entries, e.g. 3 for a three-page draft.
            Constant.startPage = datas.size();
            for(PuzzleData data : datas){
                if(data.mPolygonTemplate != null) {
                    data.mPolygonTemplate.isEffDefault = false;
                }
                puzzlePage.loadPuzzleData(data, puzzleMode, beautyId, picCnt, bgPath, forceRandom);
            }
        }
    }

    public void showPuzzlesPageWithImages(RotationImg[] imgs, StyleBean style, boolean showCancelButton, boolean addSig) {
        if(style != null && style.templatePreview != null){
            TongJi.trackSimpleEvent("" + style.templatePreview.getTracking_code());

            PuzzlesPage puzzlePage = (PuzzlesPage)showPage(6, true);
            if(puzzlePage != null) {
                // The pictures are wrapped in one PuzzleData, so startPage is 1.
                PuzzleData data = new PuzzleData();
                data.styleBean = style;
                data.mRotationImg = imgs;
                data.mPicNumber = imgs.length;
                Constant.startPage = 1;
                puzzlePage.loadTemplate(data, addSig);
                // 20 slots, so that slot 19 can hold the list that createPageWithParams case 6
                // reads.
                Object[] params = new Object[20];
                params[0] = imgs;

                params[1] = style;
                List<PuzzleData> datas = new ArrayList<PuzzleData>();
                datas.add(data);
                params[19] = datas;
                savePageParams(6, params);
                if(showCancelButton) {
                    puzzlePage.useBeautyCancelButton();
                }
            }

            if(Configure.needShowIntro("intropage_puzzlespage_1.0")){
                instance.showIntroPage(1, new int[]{R.drawable.puzzlewordtips_icon, R.drawable.puzzlewordtips_icon_ok_normal, R.drawable.puzzlewordtips_icon_ok_highlight}, new IntroPage.OnCompleteCallBack() {
                    @Override
                    public void onComplete() {
                        Configure.setIntroShown("intropage_puzzlespage_1.0");
                        Configure.save(context);
                        instance.onBackPressed();
                    }
                });
            }
        }else{
            // With no template, home is shown only when the cancel button was asked for; otherwise
            // nothing happens.
            if(showCancelButton){
                instance.backToHome();
            }
        }
    }

    /**
     * about 页面 逻辑入口
     */
    public void showAboutPage(Bitmap backgroundBmp, int what) {
        AboutPage aboutpage = (AboutPage) showPage(10, true);

        if(aboutpage != null) {
            aboutpage.setScreenBmp(backgroundBmp);

            // Writes what into home's slot 0, so returning home shows that picture index.
            Object[] params = getPageParams(0);
            if(params != null && params.length > 0) {
                params[0] = what;
            }
        }
    }

	public void showModelList(TemplatePreview style, int restoreEntryId, int handleId, ThumbItem.Listener listener,boolean vertical,int pageId) {
		ModelListPage listPage = (ModelListPage) showPage(7, true);
		boolean verticalScreen = true;
		listPage.setEntryFlags(true, false);
		if(style != null) {
			listPage.setCurSelTemplatePreview(style);
			verticalScreen = style.isVetical();
		}
		else {
            // With no template the saved theme index is the entry, and 6 falls back to 0 when
            // Configure.refreshPocoLogin() returns false.
            restoreEntryId = Configure.config.savedThemeIndex;
            if(restoreEntryId == 6 && !Configure.refreshPocoLogin()) {
                restoreEntryId = 0;
            }
            verticalScreen = Configure.config.savedSelectable;
			listPage.setEntryFlags(Configure.config.modelListTitleFlag, Configure.config.modelListHomeFlag);
		}
					
		listPage.initPage(restoreEntryId, verticalScreen, handleId, listener,vertical);
		// Slot 4 carries the vertical argument and slot 6 is true; case 7 passes slot 6 on as the
		// orientation.
		savePageParams(7, new Object[]{restoreEntryId, null, handleId, listener, vertical, style, true, new int[]{0, 0}, new int[]{0, 0}});


		Object[]params = getPageParams(0);
		if(params!=null && params.length>0){
			// Home's slot 0 becomes pageId.
			params[0] = pageId;
		}

		TextTempInfo.clearCache();
	}

    public void showModelListById(TemplatePreview style, int restoreEntryId, int handleId, ThumbItem.Listener listener,boolean vertical,int pageId) {
        ModelListPage listPage = (ModelListPage) showPage(7, true);
        boolean verticalScreen = true;
        listPage.setEntryFlags(true, false);
        if(style != null) {
            listPage.setCurSelTemplatePreview(style);
            verticalScreen = style.isVetical();
        }
        else {
            // Unlike showModelList, the given entry id is kept when there is no template.
            verticalScreen = Configure.config.savedSelectable;
            listPage.setEntryFlags(Configure.config.modelListTitleFlag, Configure.config.modelListHomeFlag);
        }

        listPage.initPage(restoreEntryId, verticalScreen, handleId, listener, vertical);
        savePageParams(7, new Object[]{restoreEntryId, null, handleId, listener, vertical, style, true, new int[]{0, 0}, new int[]{0, 0}});


        Object[]params = getPageParams(0);
        if(params!=null && params.length>0){
            params[0] = pageId;
        }

        TextTempInfo.clearCache();
    }

	public void addModelListPage(TemplatePreview style, int restoreEntryId, int handleId, ThumbItem.Listener listener,boolean vertical) {
        // An overlay, with no params and no entry flags.
        ModelListPage listPage = new ModelListPage(context);
        instance.showOverlayPage(listPage);
		boolean verticalScreen = true;
		if(style != null) {
			listPage.setCurSelTemplatePreview(style);
			verticalScreen = style.isVetical();
		}

		listPage.initPage(restoreEntryId, verticalScreen, handleId, listener,vertical);
	}

    public void addMaterialListPage(TemplatePreview style, int restoreEntryId, int handleId, ThumbItem.Listener listener,
                                    OpenCloseListener cl, boolean animate) {
        MaterialListPage materialPage = new MaterialListPage(context);
        instance.showOverlayPage(materialPage);
        boolean vertical = true;
        if(style != null) {
            materialPage.setCurSelTemplatePreview(style);
            vertical = style.isVetical();
        }
        // The animate argument is not passed on.
        materialPage.showWithListener(restoreEntryId, vertical, handleId, listener, cl, false);
    }

	public void showMaterialList(TemplatePreview style, int restoreEntryId, int handleId, ThumbItem.Listener listener,
					OpenCloseListener cl, boolean horizontal, boolean animate) {
        MaterialListPage materialPage = (MaterialListPage) showPage(32, true);
		boolean vertical = true;
		if(style != null) {
			materialPage.setCurSelTemplatePreview(style);
			vertical = style.isVetical();
		}
		materialPage.showWithAnimation(restoreEntryId, vertical, handleId, listener, cl, false,animate);
        // Saved with the resolved orientation in slot 1 for case 32.
        savePageParams(32, new Object[]{restoreEntryId, vertical, handleId, listener, cl, false,animate});
	}

    public void showMaterialListInline(TemplatePreview style, int restoreEntryId, boolean vertical, int fromId,
                                       ThumbItem.Listener listener, OpenCloseListener cl, boolean forceRandom) {
        MaterialListPage materialPage = new MaterialListPage(context);
        instance.showOverlayPage(materialPage);
        if(style != null) {
            materialPage.setCurSelTemplatePreview(style);
            // A template's orientation replaces the vertical argument.
            vertical = style.isVetical();
        }
        materialPage.showWithListener(restoreEntryId, vertical, fromId, listener, cl, false);
    }

    /*
    选图完成后打开商业页或拼图页
    */
    class PhotoPickerOnChooseImageListener implements PhotoPickerPage.OnChooseImageListener {

        private boolean business = false;
        private boolean fromVideo = false;
        private String key;
        private String videoPath;

        public PhotoPickerOnChooseImageListener(boolean business, String key, boolean fromVideo, String videoPath){
            this.business = business;
            this.key = key;
            this.fromVideo = fromVideo;
            this.videoPath = videoPath;
        }

        @Override
        public void onImagesChosen(String theme_name, String[] imgs, StyleBean styleBean) {
            if(imgs != null) {
                if(imgs.length > 0) {
                    int currentPageId = MainActivity.this.getCurrentPageId();
                    // Only while the picker is still the current page is its selection stored in
                    // slot 0 of layer 5, so that back from the next page restores it.
                    if(currentPageId == 5) {
                        Object []params = MainActivity.this.getPageParams(5);

                        ImageStore.ImageInfo[] selImgs = ((PhotoPickerPage)MainActivity.this.getCurrentPage()).getSelImgs();
                        if(params != null) {
                            params[0] = selImgs;
                        }

                        MainActivity.this.savePageParams(5, params);
                    }

                    final int len = imgs.length;
                    final RotationImg []rotationImgs = new RotationImg[len];
                    for(int i = 0; i < len; ++i) {
                        rotationImgs[i] = new RotationImg();
                        rotationImgs[i].pic = imgs[i];
                        // Rotation is read from each file here.
                        rotationImgs[i].rotation = Utils.getImageRotation(imgs[i]);
                        PLog.verbose("onChoose 进栈  .pic = " + rotationImgs[i].pic + " .rotation " + rotationImgs[i].rotation);
                    }

                    if(len > 0) {
                        // Business picks go to the video page or the business puzzles page; other
                        // picks need a template.
                        if(business){
                            if(fromVideo){
                                showBusinessVideoPage(rotationImgs, key, videoPath);
                            }else {
                                showBusinessPuzzles(rotationImgs, styleBean, false, key);
                            }
                        }else if(styleBean != null) {
                            // The template must have a non-empty thumb and a point entry keyed by
                            // the picture count, e.g. "3" for three pictures.
                            if(styleBean.thumbs != null && styleBean.thumbs.get("" + len) != null && !"".equals(styleBean.thumbs.get("" + len)) &&
                                    styleBean.point != null && styleBean.point.get("" + len) != null) {
                                if(styleBean.templatePreview != null && !TextUtils.isEmpty("" + styleBean.templatePreview.getId())) {
                                    // The template id, parsed as an integer, becomes the default
                                    // resource id.
                                    PuzzleConstant.defaultResId = Integer.valueOf("" + styleBean.templatePreview.getId());
                                }

                                DraftBoxData.isDraft = false;   // freshly picked photos: a new collage, on no draft
                                showPuzzlesPageWithImages(rotationImgs, styleBean, false, false);
                            }else {
                                Toast.makeText(context, "不支持" + len + "张拼图，试试其他张数!", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(tag, "app22233333:" + "onNewIntent ");
        // setIntent makes later getIntent calls see this intent.
        setIntent(intent);
        int startBy = getStartBy(intent);
        switch (startBy) {
            case 1: {// 图片intent
                // Here handleImageIntent runs on the main thread and its result is ignored.
                handleImageIntent(intent);
            }
            break;
            default:
                break;
        }
        Log.i(tag, "app22233333: " + "startBy 333333= " + startBy);
    }

    public void executeCommand(String name, ArrayList<String> params) {
        PLog.verbose("executeCommand:" + name);
        if(name != null){
            if(name.equals("AdvBeauty")){
                if(params.size() > 0){
                    // Only the first param is read, and it must split on "=" into exactly two
                    // parts; e.g. "goto_page=x" gives key "goto_page" and value "x".
                    String[] param = params.get(0).split("=");
                    if(param.length == 2){
                        if(param[0].equals("channel_value")){
                            String channelValue = param[1];

                        }
                    }
                }
            }else if(name.equals("inApp")){
                if(params.size() > 0){
                    String[] param = params.get(0).split("=");
                    if(param.length == 2){
                        if(param[0].equals("goto_page")){
                            String pageValue = param[1];

                        }
                    }
                }
            }
        }
    }

    private void recordVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        if(packageManager != null) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                if(packageInfo != null) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences("plugin_config", Context.MODE_PRIVATE);
                    int versionCode = sharedPreferences.getInt("versionCode", 0);
                    // Written only while nothing is stored, so the first version seen stays
                    // recorded across upgrades.
                    if(versionCode == 0) {
                        sharedPreferences.edit().putInt("versionCode", packageInfo.versionCode)
                                .putString("versionName", packageInfo.versionName).commit();
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
    }

    @Override
    public ComponentName startService(Intent service) {
        // A service intent with no package or a blank one gets this app's package, which makes it
        // explicit.
        if(service != null && (service.getPackage() == null || service.getPackage().trim().isEmpty())) {
            service.setPackage(getPackageName());
        }
        return super.startService(service);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PLog.tag("Share2Sina").v("onActivityResult(int requestCode, int resultCode, Intent data)  ");
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void initWeiboApi() {
        if(weiboShareApi == null) {
            weiboShareApi = WeiboShareSDK.createWeiboAPI(context, BlogConfig.SINA_APP_KEY);
        }
    }
	
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
		try {
			// Restore failures are printed and swallowed so that the activity still starts.
			super.onRestoreInstanceState(savedInstanceState);
		}
        catch(Exception e) {
			e.printStackTrace();
		}
	}

    /*
     * The names below are the ones the pages call.
     */

    /** The crop is done: the clip page and the picker it was opened from close, back to the editor. */
    public void closeClipPage() {
        closePopupPage();
        // The second close happens only if a picker is on top after the first.
        if (peekOverlayPage() instanceof PhotoPickerPage) closePopupPage();
    }

    /**
     * The page that gets back and key presses: the top overlay, or the layer page.
     */
    public IPage getTopPage() {
        return activePage;
    }

    /**
     * Drops the picker's saved selection (slot 0 of layer 5), so the next picker starts empty.
     */
    public void clearImages() {
        Object[] params = getPageParams(5);
        if(params != null && params.length > 0) {
            params[0] = null;
        }
    }

    /**
     * A template picked in a list opened over the current page closes that list.
     */
    public void onTemplateSelected() {
        IPage top = peekOverlayPage();
        if(top instanceof ModelListPage || top instanceof MaterialListPage) {
            closePopupPage();
        }
    }

    /**
     * The business bundle is keyed by the MD5 of its URL, as the caller loaded it. The picture at
     * imgPath becomes the page background.
     */
    public void openBusinessPage(String url, String imgPath, boolean isVideo) {
        Bitmap bmp = imgPath != null ? BitmapFactory.decodeFile(imgPath) : null;
        showBusinessPage(bmp, MD5Utils.md5Text(url), isVideo);
    }

    /**
     * Opened from an overlay, so the overlays close first.
     */
    public void openUserCenter() {
        clearOverlayPages();
        showTimelinePage(null);
    }

    /**
     * Like openMenu, with the background the caller already has. Opened from an
     * overlay, so the overlays close first.
     */
    public void openUserSettingPage(Drawable bg) {
        clearOverlayPages();
        UserSettingPage page = (UserSettingPage)showPage(31, true);
        page.setPageData(bg);
        savePageParams(31, new Object[]{bg});
    }

    /**
     * The menu (31) and the user center (30) leave the back stack, so back from the next page goes
     * to what was below them.
     */
    public void hideSlideMenu() {
        // Integer.valueOf makes this remove by value, whereas remove(int) would remove by index.
        pageIds.remove(Integer.valueOf(31));
    }

    public void closeUserCenter() {
        pageIds.remove(Integer.valueOf(30));
    }

    /**
     * Home (0) becomes the bottom of the back stack.
     */
    public void moveHomeToBottom() {
        // e.g. [5, 0, 6] becomes [0, 5, 6]; if 0 was absent it is still added at the bottom.
        pageIds.remove(Integer.valueOf(0));
        pageIds.add(0, 0);
    }

    /**
     * Pages handed to addBackPage, newest last. Each comes back on top, with onRestore, at the next
     * back step of the layer pages.
     */
    private List<IPage> backPages = new ArrayList<IPage>();

    public void addBackPage(IPage page) {
        // Null and pages already listed are ignored.
        if(page != null && !backPages.contains(page)) {
            backPages.add(page);
        }
    }

    @Override
    protected void restorePage(int pageId) {
        super.restorePage(pageId);
        // One back page per restore, newest first, shown as an overlay above the restored layer
        // page.
        if(!backPages.isEmpty()) {
            IPage page = backPages.remove(backPages.size() - 1);
            showOverlayPage(page);
            page.onRestore();
        }
    }

    public void openFolderPage(Drawable bg, FolderInfo folder, List<String> ids, Drawable folderBg) {
        // Asked from over the open folder page (its add button's folder list and picker): back to
        // that page. showPage(23) would hand it back, and initPage would register it twice.
        if (getCurrentPage() instanceof CloudAlbumInnerPage1) {
            clearOverlayPages();
            return;
        }
        showCloudAlbumInner(bg, folder, ids, folderBg);
    }

    public void openCreateFolderPage(Drawable bg, List<String> ids) {
        // Opened from the home start point, with no folder and no start file.
        openPageById(bg, ids, null, null, 4096);
    }

    public boolean checkAndRestoreSession() {
        boolean result = false;

        // Overlays close first so that the restored layer page ends up on top.
        if(getOverlayPage() != null) {
            clearOverlayPages();
        }
        int restoredPageId = popPageId();
        // With nothing to pop it returns false and leaves the params as they were.
        if(isNoPageId(restoredPageId)) {
            result = false;
        }
        else {
            onBeforePop();
            restorePage(restoredPageId);
            // All saved params are cleared only after restorePage has run.
            clearPageParams();
            result = true;
        }
        return result;
    }

}
