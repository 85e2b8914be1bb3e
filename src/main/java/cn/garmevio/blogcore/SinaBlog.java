/*
 * Binds a Sina Weibo account and shares posts through the Weibo SDK, using the token, network and
 * error state it inherits from BaseBlog. There are two ways to bind. bind runs client SSO and then
 * looks up the uid and profile over HTTP on a worker thread. onActivityResult reads a code or
 * token from an Intent, swaps a code for a token, and then fetches the profile the same way. Both
 * report through bindCallback via a Handler made on the calling thread, and succeed only when
 * token, expiry, uid, nickname and screen name are all non-empty. shareImage and shareText shrink
 * the image under a size cap and hand it to the installed client, whose reply reaches sendCallback
 * through onActivityResult.
 */
package cn.garmevio.blogcore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import cn.garmevio.imagecore.ImageUtils;
import cn.garmevio.utils.MakeBmp;
import cn.garmevio.tianutils.NetState;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 新浪微博管理类
 */
public class SinaBlog extends BaseBlog
{
	/**
	 * Set by setUid, by loadUserInfo from the get_uid reply, or from an auth bundle; fetchUserInfo
	 * sends it as the uid parameter.
	 */
	protected String uid;
	/**
	 * When parseAuthBundle finds a non-empty code, onActivityResult exchanges it for a token
	 * instead of using any token in the bundle.
	 */
	protected String authCode; // code, 授权代码
	protected String nickName;
	/**
	 * Filled from the profile's screen_name, which fetchUserInfo carries in UserInfo.accessToken.
	 */
	protected String screenName;
	/**
	 * Expiry string kept next to the token; both bind paths require it non-empty before reporting
	 * success.
	 */
	protected String expiresIn;

	protected static final String appKey = BlogConfig.SINA_APP_KEY;
	protected static final String appSecret = BlogConfig.SINA_APP_SECRET;
	protected static final String redirectUri = BlogConfig.SINA_REDIRECT_URI;

	/**
	 * Created by bind; onActivityResult forwards results it does not handle itself to it so the
	 * SDK can finish SSO.
	 */
	private SsoHandler ssoHandler;

	/**
	 * Created on the first share and reused afterwards.
	 */
	private IWeiboShareAPI weiboApi = null;

	public SinaBlog(Context context)
	{
		super(context);
		// The value 1 is also the _BLOG_TYPE_ extra that onActivityResult requires before treating
		// a result as this class's auth reply.
		blogType = 1;
	}

	public void setUid(String value)
	{
		uid = value;
	}

	public String getUid()
	{
		return uid;
	}

	public void setCode(String value)
	{
		authCode = value;
	}

	// 判断新浪微博是否安装
	public boolean isWeiboInstalled()
	{
		boolean installed = false;

		if(context != null)
		{
			try
			{
				// getPackageInfo throws NameNotFoundException when the package is absent, which is
				// caught and leaves false; an installed client with versionCode below 498 also
				// counts as not installed.
				PackageInfo pkgInfo = context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
				if(pkgInfo.versionCode >= 498)
				{
					installed = true;
				}
			}
			catch(PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}

		}

		return installed;
	}

	public void bind(BindSinaCallback callback)
	{
		// Stored before any check so every failure path below can report through it.
		bindCallback = callback;

		// When offline or with no app key, the else branch sets errorCode 16386 and reports
		// failure without starting SSO.
		if(NetState.isNetworkConnected(context) && (appKey != null && appKey.length() > 0))
		{
			if(!isWeiboInstalled()) // 没安装微博客户端
			{
				errorCode = 20496;

				if(bindCallback != null)
				{
					bindCallback.onBindFailed();
				}
			}
			else
			{
				AuthInfo authInfo = new AuthInfo(context, appKey, redirectUri, null);
				// SSO needs an Activity, so the context cast throws ClassCastException for any
				// other Context.
				ssoHandler = new SsoHandler((Activity)context, authInfo);
				ssoHandler.authorizeClientSso(new WeiboAuthListener()
				{
					@Override
					public void onCancel()
					{
						errorCode = 20497;

						// 回调绑定失败
						if(bindCallback != null)
						{
							bindCallback.onBindFailed();
						}
					}

					@Override
					public void onComplete(final Bundle values)
					{
						// A null bundle, or a missing bindCallback, returns without any callback.
						if(values != null)
						{
							if(bindCallback == null)
							{
								return;
							}

							if(showProgress)
							{
								// 显示进度条
								if(progressDialog != null)
								{
									// A dialog left from an earlier bind is dismissed first so
									// only one is on screen.
									progressDialog.dismiss();
									progressDialog = null;
								}
								progressDialog = new ProgressDialog(context);
								progressDialog.setCancelable(false);
								progressDialog.setMessage("绑定中...");
								progressDialog.show();
							}

							accessToken = values.getString("access_token"); // Token
							expiresIn = values.getString("expires_in"); // 有效时间

							// The Handler binds to this thread's looper, so the result check runs
							// back here while the two network calls run on the worker thread.
							final Handler handler = new Handler();
							new Thread()
							{
								@Override
								public void run()
								{
									// Blocks on the uid and profile requests and fills uid,
									// nickName and screenName as side effects, which the posted
									// check then reads.
									storeToken(accessToken, expiresIn);

									handler.post(new Runnable()
									{
										@Override
										public void run()
										{
											if(showProgress)
											{
												// 取消进度条显示
												if(progressDialog != null)
												{
													progressDialog.dismiss();
													progressDialog = null;
												}
											}

											// 回调结果
											if(accessToken != null && accessToken.length() > 0 && expiresIn != null && expiresIn.length() > 0 && uid != null && uid.length() > 0 && nickName != null && nickName.length() > 0 && screenName != null && screenName.length() > 0 && bindCallback != null)
											{
												bindCallback.onBindSucceeded(accessToken, expiresIn, uid, nickName, screenName);
											}
											else
											{
												// Reached when any of the five values is null or
												// empty, or no callback is set; e.g. a valid token
												// whose profile lookup failed leaves nickName null
												// and lands here.
												errorCode = 16386;

												// 回调服务器访问失败
												if(bindCallback != null)
												{
													bindCallback.onBindFailed();
												}
											}
										}
									});
								}
							}.start();
						}
					}

					@Override
					public void onWeiboException(WeiboException e)
					{
						errorCode = 16386;

						// 回调服务器访问失败
						if(bindCallback != null)
						{
							bindCallback.onBindFailed();
						}

					}
				});
			}
		}
		else
		{
			errorCode = 16386;

			// 回调服务器访问失败
			if(bindCallback != null)
			{
				bindCallback.onBindFailed();
			}
		}
	}

	public void storeToken(String token, String expires)
	{
		// A null token or expiry skips the lookup; JSON errors are only printed.
		if(token != null && expires != null)
		{
			try
			{
				loadUserInfo(token, expires);
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	// 获取token成功后，保存用户uid,并获取用户信息
	public void loadUserInfo(String token, String expires) throws JSONException
	{
		// 先获取uid
		String auth = fetchUid(token);
		// A reply without a uid, or one that fails to parse, keeps whatever uid was set earlier.
		if(auth != null && !TextUtils.isEmpty(auth))
		{
			// 解析出uid
			try
			{
				JSONObject temp = new JSONObject(auth);
				if(!temp.isNull("uid"))
				{
					uid = temp.getString("uid");
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		// 再获取用户信息
		if(uid != null && uid.trim().length() > 0)
		{
			// 获取用户信息
			UserInfo user = fetchUserInfo();
			// The profile request sends the uid field and the current access token, so the uid
			// must be resolved first; the screen name comes back in UserInfo.accessToken.
			if(user != null)
			{
				nickName = user.userName; // 用户昵称
				screenName = user.accessToken; // 用户名
			}
		}
	}

	public String fetchUid(String token)
	{
		String v = "https://api.weibo.com/2/account/get_uid.json?access_token=" + urlEncode(token);
		byte[] buf = netCore.get(v);

		return Tools.getMessageText(buf);
	}

	public boolean parseAuthBundle(Bundle bundle)
	{
		if(bundle != null)
		{
			// A non-empty code wins, and the token fields of the same bundle are then left unread.
			setCode(bundle.getString("code"));

			if(authCode != null && authCode.length() > 0)
			{
				return true;
			}
			else
			{
				// 如果不是code, 则保存
				setAccessToken(bundle.getString("access_token"));

				setTokenExpiresIn(bundle.getString("expires_in"));

				// 解析uid
				setUid(bundle.getString("uid"));

				// Only a non-empty token counts; otherwise the field is cleared to null and false
				// is returned.
				if(accessToken != null && !accessToken.equals(""))
				{
					expiresIn = bundle.getString("expires_in");
					return true;
				}
				else
				{
					accessToken = null;
				}
			}
		}

		return false;
	}

	public static Bundle parseBundleFromUrl(final String authUrl)
	{
		// E.g. redirectUri + "#access_token=t&expires_in=60" parses the part after '#', while
		// redirectUri + "?code=c" has no '#' and parses the part after '?'; other URLs, or ones
		// with neither separator, give null.
		if(authUrl != null && authUrl.startsWith(redirectUri))
		{
			// 如果bundle是token, 只要access_token和expires_in就可以了
			String[] temp = authUrl.split("#");
			if(temp.length >= 2)
			{
				// token
				return (BaseBlog.parseUrlParams(temp[1]));
			}
			else
			{
				// code
				temp = authUrl.split("\\?");

				if(temp.length >= 2)
				{
					return (BaseBlog.parseUrlParams(temp[1]));
				}
			}
		}

		return null;
	}

	public UserInfo fetchUserInfo()
	{
		// Every parameter is URL-encoded; the token comes from getAccessToken and the uid from the
		// uid field.
		String v = "https://api.weibo.com/2/users/show.json?source=" + urlEncode(appKey) + "&access_token=" + urlEncode(getAccessToken()) + "&uid=" + urlEncode(getUid());
		byte[] buf = netCore.get(v);

		String content = Tools.getMessageText(buf);

		if(content != null && !content.equals(""))
		{
			try
			{
				JSONObject temp = (JSONObject)(new JSONTokener(content).nextValue());
				// An error_code reply sets the mapped errorCode and returns null without reaching
				// the 16386 default below.
				if(temp.has("error_code"))
				{
					errorCode = mapErrorCode(temp.getInt("error_code"));
					return null;
				}
				else
				{
					UserInfo userInfo = new UserInfo();
					userInfo.accountId = temp.getString("id"); // 用户ID
					// screen_name is stored in the accessToken slot and name in userName; callers
					// read them back from those slots.
					userInfo.accessToken = temp.getString("screen_name"); // 用户名
					userInfo.userName = temp.getString("name"); // 用户昵称
					userInfo.avatarUrl = temp.getString("profile_image_url"); // 用户头像url
					userInfo.blogType = blogType;
					return (userInfo);
				}
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}
		}

		// Reached on an empty reply or any parse failure, including a missing field, because
		// getString throws.
		errorCode = 16386;
		return null;
	}

	protected int mapErrorCode(int code)
	{
		// Unlisted server codes map to 16386; e.g. 20013 gives 20484, and 20032 gives 12289, the
		// same value exchangeCode sets on success.
		int errCode = 16386;

		switch(code)
		{
		case 20005:
			errCode = 20481;
			break;
		case 20006:
			errCode = 20482;
			break;
		case 20008:
			errCode = 20483;
			break;
		case 20012:
		case 20013:
			errCode = 20484;
			break;
		case 20015:
		case 20021:
			errCode = 20485;
			break;
		case 20016:
			errCode = 20487;
			break;
		case 20019:
			errCode = 20489;
			break;
		case 20020:
			errCode = 20486;
			break;
		case 20032: // 不算错误
			errCode = 12289;
			break;
		case 21314:
		case 21315:
		case 21316:
		case 21317:
		case 21332:
			errCode = 20488;
			break;
		}

		return errCode;
	}

	// 交换Code和AccessToken
	public boolean exchangeCode(String code)
	{
		boolean result = false;

		// A null or empty code returns false without touching errorCode.
		if(code != null && code.length() > 0)
		{
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("client_id", urlEncode(appKey));
			map.put("client_secret", urlEncode(appSecret));
			map.put("grant_type", urlEncode("authorization_code"));
			map.put("code", urlEncode(code));
			map.put("redirect_uri", urlEncode(redirectUri));
			// Form POST to the OAuth2 token endpoint; the app secret travels in the body together
			// with the code.
			byte[] buf = netCore.post("https://api.weibo.com/oauth2/access_token", map, null);

			String content = Tools.getMessageText(buf);

			if(content != null && content.length() > 0)
			{
				try
				{
					JSONObject json = (JSONObject)(new JSONTokener(content).nextValue());

					if(json.has("error_code"))
					{
						// 解析错误代码
						errorCode = mapErrorCode(json.getInt("error_code"));

						return false;
					}
					else
					{
						// Set before the getString calls; if one of them throws, the catch resets
						// errorCode to 16386 and false is returned.
						errorCode = 12289;

						// 保存access_token
						setAccessToken(json.getString("access_token"));
						// 保存有效时间
						setTokenExpiresIn(json.getString("expires_in"));

						// 解析uid
						setUid(json.getString("uid"));

						if(accessToken != null && !accessToken.equals(""))
						{
							expiresIn = json.getString("expires_in");
						}

						// True once access_token, expires_in and uid were all present, even if the
						// token string itself is empty.
						return true;
					}
				}
				catch(Throwable t)
				{
					t.printStackTrace();
				}
			}

			errorCode = 16386;

			result = false;
		}

		return result;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, int requestCode2)
	{
		// An auth result needs the caller's request code, resultCode 12289 and _BLOG_TYPE_ 1; data
		// must be non-null here because getIntExtra is called on it.
		if(requestCode == requestCode2 && resultCode == 12289 && data.getIntExtra("_BLOG_TYPE_", 0) == 1)
		{
			if(parseAuthBundle(data.getExtras()))
			{
				if(showProgress)
				{
					// 显示进度条
					if(progressDialog != null)
					{
						progressDialog.dismiss();
						progressDialog = null;
					}
					progressDialog = new ProgressDialog(context);
					progressDialog.setCancelable(false);
					progressDialog.setMessage("绑定中...");
					progressDialog.show();
				}

				final Handler handler = new Handler();
				Thread thread = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						// Only the code path makes a token request; a bundle that already held a
						// token goes straight to the profile lookup, which runs even if the
						// exchange failed.
						if(authCode != null && authCode.length() > 0)
						{
							// 用code交换access_token
							exchangeCode(authCode);
						}

						// 获取用户信息
						UserInfo user = fetchUserInfo();
						if(user != null)
						{
							nickName = user.userName; // 用户昵称
							screenName = user.accessToken; // 用户名
						}

						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								if(showProgress)
								{
									// 取消进度条显示
									if(progressDialog != null)
									{
										progressDialog.dismiss();
										progressDialog = null;
									}
								}

								// 回调结果
								if(accessToken != null && accessToken.length() > 0 && expiresIn != null && expiresIn.length() > 0 && uid != null && uid.length() > 0 && nickName != null && nickName.length() > 0 && screenName != null && screenName.length() > 0 && bindCallback != null)
								{
									bindCallback.onBindSucceeded(accessToken, expiresIn, uid, nickName, screenName);
								}
								else
								{
									errorCode = 16386;

									// 回调服务器访问失败
									if(bindCallback != null)
									{
										bindCallback.onBindFailed();
									}
								}
							}
						});
					}
				});
				thread.start();
			}
			else
			{
				errorCode = 16386;

				// 回调服务器访问失败
				if(bindCallback != null)
				{
					bindCallback.onBindFailed();
				}
			}
		}
		else if(requestCode == 2016)
		{
			// Share replies use request code 2016; missing extras default to success true and
			// response -10086, and a null Intent reports (true, 1).
			if(sendCallback != null)
			{
				if(data != null)
				{
					boolean send_success = data.getBooleanExtra("send_success", true);
					int response = data.getIntExtra("response", -10086);

					sendCallback.onSendResult(send_success, response);
				}
				else
				{
					sendCallback.onSendResult(true, 1);
				}
			}
		}
		else if(ssoHandler != null)
		{
			// Any other result goes to the SSO handler, but only once bind has created one.
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

	}

	public boolean shareImage(String imagePath)
	{
		// Fails with errorCode 20496 without a suitable client and 20500 without an existing file;
		// if compression fails, compressImage's errorCode stands and false is returned.
		boolean send = false;

		if(isWeiboInstalled())
		{
			if(imagePath != null && imagePath.length() > 0 && new File(imagePath).exists())
			{
				WeiboMessage weiboMessage = new WeiboMessage();
				ImageObject imageObject = new ImageObject();

				// 设置图片数据
				byte[] imageData = compressImage(imagePath);
				if(imageData != null)
				{
					imageObject.imageData = imageData;

					weiboMessage.mediaObject = imageObject;
					SendMessageToWeiboRequest msgRequest = new SendMessageToWeiboRequest();
					msgRequest.transaction = String.valueOf(System.currentTimeMillis()); // transaction字段用于唯一标识一个请求
					msgRequest.message = weiboMessage;
					if(weiboApi == null)
					{
						weiboApi = WeiboShareSDK.createWeiboAPI(context, appKey);
					}
					// registerApp runs before every send, and the request opens the client from
					// the Activity context.
					weiboApi.registerApp();
					weiboApi.sendRequest((Activity)context, msgRequest);

					send = true;
				}
			}
			else
			{
				errorCode = 20500;

				send = false;
			}
		}
		else
		{
			errorCode = 20496;

			send = false;
		}

		return send;
	}

	public boolean shareText(String releaseMessage, String message, String imagePath)
	{
		boolean send = false;

		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		String text = "";
		// The two text parts are joined with no separator; e.g. "A" and "B" give "AB".
		if(releaseMessage != null && releaseMessage.length() > 0)
		{
			text += releaseMessage;
		}
		if(message != null && message.length() > 0)
		{
			text += message;
		}
		TextObject textObject = new TextObject();
		textObject.text = text;
		weiboMessage.textObject = textObject;

		// The text is sent only together with a readable image; without an image file the method
		// returns false with errorCode 20500.
		if(imagePath != null && imagePath.length() > 0 && new File(imagePath).exists())
		{
			ImageObject imageObject = new ImageObject();

			// 设置图片数据
			byte[] imageData = compressImage(imagePath);
			if(imageData != null)
			{
				imageObject.imageData = imageData;

				weiboMessage.mediaObject = imageObject;
				SendMultiMessageToWeiboRequest weiboMultiMessage = new SendMultiMessageToWeiboRequest();
				weiboMultiMessage.transaction = String.valueOf(System.currentTimeMillis());
				weiboMultiMessage.multiMessage = weiboMessage;
				if(weiboApi == null)
				{
					weiboApi = WeiboShareSDK.createWeiboAPI(context, appKey);
				}
				weiboApi.registerApp();
				weiboApi.sendRequest((Activity)context, weiboMultiMessage);

				send = true;
			}
		}
		else
		{
			errorCode = 20500;

			send = false;
		}

		return send;
	}

	private byte[] compressImage(String filePath)
	{
		byte[] imageData = null;

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// If the decoder picks another config than ARGB_8888, the bitmap is copied into ARGB_8888
		// below.
		Bitmap bmp = BitmapFactory.decodeFile(filePath, opts);
		if(bmp != null && !bmp.isRecycled())
		{
			// 必须是ARGB_8888
			if(bmp.getConfig() != Bitmap.Config.ARGB_8888)
			{
				bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
			}

			if(bmp != null && !bmp.isRecycled())
			{
				imageData = ImageUtils.JpgEncode(bmp, 90);
				// The limit is 490 * 1024 = 501760 bytes; a first encode at or above it, or a null
				// encode, enters the shrink path.
				if(imageData == null || imageData.length >= 490 * 1024) // 小于490K
				{
					if(imageData != null)
					{
						// 每次缩小到80%, 直到小于490K
						boolean hasCompressed = false;
						while(true)
						{
							// Each pass scales the current bitmap by 0.8 and re-encodes at quality
							// 90, e.g. 2000x1500 to 1600x1200 to 1280x960, until the JPEG is under
							// the limit or encoding returns null.
							bmp = MakeBmp.createBitmap(bmp, (int)(bmp.getWidth() * 0.8f), (int)(bmp.getHeight() * 0.8f), -1, 0, Bitmap.Config.ARGB_8888);
							imageData = ImageUtils.JpgEncode(bmp, 90);
							if(imageData != null)
							{
								if(imageData.length < 490 * 1024) // 小于490K
								{
									hasCompressed = true;
									break;
								}
							}
							else
							{
								break;
							}
						}

						// A null encode leaves the loop with hasCompressed false, so errorCode
						// 20482 is set and null returned.
						if(!hasCompressed)
						{
							errorCode = 20482;

							imageData = null;
						}
					}
					else
					{
						errorCode = 20482;

						imageData = null;
					}
				}
			}
			else
			{
				errorCode = 20500;

				imageData = null;
			}
		}
		else
		{
			// An undecodable file gives null with errorCode 20500.
			errorCode = 20500;

			imageData = null;
		}

		return imageData;
	}

	/**
	 * Callers pass the nickName field as userName and screenName as nickName, after token, expiry
	 * and uid.
	 */
	public interface BindSinaCallback
	{
		public abstract void onBindSucceeded(String token, String tokenExpire, String userId, String userName, String nickName);

		public abstract void onBindFailed();
	}

	public interface SendSinaResponse
	{
		public abstract void onSendResult(boolean send_success, int response);
	}

	BindSinaCallback bindCallback;
	ProgressDialog progressDialog;

	/**
	 * When false, neither bind path shows a dialog.
	 */
	public boolean showProgress = true; // 是否显示环形进度框

	private SendSinaResponse sendCallback;

	/**
	 * The callback that onActivityResult hands a post's result (request code 2016) to.
	 */
	public void setSendCallback(SendSinaResponse sendCallback)
	{
		this.sendCallback = sendCallback;
	}
}
