/*
 * Wraps the WeChat SDK for sharing images and web pages and for the login flow. Each share call
 * validates its input, the client's presence and its API level, in a fixed order. On the first
 * failed check it sets errorCode and returns false. Otherwise it builds a WXMediaMessage with a
 * JPEG thumbnail and sends it through IWXAPI. Login runs in order: sendAuthRequest, then
 * setAuthCode with the returned code, then fetchAccessToken for the token, openid, refresh token
 * and expiry, then fetchUserInfo for the unionid. The fetch methods wait for their NetCore2
 * responses.
 */
package cn.garmevio.blogcore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import cn.garmevio.imagecore.ImageUtils;
import cn.garmevio.utils.MakeBmp;
import cn.garmevio.tianutils.MakeBmpV2;
import cn.garmevio.tianutils.NetCore2;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

import org.json.JSONObject;
import org.json.JSONTokener;

public class WeiXinBlog
{
	//For Error Processing
	public int errorCode;
	
	//For Weixin
    private IWXAPI api;
    /**
     * Used for the install check, thumbnail decoding and creating the IWXAPI instance.
     */
    private Context context;
    
    protected static final String appId = BlogConfig.WEIXIN_APP_ID;
	protected static final String appSecret = BlogConfig.WEIXIN_APP_SECRET;
	
	//For Weixin Login
	private String authCode;
	/**
	 * This and the next three fields are filled by fetchAccessToken.
	 */
	private String accessToken;
	private String openId;
	private String refreshToken;
	/**
	 * Set by fetchUserInfo.
	 */
	private String unionId;
	/**
	 * Kept as the string read from the JSON reply.
	 */
	private String expiresIn;
	/**
	 * Sent as the state of each auth request. It is static and public, so one value is shared by
	 * all instances.
	 */
	public static String requestState = "pcamera";
	
	/**
	 * 执行分享微信操作之前，需要先判断微信客户端是否存在，以及其所支持的API版本。if(!checkWeixinAvailable()) return;
	 * @param context 当前context
	 */
	public WeiXinBlog(Context context)
	{
		this.context = context;
		// Creates the API object without registering it. Registration happens in initApi, in
		// checkWeixinAvailable, or right before each share.
		api = WXAPIFactory.createWXAPI(this.context, appId);
	}
	
	public void initApi()
	{
		// Replaces the API object and registers appId with the client.
		api = WXAPIFactory.createWXAPI(this.context, appId);
		api.registerApp(appId);
	}

	/**
	 * 检测微信客户端是否存在，以及是否支持API.
	 * @return 微信客户端存在且支持API的返回true并注册App, 否则为false并设置errorCode.
	 */
	public boolean checkWeixinAvailable()
	{
		boolean isAvailable = false;
		// Both the package-manager check and the SDK's own install check must pass. If either
		// fails, errorCode is set to 20496.
		if(Tools.isAppInstalled(context, "com.tencent.mm") && api.isWXAppInstalled())
		{
			if(api.isWXAppSupportAPI())
			{
				// Registration happens only after API support is confirmed.
				api.registerApp(appId);
				isAvailable = true;
			}
			else
			{
				errorCode = 20498;
			}
		}
		else
		{
			errorCode = 20496;
		}
		
		return isAvailable;
	}
	
	/**
	 * 查看微信客户端是否已安装.
	 * @return 客户端是否已安装
	 */
	public boolean isWeixinInstalled()
	{
		return api.isWXAppInstalled();
	}
	
	/**
	 * 向微信传递一个图像消息，点击后显示大图。
	 * @param imagePath 指分享本地图片路径
	 * @param thumbBitmap 必须是有效的图片，缩略图由imagePath生成
	 * @param isShareSession true分享至会话，false分享至朋友圈
	 * @return  是否调用成功
	 */
	public boolean shareImage(String imagePath, Bitmap thumbBitmap, boolean isShareSession)
	{
		boolean isSuccess = false;
		
		//读取本地图片为mediaObject对象
		if(imagePath == null || imagePath.length() <= 0)
		{
			// Checks stop at the first failure, so errorCode reflects only that failure. For
			// example, a missing file together with a recycled thumbnail gives 20500.
			errorCode = 20500;
		}
		else if(!(new File(imagePath)).exists())
		{
			errorCode = 20500;
		}
		else if(thumbBitmap == null || thumbBitmap.isRecycled())
		{
			// thumbBitmap is only checked for validity. The thumbnail actually sent is decoded
			// from imagePath.
			errorCode = 20499;
		}
		else if(!api.isWXAppInstalled())
		{
			errorCode = 20496;
		}
		else if(!api.isWXAppSupportAPI())
		{
			errorCode = 20498;
		}
		else if(!isShareSession && api.getWXAppSupportAPI() < 0x21020001)
		{
			//分享至朋友圈需要的最低API版本
			errorCode = 20498;
		}
		else
		{
			WXImageObject imageObject = new WXImageObject();
			// The full-size image is referenced by its path rather than loaded into the message.
			imageObject.setImagePath(imagePath);
			
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imageObject;
			
			//将压缩后的图片转换为标准jpg数组形式
			Bitmap b = MakeBmpV2.decodeFile(context, imagePath, 0, -1, 250, 250, Bitmap.Config.ARGB_8888);
			b = MakeBmp.createBitmap(b, 250, 250, -1, 0, Bitmap.Config.ARGB_8888);
			byte[] compressedNailData = ImageUtils.JpgEncode(b, 90);
			
			msg.thumbData = compressedNailData;
			
			// 构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.scene = isShareSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;//Session是会话，Timeline是朋友圈
			// The transaction is "img" plus the current millis, so shares made in different
			// milliseconds get distinct ids.
			req.transaction = Tools.appendTimestamp("img");
			req.message = msg;
			
			// 调用api接口发送数据到微信
            api.registerApp(appId);
            api.sendReq(req);
            // true only means sendReq was called. The outcome of the share is not known here.
            isSuccess = true;
            System.gc();
		}
		
		return isSuccess;
	}
	
	/**
	 * 向微信传递一个网页类的消息
	 * @param webpageUrl 指需要分享的网页地址
	 * @param title 指分享的标题
	 * @param description 指分享的内容，可以为null
	 * @param thumbBitmap 指缩略图，小于等于150X150
	 * @param isShareSession true分享至会话，false分享至朋友圈
	 * @return 是否调用分享方法成功
	 */
	
	public boolean shareWebpage(String webpageUrl, String title, String description, Bitmap thumbBitmap, boolean isShareSession)
	{
		boolean isSuccess = false;
		
		// The thumbnail must exist, be unrecycled and be at most 150 on each side. createThumbnail
		// produces such a bitmap.
		if(thumbBitmap == null || thumbBitmap.isRecycled())
		{
			errorCode = 20499;
		}
		else if(thumbBitmap.getWidth() > 150 || thumbBitmap.getHeight() > 150)
		{
			errorCode = 20499;
		}
		else if(!api.isWXAppInstalled())
		{
			errorCode = 20496;
		}
		else if(webpageUrl == null || webpageUrl.length() <= 0)
		{
			// Unlike shareImage, this check comes after the install check, so a missing client is
			// reported before an empty URL.
			errorCode = 20501;
		}
		else if(!api.isWXAppSupportAPI())
		{
			errorCode = 20498;
		}
		else if(!isShareSession && api.getWXAppSupportAPI() < 0x21020001)
		{
			//分享至朋友圈需要的最低API版本
			errorCode = 20498;
		}
		else
		{
			WXWebpageObject webPageObject = new WXWebpageObject();
			webPageObject.webpageUrl = webpageUrl;
			WXMediaMessage msg = new WXMediaMessage(webPageObject);
			msg.mediaObject = webPageObject;
			// A null title or description becomes an empty string.
			if(title == null)
			{
				msg.title = "";
			}
			else
			{
				msg.title = title;
			}
			
			if(description == null)
			{
				msg.description = "";
			}
			else
			{
				msg.description = description;
			}
			
			//将压缩后的图片转换为标准jpg数组形式，超过32K时逐步降低质量
			boolean isScalable = true;
			// Tries quality 100 first. If that exceeds 32 KB, it retries from 90 downward in steps
			// of 5 until the result is under 32 KB or encoding returns null. For example, 40 KB at
			// 100, 35 KB at 90 and 30 KB at 85 stops at quality 85.
			byte[] compressedNailData = ImageUtils.JpgEncode(thumbBitmap, 100);
			if(compressedNailData == null || compressedNailData.length > 32 * 1024)
			{
				if(compressedNailData == null)
				{
					// A null first encoding fails at once, without retrying.
					errorCode = 20499;
					return isSuccess;//如果图片无效，直接跳出
				}
				int quality = 90;
				isScalable = false;
				do 
				{
					compressedNailData = ImageUtils.JpgEncode(thumbBitmap, quality);
					if(compressedNailData == null)
					{
						// A null result leaves isScalable false, so the share fails with 20499.
						break;
					}
					if(compressedNailData.length < 32 * 1024)
					{
						isScalable = true;
						break;
					}
					quality -= 5;
				} while (true);
				
				if(!isScalable)
				{
					errorCode = 20499;
					return isSuccess;
				}
			}

			msg.thumbData = compressedNailData;
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The transaction is "webpage" plus the current millis.
			req.transaction = Tools.appendTimestamp("webpage");
			req.message = msg;
			req.scene = isShareSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;//Session是聊天界面，Timeline是朋友圈
			
			api.registerApp(appId);
			api.sendReq(req);
			isSuccess = true;
		}
		
		return isSuccess;
	}
	
	/**
	 * 生成缩略图，长边超过150时按比例缩小到150
	 * @param b 源图片
	 * @return 缩略图，源图片无效时返回null
	 */
	public Bitmap createThumbnail(Bitmap b)
	{
		Bitmap nailBitmap = null;
		if(b != null && !b.isRecycled())
		{
			int height = b.getHeight();
			int width = b.getWidth();
			
			int maxSide;
			if(width >= height)
			{
				maxSide = width;
			}
			else
			{
				maxSide = height;
			}
			
			//处理并获取结果
			if(maxSide > 150)
			{
				float rate = 150.0f / maxSide;
				Matrix m = new Matrix();
				m.setScale(rate, rate);
				// The final true enables bitmap filtering while scaling.
				nailBitmap = Bitmap.createBitmap(b, 0, 0, width, height, m, true);
			}
			else
			{
				// Small images are copied into a new mutable ARGB_8888 bitmap rather than returned
				// as they are.
				nailBitmap = b.copy(Bitmap.Config.ARGB_8888, true);
			}
		}
		
		return nailBitmap;
	}
	
	/**
	 * 请求微信授权Auth Code
	 */
	public void sendAuthRequest()
	{
		SendAuth.Req req = new SendAuth.Req();
		// Requests the snsapi_userinfo scope, with requestState sent as the state.
		req.scope = "snsapi_userinfo";
		req.state = requestState;
		api.sendReq(req);
	}
	
	/**
	 * App拿到Auth Code后，设置Auth Code
	 */
	public void setAuthCode(String authCode)
	{
		this.authCode = authCode;
	}
	
	/**
	 * Auth Code获得后，即可请求微信服务器，获得Access Token
	 */
	public boolean fetchAccessToken()
	{
		boolean isSuccess = false;
		// Uses a fresh NetCore2 for each call. authCode must be set first, because it is
		// URL-encoded into the query.
		NetCore2 net = new NetCore2();
		String result = Tools.getMessageText(net.httpGet("https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + BaseBlog.urlEncode(appId) + "&secret=" + BaseBlog.urlEncode(appSecret) + "&code=" + BaseBlog.urlEncode(authCode) + "&grant_type=authorization_code"));
		if(result != null && !result.equals(""))
		{
			try
			{
				JSONObject json = (JSONObject)new JSONTokener(result).nextValue();
				// An error reply containing errcode returns false and leaves the earlier token
				// fields untouched.
				if(json.has("errcode"))
				{
					return isSuccess;
				}
				// getString throws on a missing key. Fields assigned before the failure keep their
				// new values, and the method returns false.
				accessToken = json.getString("access_token");
				openId = json.getString("openid");
				refreshToken = json.getString("refresh_token");
				expiresIn = json.getString("expires_in");
				isSuccess = true;
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
		
		return isSuccess;
	}
	
	/**
	 * Access Token获得后，获取用户信息中的unionid
	 */
	public boolean fetchUserInfo()
	{
		boolean isSuccess = false;
		
		// Needs accessToken and openId from a successful fetchAccessToken.
		String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + BaseBlog.urlEncode(accessToken) + "&openid=" + BaseBlog.urlEncode(openId);
		NetCore2 net = new NetCore2();
		String result = Tools.getMessageText(net.httpGet(url));
		
		if(result != null && !result.equals(""))
		{
			try
			{
				JSONObject json = (JSONObject)new JSONTokener(result).nextValue();
				if(json.has("errcode"))
				{
					return isSuccess;
				}
				// Only unionid is kept from the profile. A reply without it throws, and the method
				// returns false.
				unionId = json.getString("unionid");
				isSuccess = true;
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
		
		return isSuccess;
	}

	
	public String getAccessToken()
	{
		return accessToken;
	}
	
	public String getOpenId()
	{
		return openId;
	}
	
	public String getRefreshToken()
	{
		return refreshToken;
	}
	
	public String getUnionId()
	{
		return unionId;
	}
	
	public String getExpiresIn()
	{
		return expiresIn;
	}
}
