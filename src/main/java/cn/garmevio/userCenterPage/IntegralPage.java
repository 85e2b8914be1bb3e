/*
 * Hosts a web page for user points and turns the page's app-specific action links into native
 * actions. Both constructors store the context and then run one setup path. That path credits an
 * income action, builds either a WebView layout or a no-network layout (chosen once from the
 * connectivity state), and starts page statistics. The WebViewClient catches action URLs, reads
 * their query with parseUrlParams or getUrlParam, and then credits points, opens in-app or system
 * browsers, switches main-activity pages, posts point events, or shares through a worker thread
 * and the page's Handler. showPage and onRestore load pageUrl only while networkAvailable is set
 * and a WebView exists. onClose recycles the background bitmap unless recycleBackground was
 * cleared when the bitmap was handed to another page.
 */
package cn.garmevio.userCenterPage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.browser.BrowserPage;
import cn.garmevio.business.json.BusinessResource;
import cn.garmevio.config.Configure;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.httpService.TokenInfo;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.login2.LoginBiz;
import cn.garmevio.myShare.BindCallback;
import cn.garmevio.myShare.RegisterLoginPage;
import cn.garmevio.myShare.ShareManager2;
import cn.garmevio.pageAbout.PhoneTools;
import cn.garmevio.pageTimeline.UserSettingPage;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.tianutils.NetState;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.utils.DownloadUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.MD5Utils;
import cn.garmevio.utils.ScreenCutUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.PageAnimationFrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class IntegralPage extends PageAnimationFrameLayout implements IPage
{
	public IntegralPage(Context context)
	{
		super(context);
		// Must be assigned before runSlideOut, because every setup step reads this field rather
		// than the parameter.
		this.context = context;
		runSlideOut();
	}

	/**
	 * The attribute-set constructor runs the same setup, so a page inflated from XML behaves like
	 * one built in code.
	 */
	public IntegralPage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		runSlideOut();
	}

	/**
	 * 设置页面背景数据
	 *
	 * @param backgroundBitmap 背景图片
	 * @param requestUrl       请求网页地址
	 */
	public void showPage(Bitmap backgroundBitmap, String requestUrl)
	{
		if(backgroundBitmap != null)
		{
			// Kept so onClose can recycle it and the cloud-album route can pass it on to the
			// settings page.
			this.backgroundBitmap = backgroundBitmap;
			BitmapDrawable backgroundDrawable = Utils.toBitmapDrawable(backgroundBitmap);
			setBackgroundDrawable(backgroundDrawable);
		}
		else
		{
			// With no bitmap, a fixed opaque color is used; backgroundBitmap stays null, so
			// onClose has nothing to recycle.
			setBackgroundColor(0xFF6E665E);
		}

		// Stored even when offline so onRestore can load it later once the network is back.
		pageUrl = requestUrl;
		// A page built offline has no WebView, so the URL is only remembered here.
		if(networkAvailable && webView != null)
		{
			webView.loadUrl(requestUrl);
		}
	}

	private Context context;
	private TextView titleView;
	private ImageButton backButton, infoButton;
	private WebView webView;

	private ShareManager2 shareManager;
	private String sharePlatform;
	private String weixinUser;
	private String shareText;
	private String shareImgUrl;
	private String shareLink;
	/**
	 * -1 means no platform matched; getSharePlatformType resets it to this value before mapping.
	 */
	private int shareType = -1;
	/**
	 * Created on the thread that builds the page; the share worker thread posts its ShareManager2
	 * setup back through it.
	 */
	private Handler handler = new Handler();

	private Bitmap backgroundBitmap;
	private String pageUrl;
	/**
	 * Cleared only by the cloud-album route, which hands backgroundBitmap to the settings page;
	 * onClose then leaves the bitmap alone.
	 */
	private boolean recycleBackground = true;
	/**
	 * Set from connectivity in initViews and again in onRestore; every WebView call also checks
	 * it.
	 */
	private boolean networkAvailable = true;

	private void runSlideOut()
	{
		//初始化积分管理类
		String uid = LoginBiz.getInstalledBeautyAppIds(context, "cn.garmevio.jane");
		// The value from the installed-apps lookup is submitted to the points singleton as an
		// income action id on every construction.
		UserIntegralManager.getInstance(context).incomeByActionId(uid);

		//加载视图
		initViews();

		//添加第三方统计
		ThirdStatistics.onPageStart(context, "积分首页");
	}

	private void initViews()
	{
		// Connectivity is checked only here for the layout choice; a page built offline never gets
		// a WebView, even if the network returns later.
		boolean netAvailable = NetState.isNetworkConnected(context);
		//判断当前网络状态
		if(netAvailable)
		{
			networkAvailable = true;

			//初始化WebView
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			// Inflated without a parent and then attached, so findViewById below searches this
			// page's own tree.
			View contentView = layoutInflater.inflate(R.layout.integral_page_layout, null);
			addView(contentView);

			//初始化标题栏
			titleView = (TextView)findViewById(R.id.integral_page_tv_title);
			infoButton = (ImageButton)findViewById(R.id.integral_page_ib_info);
			infoButton.setOnClickListener(clickListener);

			webView = (WebView)findViewById(R.id.integral_page_web_view);
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);

			final ProgressBar progressBar = (ProgressBar)findViewById(R.id.integral_page_pb);
			// Matches the 0–100 range WebChromeClient reports, so newProgress can be passed
			// straight through.
			progressBar.setMax(100);
			webView.setWebChromeClient(new WebChromeClient()
			{
				@Override
				public void onReceivedTitle(WebView view, String title)
				{
					super.onReceivedTitle(view, title);
					titleView.setText(title);
				}
				@Override
				public void onProgressChanged(WebView view, int newProgress)
				{
					// At 100 the bar hides; any lower value shows it again, so each new load makes
					// the bar reappear.
					if(newProgress == 100)
					{
						progressBar.setVisibility(View.GONE);
					}
					else
					{
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setProgress(newProgress);
					}
				}
			});

			webView.setWebViewClient(new WebViewClient()
			{
				@Override
				public void onPageFinished(WebView view, String url)
				{
					super.onPageFinished(view, url);

					//设置标题
					titleView.setText(view.getTitle());
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					Log.d("IntegralPage", "shouldOverrideUrlLoading: the url -> " + url);
					if(url != null)
					{
						//是否是统计的url
						if(url.contains("jane://action_tj/?"))
						{
							// The id query value is forwarded unchanged to event tracking.
							String trackString = parseUrlParams(url).get("id");

							TongJi.trackSimpleEvent(trackString);

							return true;
						}
						else if(url.contains("jane://action_model/?")) //打开模板action协议
						{
							//模板分类的index
							String indexString = parseUrlParams(url).get("index");
							String templateTrackingIdString = parseUrlParams(url).get("templateId");
							int index = 0, templateId = 0;
							try
							{
								//index
								if(!TextUtils.isEmpty(indexString)) {
									// Inner spaces are stripped too, so " 1 2 " becomes "12" and
									// parses to 12.
									indexString = indexString.trim().replace(" ", "");
									index = Integer.parseInt(indexString);
								}
								//templateId
								if(!TextUtils.isEmpty(templateTrackingIdString))
								{
									String str = templateTrackingIdString.trim().replace(" ", "");
									templateId = Integer.parseInt(str);
								}
								else
								{
									// If index parses but templateId throws, the catch keeps the
									// parsed index and templateId stays 0.
									templateId = 0;
								}
							}
							catch(Exception ex)
							{
							}
							Log.d("IntegralPage", "shouldOverrideUrlLoading: the model index -> " + index);
							Log.d("IntegralPage", "shouldOverrideUrlLoading: the model templateId -> " + templateId);

							//添加模板跳转
							TemplatePreview templatePreview = TemplatePreviewUtils.findPreviewByTrackingId(false, String.valueOf(templateId));
							if(templateId > 0 && templatePreview != null)
							{
								Log.d("IntegralPage", "templatePreview.isVetical() = " + templatePreview.isVetical());
								// Types -1 and -2 open the model list at the parsed index; any
								// other type opens the material list page.
								if(templatePreview.getType() == -1 || templatePreview.getType() == -2)
								{
									//合拍模板添加到背景中的一页
									MainActivity.instance.showModelList(templatePreview,
											templatePreview.getTheme(),
											0, null, false, index);
								}
								else
								{
									//普通模板DIY页面
									MainActivity.instance.addMaterialListPage(
											templatePreview,
											templatePreview.getTheme(),
											0, null, null, false);
								}
							}
							else
							{
								//将首页切换到模板列表
								MainActivity.instance.showModelListById(null, index, 0, null, false, 0);
								//将首页推到最底层
								MainActivity.instance.moveHomeToBottom();
							}
							return true;
						}
						else if(url.contains("jane://action_ad_index/?")) //打开首页广告Action协议
						{
							// A missing position makes getUrlParam return "", parseInt throws, and
							// the URL is consumed without navigation; for example,
							// "position=3&x=1" yields 3.
							String indexString = getUrlParam(url, "position");
							int index;
							try
							{
								index = Integer.parseInt(indexString.trim());
							}
							catch(NumberFormatException e)
							{
								return true;
							}
							Log.d("IntegralPage", "shouldOverrideUrlLoading: the index ad position -> " + index);
							//跳转到首页
							MainActivity.instance.showMainPageAt(index);
							//将首页推到最底层
							MainActivity.instance.moveHomeToBottom();
							return true;
						}
						else if(url.contains("jane://action_externalWeb/?")) //打开外部浏览器Action协议
						{
							//解析url的参数
							Map<String, String> params = parseUrlParams(url);

							//外部浏览器打开网址
							String externalUrl = params.get("openURL");
							Log.d("IntegralPage", "shouldOverrideUrlLoading: the external url -> " + (externalUrl == null ? "null" : externalUrl));

							//该参数为此算作可获得积分的actionId
							String actionId = params.get("actionId");
							if(actionId != null && !actionId.isEmpty())
							{
								//调用方法，可获得积分则获得积分
								UserIntegralManager.getInstance(context).incomeByActionId(actionId);
							}
							//外部浏览器打开网页
							openInSystemBrowser(externalUrl);

							return true;
						}
						else if(url.contains("jane://action_insideWeb/?")) //打开内部浏览器action协议
						{
							//解析参数
							Map<String, String> params = parseUrlParams(url);
							String actionId = params.get("actionId");
							Log.d("IntegralPage", "shouldOverrideUrlLoading: the actionId -> " + (actionId == null ? "null" : actionId));

							if(actionId != null && !actionId.isEmpty())
							{
								//增加积分
								UserIntegralManager.getInstance(context).incomeByActionId(actionId);
							}
							//使用内部浏览器打开该地址
							String insideUrl = params.get("openURL");
							Log.d("IntegralPage", "shouldOverrideUrlLoading: the external url -> " + (insideUrl == null ? "null" : insideUrl));
							// With an empty or missing openURL, points are still credited but
							// nothing opens.
							if(insideUrl != null && !insideUrl.isEmpty())
							{
								Log.d("IntegralPage", "shouldOverrideUrlLoading: the inside url -> " + insideUrl);
								openInsideBrowser(insideUrl);
							}
							return true;
						}
						else if(url.contains("jane://action_cloudAlbum/")) //打开我的简拍跳转Action协议
						{
							// A stored phone value of literally "null", or an empty one, counts as
							// not bound and shows the login overlay instead.
							if(Configure.getPocoPhone().equals("null") || TextUtils.isEmpty(Configure.getPocoPhone()))
							{
								showCloudAlbumLogin();
							}
							else
							{
								// Both flags keep the bitmap passed to the settings page from
								// being recycled when this page closes.
								recycleBackground = false;
								UserSettingPage.keepBackground = true;
								// Pushed onto the back queue first, so backing out of the next
								// page returns here.
								MainActivity.instance.addBackPage(IntegralPage.this);
								//打开用户基本信息页面
								MainActivity.instance.openUserSettingPage(new BitmapDrawable(backgroundBitmap));
							}
							return true;
						}
						else if(url.contains("jane://action_userCenter/")) //打开个人中心跳转Action协议
						{
							//跳转到个人中心
							MainActivity.instance.addBackPage(IntegralPage.this);
							// Same order as above: this page is registered for back navigation
							// before the user center opens.
							MainActivity.instance.openUserCenter();
							return true;
						}
						else if(url.contains("jane://action_feedback/")) //打开用户反馈Action协议
						{
							//解析参数
							String requestUrl = getFeedbackUrl();
							Log.d("IntegralPage", "shouldOverrideUrlLoading: the feedback url -> " + requestUrl);
							Map<String, String> params = parseUrlParams(url);
							// This branch's pattern has no '?', so parseUrlParams may scan the
							// whole URL and return null when it finds no '=' after the first
							// character; hence the null check.
							String actionId = params == null ? null : params.get("actionId");
							Log.d("IntegralPage", "shouldOverrideUrlLoading: the actionId -> " + (actionId == null ? "null" : actionId));
							//启动本地浏览器浏览url
							if(actionId != null && !actionId.isEmpty())
							{
								//增加积分
								UserIntegralManager.getInstance(context).incomeByActionId(actionId);
							}

							openInSystemBrowser(requestUrl);

							return true;
						}
						else if(url.contains("jane://action_changeCredit/?")) //积分成功变更Action协议
						{
							//积分有变化，发送积分消息告诉其它页面更新积分
							Map<String, String> params = parseUrlParams(url);
							String integralString = params.get("credit_total");

							// credit_total is posted with a false flag to every EventBus
							// subscriber of IntegralEvent.
							IntegralEvent event = new IntegralEvent(Integer.parseInt(integralString), false);
							EventBus.getDefault().post(event);

							return true;
						}
						else if(url.contains("jane://action_share/?")) //分享URL Action协议
						{
							//分享到指定平台
							Map<String, String> params = parseUrlParams(url);

							// Share values are stored on the instance because the worker thread
							// and the posted runnable read them later.
							sharePlatform = params.get("shareplatform");
							if(sharePlatform.equals("weixin"))
							{
								// weixinuser is read only for the weixin platform;
								// getSharePlatformType uses it to choose between two types.
								weixinUser = params.get("weixinuser");
							}

							shareText = params.get("sharetxt");
							shareImgUrl = params.get("shareimg");
							shareLink = params.get("sharelink");

							getSharePlatformType();

							if(shareManager == null)
							{
								shareManager = new ShareManager2(context);
							}
							// If the platform is not installed, nothing is shared and the URL is
							// still consumed.
							if(shareManager.checkPlatformInstalled(shareType))
							{
								//分享
								new Thread(new Runnable() {
									@Override
									public void run() {
										// A fixed temp path is reused; any old file is deleted
										// first so the download writes a fresh copy.
										final String shareImgFile = FileUtils.getStoragePath() + "PocoJane/appdata/tempImg/temp.img";
										PLog.verbose("IntegralPage", "shareImgFile --" + shareImgFile);
										if(FileUtils.isFileExists(shareImgFile))
										{
											FileUtils.deleteFile(shareImgFile);
										}
										//下载图片
										DownloadUtils.downloadFile(shareImgUrl, shareImgFile);
										//分享图片
										handler.post(new Runnable() {
											@Override
											public void run() {
												//设置分享文字和标题
												String titleString = shareText;
												String shareTextString = shareText;
												// Share type 1005 sets a fixed title prefix plus the
												// text; 10000 and 10001 set only the title from the
												// text; 10004 sets the text, and its title always
												// ends up as the fixed fallback because titleString
												// is blanked before the empty check.
												if(shareType == 1005)
												{
													titleString = "#简拍# - ";
													shareManager.setShareTitle(titleString).setShareText(shareTextString);
												}
												else if(shareType == 10001 || shareType == 10000) //微信朋友圈
												{
													titleString = "" + shareTextString;
													shareManager.setShareTitle(titleString);
												}
                                                else if(shareType == 10004)
                                                {
                                                    titleString = "";
                                                    titleString = (TextUtils.isEmpty(titleString) ? "来自简拍的分享" : titleString);
                                                    shareManager.setShareTitle(titleString).setShareText(shareTextString);
                                                }
												// Type, link and image path are applied for every
												// platform after the per-type title settings.
												shareManager.setShareType(shareType).setShareLink(shareLink).setShareImage(shareImgFile)
														.setShareCallback(new ShareManager2.ShareCallback() {
															@Override
															public void onSuccess()
															{
																Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
																// Both outcomes show a toast and clear the static
																// callback field on ShareManager2.
																ShareManager2.shareCallback = null;
															}

															@Override
															public void onFailure()
															{
																Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
																ShareManager2.shareCallback = null;
															}
														})
														.share();
											}
										});
									}
								}).start();
							}

							return true;
						}
						else if(url.contains("jane://action_Business/?")) //商务跳转action协议
						{
							//解析参数
							Map<String, String> params = parseUrlParams(url);
							String actionId = params.get("actionId");
							Log.d("IntegralPage", "shouldOverrideUrlLoading: the actionId -> " + (actionId == null ? "null" : actionId));

							if(actionId != null && !actionId.isEmpty())
							{
								//增加积分
								UserIntegralManager.getInstance(context).incomeByActionId(actionId);
							}
							//接收到businessId
							String businessId = params.get("businessId");
							Log.d("IntegralPage", "shouldOverrideUrlLoading: the businessId -> " + (businessId == null ? "null" : businessId));
							//版本号
							String version = Configure.isDebugMode() ? "88.8.8" : Utils.getVersionName(context);
							Bitmap savedBitmap = ScreenCutUtils.takeScreenShot(MainActivity.instance);
							String savePath = Utils.makeFileName(getContext(),".img");
							// Stays empty if the screenshot is null or recycled, or if writing it
							// fails, so the business page then gets an empty image path.
							String imgPath = "";
							if(savedBitmap != null && !savedBitmap.isRecycled())
							{
								FileOutputStream outStream;
								try
								{
									File tempPicFile = new File(FileUtils.getStoragePath() + "PocoJane/appdata/Business//cach/" + savePath);
									if(!tempPicFile.getParentFile().exists())
									{
										tempPicFile.getParentFile().mkdirs();
									}

									outStream = new FileOutputStream(tempPicFile);
									try
									{
										// PNG is lossless, so Android ignores the quality argument
										// of 80.
										savedBitmap.compress(Bitmap.CompressFormat.PNG, 80, outStream);
									}
									finally
									{
										if(outStream != null)
										{
											outStream.close();
										}
									}
									// Recycled only after the stream is closed; only the file path
									// is passed on.
									savedBitmap.recycle();
									imgPath = tempPicFile.getPath();
								}
								catch(Exception e)
								{
									e.printStackTrace();
								}
							}

                            //添加到back队列
							MainActivity.instance.addBackPage(IntegralPage.this);
							MainActivity.instance.onBackPressed();
							//发起请求加载商务页面
							String businessApi = "http://img-wifi.vendor.example/myvendor/mtmpfile/API/jianpin/business/android.php?version="+ version +"&channel_value=" + businessId;
							// The MD5 of the request URL names the cache folder, so the same
							// version and businessId map to the same cached business.json.
							String id = MD5Utils.md5Text(businessApi);
							//先加载一次
							String path = FileUtils.getStoragePath() + "PocoJane/appdata/Business/"+ id + "/business.json";
							// The cached bundle at that path is loaded before the page opens with
							// the live API URL.
							BusinessResource.getInstance(IntegralPage.this.context).loadBundleFromFile(id,path);
							MainActivity.instance.openBusinessPage(businessApi, imgPath,false);
							return true;
						}
						else //其他情况则正常处理
						{
							return super.shouldOverrideUrlLoading(view, url);
						}
					}
					else
					{
						return super.shouldOverrideUrlLoading(view, url);
					}
				}
			});
		}
		else
		{
			// The offline layout has no WebView; webView stays null, and handleBack and the click
			// listener fall through to their exit paths.
			networkAvailable = false;
			//添加无网络显示
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			View noNetView = layoutInflater.inflate(R.layout.integral_page_no_network_view, null);
			addView(noNetView);
		}
		//初始化返回按钮
		backButton = (ImageButton)findViewById(R.id.integral_page_ib_back);
		backButton.setOnClickListener(clickListener);
	}

	private void showCloudAlbumLogin()
	{
		// The current activity's screen is captured and converted to serve as the login overlay's
		// background.
		Bitmap b = Utils.toBackgroundBitmap(ScreenCutUtils.takeScreenShot((Activity)getContext()));
		RegisterLoginPage page = new RegisterLoginPage(getContext(), b);
		page.setTipTv("使用云相册需注册美人通行证");
		page.setWithHead(true);
		TokenInfo tokenInfo = new TokenInfo();
		// The overlay gets the stored uid and access token as its token pair.
		tokenInfo.token = Configure.getPocoUid2();
		tokenInfo.tokenSecret = Configure.getPocoAccessToken();
		page.setTokenInfo(tokenInfo);
		MainActivity.instance.showOverlayPage(page);
		page.setBindCallback(new BindCallback() {

			@Override
			public void onBindSuccess()
			{

				// On binding, the phone-relation income is requested first, and then the callback
				// that updates the stored total is registered.
				UserIntegralManager.getInstance(getContext()).incomeByAction(UserIntegralManager.IncomeActionId.RelateMobilePhone);
				UserIntegralManager.getInstance(getContext()).setAddUserIntegralCallBack(addIntegralCallBack);
			}

			@Override
			public void onLoginSuccess()
			{
				// On login, the listener does nothing; the refresh only updates the loader's user
				// info.
				UserInfoLoader.getInstance().setUpdateListener(new UserInfoLoader.UpdateListener() {
					@Override
					public void onUpdated()
					{

					}
				});
				UserInfoLoader.getInstance().updateUserInfo(Configure.getPocoUid2(),
						Configure.getPocoAccessToken());
			}
		});
	}

	/**
	 * Adds the credited count to the stored total and saves it; for example, a stored "120" plus 5
	 * saves "125", and an empty value counts as 0, so 5 saves "5".
	 */
	private UserIntegralManager.AddUserIntegralCallBack addIntegralCallBack = new UserIntegralManager.AddUserIntegralCallBack()
	{
		@Override
		public void onIntegralAdded(int count)
		{
			int oldIntegral = !TextUtils.isEmpty(Configure.getPocoIntegral()) ? Integer.parseInt(Configure.getPocoIntegral()) : 0;
			oldIntegral += count;
			Configure.setPocoIntegral(String.valueOf(oldIntegral));
			Configure.saveConfig(getContext());
		}
	};

	private void getSharePlatformType()
	{
		// Reset first, so an unknown platform always leaves -1 even after an earlier share.
		shareType = -1;
		if(sharePlatform.equals("weixin"))
		{
			// Maps weixin with user "0" to 10001 and any other user value to 10000; "sina" maps to
			// 1005 and "qqzone" to 10004.
			if(weixinUser.equals("0"))
			{
				shareType = 10001;
			}
			else
			{
				shareType = 10000;
			}
		}
		else if(sharePlatform.equals("sina"))
		{
			shareType = 1005;
		}
		else if(sharePlatform.equals("qqzone"))
        {
            shareType = 10004;
        }
		else
		{
			shareType = -1;
		}
	}

	/**
	 * 获取url地址中指定参数值
	 *
	 * @param url  连接地址
	 * @param name 参数名
	 * @return 参数
	 */
	private String getUrlParam(String url, String name)
	{
		// For "x/?position=3&a=b" and name "position", the search finds "position=", ends at the
		// next '&' (or at the string end if there is none), and decodes "3"; a missing name or a
		// decode error returns "".
		name += "=";
		if(url.contains(name))
		{
			try
			{
				int indexStart = url.indexOf(name);
				int indexEnd = url.indexOf('&', indexStart);
				String param = url.substring(indexStart + name.length(), indexEnd < 0 ? url.length() : indexEnd);

				param = URLDecoder.decode(param, "utf-8");
				Log.d("IntegralPage", "getParam: the param -> " + param);
				return param;
			}
			catch(UnsupportedEncodingException | IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			return "";
		}
		else
		{
			return "";
		}
	}

	/**
	 * 获取参数map集合
	 *
	 * @param url 网址
	 * @return 参数map集合
	 */
	private LinkedHashMap<String, String> parseUrlParams(String url)
	{
		//获取参数字符串
		String paramStr = url.substring(url.indexOf('?') + 1, url.length());
		// Requires a '=' after at least one character; otherwise null is returned and no map is
		// built.
		if(paramStr != null && !paramStr.equals("") && paramStr.indexOf("=") > 0)
		{
			//参数map
			LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
			//读取的键值对
			String key = null;
			String value = null;
			for(int i = 0; i < paramStr.length(); i++)
			{
				//当前字符
				char curChar = paramStr.charAt(i);

				switch(curChar)
				{
					case '=': //等号，表示下一个字段是该等号的值，建立空string
						value = "";
						break;
					case '&': //&，一个键值对读取完毕，放入map
						if(key != null && value != null && !key.equals(""))
						{
							try
							{
								value = URLDecoder.decode(value, "utf-8");
								// A pair whose value fails to decode is skipped here, while the
								// final pair below is stored undecoded on the same failure.
								paramsMap.put(key, value);
							}
							catch(UnsupportedEncodingException | IllegalArgumentException e)
							{
								e.printStackTrace();
							}
						}
						key = null;
						value = null;
						break;
					default: //其他字符
						//根据当前状态将字符拼接
						if(value != null) //当前字符为key的value
						{
							//拼接value
							value += curChar + "";
						}
						else if(key != null) //当前字符为key
						{
							//拼接key
							key += curChar + "";
						}
						else //当前字符为key
						{
							key = curChar + "";
						}
						break;
				}
			}

			//字符串全部读完，剩余的键值放入map
			if(key != null && value != null && !key.equals(""))
			{
				try
				{
					value = URLDecoder.decode(value, "utf-8");
				}
				catch(UnsupportedEncodingException | IllegalArgumentException e)
				{
					e.printStackTrace();
				}
				paramsMap.put(key, value);
			}

			return paramsMap;
		}
		else
		{
			return null;
		}
	}

	private String getFeedbackUrl()
	{

		//非手机型号
		String memory = Runtime.getRuntime().maxMemory() / 1024 / 1024 + "MB";

		Bundle params = new Bundle();
		params.putString("appname", "vendor_jane_android");
		params.putString("client_ver", Utils.getClientVersion(context).trim());
		params.putString("os_ver", android.os.Build.VERSION.RELEASE);
		params.putString("memory", memory);

		String phone_type = android.os.Build.MODEL;
		new PhoneTools();
		// When device info is available, the model and that info are joined and URL-encoded;
		// otherwise phone_type stays the raw model name.
		String phone = PhoneTools.formatDeviceInfo(PhoneTools.collectDeviceInfo());
		if(!TextUtils.isEmpty(phone))
		{
			try
			{
				phone_type = URLEncoder.encode(android.os.Build.MODEL + ", " + phone, "UTF-8");
			}
			catch(UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		//反馈地址
		String url = "http://m.vendor.example/app/feedback/index.php?";
		// The four Bundle values are joined as-is without encoding, in the Bundle's key order.
		url += bundleToQuery(params);

		StringBuffer buffer = new StringBuffer(url);
		params.putString("phone_type", phone_type);
		buffer.append("&");
		// phone_type is appended separately, so it always comes last in the query.
		buffer.append("phone_type" + "=" + params.getString("phone_type"));
		return buffer.toString();
	}

	/**
	 * Joins entries as key=value separated by '&' with no encoding; a null Bundle gives "".
	 */
	private String bundleToQuery(Bundle data)
	{
		String s = "";
		if(data == null)
		{
			return s;
		}
		boolean first = true;
		StringBuilder str = new StringBuilder();
		for(String key : data.keySet())
		{
			if(first)
			{
				first = false;
			}
			else
			{
				str.append("&");
			}
			str.append(key + "=" + data.getString(key));
		}
		return str.toString();
	}

	/**
	 * 在外部浏览器显示url网页
	 *
	 * @param url 网页地址
	 */
	private void openInSystemBrowser(String url)
	{
		//判断手机上是否安装浏览器
		if(Utils.hasBrowser(getContext()))
		{
			Uri openUri = Uri.parse(url);

			Intent intent = new Intent(Intent.ACTION_VIEW, openUri);
			// Needed because the intent may be started from a non-Activity context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		else
		{
			Toast.makeText(getContext(), "手机还没有安装浏览器", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 打开应用内置浏览器，显示网页
	 *
	 * @param url 网址
	 */
	private void openInsideBrowser(String url)
	{
		openBrowserPage(url, false);
	}

	/**
	 * 跳转到应用内置浏览器页面
	 *
	 * @param url            需要打开的网址
	 * @param hideCloseBtn 是否对关闭按钮隐藏
	 */
	private void openBrowserPage(String url, boolean hideCloseBtn)
	{
		BrowserPage browserPage = new BrowserPage(context);
		if(hideCloseBtn)
		{
			browserPage.hideCloseBtn();
		}

		// A screenshot of the current screen becomes the overlay page's background.
		Bitmap backgroundBitmap = ScreenCutUtils.takeScreenShot((Activity)context);
		browserPage.setPageData(backgroundBitmap, url);
		MainActivity.instance.showOverlayPage(browserPage);
	}

	/**
	 * 返回事件
	 *
	 * @return 返回事件是否被处理
	 */
	@Override
	public boolean handleBack()
	{
		// Web history is popped first; only when there is none, or no WebView, does the page exit
		// through startExit.
		if(networkAvailable && webView != null && webView.canGoBack())
		{
			webView.goBack();
			return true;
		}
		else
		{
			return startExit();
		}
	}

	/**
	 * 本页面在返回到栈顶上时，需要的进行的操作方法
	 */
	@Override
	public void onRestore()
	{
		boolean netAvailable = NetState.isNetworkConnected(context);
		//判断当前网络状态
		if(netAvailable)
		{
			networkAvailable = true;
			//无网络时创建的页面没有WebView
			if(webView != null)
			{
				// Reloads the stored URL each time the page returns to the top, which resets the
				// WebView to pageUrl.
				webView.loadUrl(pageUrl);
			}
		}
		else
		{
			networkAvailable = false;
		}
	}

	/**
	 * 关闭页面的时候释放内存
	 */
	@Override
	public void onClose()
	{
		//释放背景图
		if(recycleBackground && backgroundBitmap != null && !backgroundBitmap.isRecycled())
		{
			backgroundBitmap.recycle();
		}

		//添加第三方统计
		ThirdStatistics.onPageEnd(context, "积分首页");
	}

	/********************************************* 不需要使用的方法 **********************************************/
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

	/********************************************* 点击事件 **********************************/
	/**
	 * Description：当前页面的单击事件
	 */
	private NoDoubleClickListener clickListener = new NoDoubleClickListener()
	{
		@Override
		public void onNoDoubleClick(View v)
		{
			switch(v.getId())
			{
				case R.id.integral_page_ib_back: //返回按钮
					// Mirrors handleBack, except that exiting goes through the activity's back
					// handling instead of startExit.
					if(networkAvailable && webView != null && webView.canGoBack())
					{
						//显示webview的上一页
						webView.goBack();
					}
					else
					{
						MainActivity.instance.onBackPressed();
					}
					break;
				case R.id.integral_page_ib_info: //右上角的说明按钮
					//第三方统计
					TongJi.trackEvent("首页/个人信息/积分说明");
					//隐藏输入法软键盘
					InputMethodManager manager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
					manager.hideSoftInputFromWindow(v.getWindowToken(), 0);

					// 积分说明链接
					String integralIntroUrl = "http://www.studio.example/jianpin/wap/credit_description.php?version=" + Utils.getAppVersion(context);
					PLog.verbose("integralIntroUrl=%s", integralIntroUrl);
					//跳转到浏览器页面
					openBrowserPage(integralIntroUrl, true);
					break;
			}
		}
	};
}
