package cn.garmevio.myShare;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.blogcore.BlogConfig;
import cn.garmevio.blogcore.QzoneBlog2;
import cn.garmevio.blogcore.SinaBlog;
import cn.garmevio.blogcore.Tools;
import cn.garmevio.blogcore.WeiXinBlog;
import cn.garmevio.config.Configure;
import cn.garmevio.login2.LoginBiz;
import cn.garmevio.utils.DownloadUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.ToastUtils;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * The share dispatcher. Callers set the channel (1005 Sina Weibo, 10000 WeChat friend, 10001
 * WeChat Moments, 10004 QZone, 10005 QQ, 1009 Instagram, 1007 the user's POCO world), the picture,
 * texts and link, then call share(), which uses them up: a page that keeps its manager sets them
 * again for its next share.
 * The outcome reaches the static shareCallback: from the WeChat entry activity, from the Sina and
 * QZone results the pages forward to getSinaBlog()/getQzoneBlog(), or at once when the share can't
 * start.
 */
public class ShareManager2
{
	/**
	 * The callback of the share in progress; the WeChat entry activity reports to it too.
	 */
	public static ShareCallback shareCallback;

	/**
	 * The last WeChat sign-in code, stored by the WeChat entry activity.
	 */
	public static String lastShareUrl;

	public interface ShareCallback
	{
		void onSuccess();

		void onFailure();
	}

	private Context context;
	private int shareType = -1;
	private String shareText;
	private String shareTitle;
	private String shareImage;
	private String shareLink;
	private boolean showStartToast;

	private SinaBlog sinaBlog;
	private WeiXinBlog weiXinBlog;
	private QzoneBlog2 qzoneBlog;

	public ShareManager2(Context context)
	{
		this.context = context;
	}

	/**
	 * Takes the platform keys that ShareConfig read from the resources.
	 */
	public static void initBlogConfig()
	{
		BlogConfig.refresh();
	}

	public ShareManager2 setShareType(int shareType)
	{
		this.shareType = shareType;
		return this;
	}

	public ShareManager2 setShareText(String shareText)
	{
		this.shareText = shareText;
		return this;
	}

	public ShareManager2 setShareTitle(String shareTitle)
	{
		this.shareTitle = shareTitle;
		return this;
	}

	public ShareManager2 setShareImage(String shareImage)
	{
		this.shareImage = shareImage;
		return this;
	}

	public ShareManager2 setShareLink(String shareLink)
	{
		this.shareLink = shareLink;
		return this;
	}

	public ShareManager2 setShareCallback(ShareCallback callback)
	{
		shareCallback = callback;
		return this;
	}

	public ShareManager2 setShowStartToast(boolean showStartToast)
	{
		this.showStartToast = showStartToast;
		return this;
	}

	public SinaBlog getSinaBlog()
	{
		return sinaBlog;
	}

	public WeiXinBlog getWeiXinBlog()
	{
		return weiXinBlog;
	}

	public QzoneBlog2 getQzoneBlog()
	{
		return qzoneBlog;
	}

	private static String packageOf(int type)
	{
		switch(type)
		{
			case 1005:
				return "com.sina.weibo";
			case 10000:
			case 10001:
				return "com.tencent.mm";
			case 10004:
			case 10005:
				return "com.tencent.mobileqq";
			case 1009:
				return "com.instagram.android";
			default:
				return null;
		}
	}

	private static String nameOf(int type)
	{
		switch(type)
		{
			case 1005:
				return "微博";
			case 10000:
			case 10001:
				return "微信";
			case 10004:
			case 10005:
				return "QQ";
			default:
				return "Instagram";
		}
	}

	/**
	 * Whether the client of the channel is installed; when not, says so in a toast.
	 */
	public boolean checkPlatformInstalled(int type)
	{
		String pkg = packageOf(type);
		if(pkg == null || Tools.isAppInstalled(context, pkg))
		{
			return true;
		}
		ToastUtils.showToast(context, "您未安装" + nameOf(type) + "客户端");
		return false;
	}

	public ShareManager2 share()
	{
		if(showStartToast)
		{
			ToastUtils.showShort(context, "正在启动分享...");
		}
		boolean started;
		if(shareType == 1007)
		{
			started = shareToPoco();
		}
		else if(packageOf(shareType) == null || !checkPlatformInstalled(shareType))
		{
			started = false;
		}
		else if(shareType == 1005)
		{
			started = shareToSina();
		}
		else if(shareType == 10000 || shareType == 10001)
		{
			started = shareToWeiXin(shareType == 10000);
		}
		else if(shareType == 10004 || shareType == 10005)
		{
			started = shareToQzone();
		}
		else
		{
			started = shareToInstagram();
		}
		if(!started)
		{
			reportResult(false);
		}
		shareText = shareTitle = shareImage = shareLink = null;
		return this;
	}

	private static void reportResult(final boolean success)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if(shareCallback != null)
				{
					if(success)
					{
						shareCallback.onSuccess();
					}
					else
					{
						shareCallback.onFailure();
					}
				}
			}
		});
	}

	private boolean shareToSina()
	{
		sinaBlog = new SinaBlog(context);
		sinaBlog.setSendCallback(new SinaBlog.SendSinaResponse()
		{
			@Override
			public void onSendResult(boolean send_success, int response)
			{
				reportResult(send_success);
			}
		});
		if(TextUtils.isEmpty(shareTitle) && TextUtils.isEmpty(shareText) && TextUtils.isEmpty(shareLink))
		{
			return sinaBlog.shareImage(shareImage);
		}
		String message = (shareText == null ? "" : shareText) + (shareLink == null ? "" : shareLink);
		return sinaBlog.shareText(shareTitle, message, shareImage);
	}

	private boolean shareToWeiXin(boolean isSession)
	{
		weiXinBlog = new WeiXinBlog(context);
		Bitmap picture = null;
		if(shareImage != null && new File(shareImage).exists())
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(shareImage, options);
			options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 600);
			options.inJustDecodeBounds = false;
			picture = BitmapFactory.decodeFile(shareImage, options);
		}
		if(TextUtils.isEmpty(shareLink))
		{
			return weiXinBlog.shareImage(shareImage, picture, isSession);
		}
		return weiXinBlog.shareWebpage(shareLink, shareTitle, shareText, weiXinBlog.createThumbnail(picture), isSession);
	}

	private boolean shareToQzone()
	{
		qzoneBlog = new QzoneBlog2(context);
		return qzoneBlog.share(shareTitle, shareText, shareImage, shareLink, new QzoneBlog2.ShareQzoneCallback()
		{
			@Override
			public void onShareResult(boolean success)
			{
				reportResult(success);
			}
		});
	}

	/**
	 * Publishes the picture and text to the user's POCO world (1007): uploads the picture, then
	 * posts its address with the text. Network calls: run it off the main thread.
	 */
	private boolean shareToPoco()
	{
		String userId = Configure.getPocoUid2();
		String accessToken = Configure.getPocoAccessToken();
		if(TextUtils.isEmpty(userId) || shareImage == null || !new File(shareImage).exists())
		{
			return false;
		}
		String imageUrl = LoginBiz.uploadAvatarThumbDefault(context, userId, accessToken, shareImage);
		if(TextUtils.isEmpty(imageUrl))
		{
			return false;
		}
		APIConfig config = APIConfig.getInstance();
		BaseResponseInfo info = LoginBiz.shareToPoco(config.getPublishWorldArticleUrl(), config.getVersion(), config.getAppKey(), userId, accessToken, Configure.getPocoId(), imageUrl, shareText);
		if(info == null || info.mCode != 0)
		{
			return false;
		}
		reportResult(true);
		return true;
	}

	private boolean shareToInstagram()
	{
		if(shareImage == null || !new File(shareImage).exists() || !(context instanceof Activity))
		{
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage("com.instagram.android");
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(shareImage)));
		if(!TextUtils.isEmpty(shareText))
		{
			intent.putExtra(Intent.EXTRA_TEXT, shareText);
		}
		try
		{
			context.startActivity(intent);
		}
		catch(ActivityNotFoundException e)
		{
			return false;
		}
		reportResult(true);
		return true;
	}

	/**
	 * Shares as a web page asks with jane://action_share/?shareplatform=weixin|sina|qqzone
	 * &weixinuser=0 (Moments) or 1 (friend)&sharetxt=..&shareimg=<picture url>&sharelink=..;
	 * the picture is downloaded first.
	 */
	public void handleShareUrl(String url)
	{
		final HashMap<String, String> params = new HashMap<String, String>();
		int q = url.indexOf('?');
		for(String pair : url.substring(q + 1).split("&"))
		{
			int i = pair.indexOf('=');
			if(i > 0)
			{
				String value = pair.substring(i + 1);
				try
				{
					value = URLDecoder.decode(value, "UTF-8");
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				params.put(pair.substring(0, i), value);
			}
		}
		String platform = params.get("shareplatform");
		int type = -1;
		if("weixin".equals(platform))
		{
			type = "0".equals(params.get("weixinuser")) ? 10001 : 10000;
		}
		else if("sina".equals(platform))
		{
			type = 1005;
		}
		else if("qqzone".equals(platform))
		{
			type = 10004;
		}
		if(type == -1 || !checkPlatformInstalled(type))
		{
			return;
		}
		final String text = params.get("sharetxt");
		final String imageUrl = params.get("shareimg");
		setShareType(type).setShareLink(params.get("sharelink"));
		if(type == 1005)
		{
			setShareTitle("#简拼# - ").setShareText(text);
		}
		else if(type == 10004)
		{
			setShareTitle("来自简拼的分享").setShareText(text);
		}
		else
		{
			setShareTitle(text);
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final String imageFile = FileUtils.getSdcardPath() + "PocoJane/appdata/tempImg/share.img";
				new File(imageFile).getParentFile().mkdirs();
				boolean loaded = !TextUtils.isEmpty(imageUrl) && DownloadUtils.downloadToFilePath(imageUrl, imageFile);
				final String image = loaded ? imageFile : null;
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						setShareImage(image).share();
					}
				});
			}
		}).start();
	}
}
