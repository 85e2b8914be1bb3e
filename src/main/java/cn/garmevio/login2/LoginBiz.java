/*
 * Static client for account calls: login by code, by password or by both, token refresh, profile
 * read and update, password and phone changes, credit actions, upload tokens, avatar upload and
 * sharing. Most request methods build a JSON body, send it with ServerJsonUtil using a
 * caller-supplied URL, version and app key, and parse the reply into an entity. Default variants
 * read those three values from APIConfig.getInstance(). Async variants run the sync call on a new
 * thread and deliver the result through an optional Handler; they start nothing when the callback
 * is null.
 */
package cn.garmevio.login2;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.RequestTask;
import cn.garmevio.apiManage.utils.ServerJsonUtil;
import cn.garmevio.utils.Utils;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.login2.entity.AliyunInfo;
import cn.garmevio.login2.entity.BeautyIdToPocoIdInfo;
import cn.garmevio.login2.entity.CreditInfo;
import cn.garmevio.login2.entity.LoginInfo;
import cn.garmevio.login2.entity.UserInfo;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.NetCore2;
import cn.garmevio.tianutils.NetState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class LoginBiz
{
	/**
	 * Posts zone_num, phone and verify_code and parses the reply with LoginInfo.parseLogin. A null
	 * or empty zoneNum is sent as "86": zoneNum "" with phone "123" gives a body with zone_num
	 * "86" and phone "123".
	 */
	public static LoginInfo loginByVerifyCode(String url, String version, String appKey, String zoneNum, String phone, String verifyCode)
	{
		LoginInfo r = null;

		JSONObject post_json = new JSONObject();
		// Any exception while filling the JSON is printed and swallowed, so the request is still
		// sent with whichever keys were already put; the other builders below follow the same
		// pattern.
		try
		{
			if (zoneNum == null || zoneNum.length() <= 0)
			{
				zoneNum = "86";
			}

			post_json.put("zone_num", zoneNum);
			post_json.put("phone", phone);
			post_json.put("verify_code", verifyCode);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

		String response = ServerJsonUtil.submitJson(url, version, appKey, post_json);
		r = LoginInfo.parseLogin(response);

		return r;
	}

	/**
	 * Same as loginByVerifyCode, but it takes the register URL, version and app key from the
	 * shared APIConfig and runs the request on the calling thread.
	 */
	public static LoginInfo loginByVerifyCodeDefault(String zoneNum, String phone, String verifyCode)
	{
		APIConfig apiConfig = APIConfig.getInstance();
		return loginByVerifyCode(apiConfig.getRegisterUrl(), apiConfig.getVersion(), apiConfig.getAppKey(), zoneNum, phone, verifyCode);
	}

	/**
	 * Sends avatar, nickname and password in one body, putting every field as given with no
	 * emptiness check, unlike updateUserInfo.
	 */
	public static BaseResponseInfo setUserProfile(
		String url,
		String version,
		String appKey,
		String userId,
		String accessToken,
		String userIcon,
		String nickname,
		String pwd)
	{
		BaseResponseInfo r = null;

		JSONObject post_json = new JSONObject();
		try
		{
			post_json.put("user_id", userId);
			post_json.put("access_token", accessToken);
			post_json.put("user_icon", userIcon);
			post_json.put("nickname", nickname);
			post_json.put("pwd", pwd);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

		String response = ServerJsonUtil.submitJson(url, version, appKey, post_json);
		r = BaseResponseInfo.parseResponse(response);

		return r;
	}

	/**
	 * Runs setUserProfile against getRegisterUserInfoUrl on a new thread. With a handler, the
	 * callback is posted to that handler's thread; with none, it runs on the worker thread. A null
	 * callback means no thread is started and no request is sent.
	 */
	public static void setUserProfileAsync(final String userId, final String accessToken, final String userIcon, final String nickname, final String pwd,
		final Handler handler, final RequestCallback<BaseResponseInfo> callback)
	{
		if (callback != null)
		{
			// APIConfig is read once on the calling thread, before the worker starts.
			final APIConfig config = APIConfig.getInstance();
			Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					final BaseResponseInfo result = setUserProfile(config.getRegisterUserInfoUrl(), config.getVersion(), config.getAppKey(), userId, accessToken,
						userIcon, nickname, pwd);
					if (handler != null)
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								callback.callback(result);
							}
						});
					}
					else
					{
						callback.callback(result);
					}
				}
			});
			t.start();
		}
	}


	/**
	 * Like loginByVerifyCode, but it sends password in place of verify_code; an empty or null zone
	 * still becomes "86".
	 */
	public static LoginInfo loginByPassword(String url, String version, String appKey, String zoneNum, String phone, String password)
	{
		LoginInfo r = null;

		JSONObject post_json = new JSONObject();
		try
		{
			if (zoneNum == null || zoneNum.length() <= 0)
			{
				zoneNum = "86";
			}

			post_json.put("zone_num", zoneNum);
			post_json.put("phone", phone);
			post_json.put("password", password);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

		String response = ServerJsonUtil.submitJson(url, version, appKey, post_json);
		r = LoginInfo.parseLogin(response);

		return r;
	}

	/**
	 * Password login on a new thread against getLoginUrl, with the same handler and null-callback
	 * rules as setUserProfileAsync.
	 */
	public static void login(final String zoneNum, final String phone, final String password, final Handler handler,
		final RequestCallback<LoginInfo> callback)
	{
		if (callback != null)
		{
			final APIConfig config = APIConfig.getInstance();
			Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					final LoginInfo result = loginByPassword(config.getLoginUrl(), config.getVersion(), config.getAppKey(), zoneNum, phone, password);
					if (handler != null)
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								callback.callback(result);
							}
						});
					}
					else
					{
						callback.callback(result);
					}
				}
			});
			t.start();
		}
	}

	/**
	 * Sends both verify_code and password for the phone in one body, with the same "86" zone
	 * default, and parses the reply as a login.
	 */
	public static LoginInfo loginByPhoneCredentials(String url, String version, String appKey, String zoneNum, String phone, String verifyCode,
		String password)
	{
		LoginInfo r = null;

		JSONObject post_json = new JSONObject();
		try
		{
			if (zoneNum == null || zoneNum.length() <= 0)
			{
				zoneNum = "86";
			}

			post_json.put("zone_num", zoneNum);
			post_json.put("phone", phone);
			post_json.put("verify_code", verifyCode);
			post_json.put("password", password);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

		String response = ServerJsonUtil.submitJson(url, version, appKey, post_json);
		r = LoginInfo.parseLogin(response);

		return r;
	}

	/**
	 * Thread wrapper for loginByPhoneCredentials that uses getPhoneLoginUrl; result delivery
	 * follows setUserProfileAsync.
	 */
	public static void loginByPhoneCredentialsAsync(final String zoneNum, final String phone, final String verifyCode, final String password, final Handler handler, final RequestCallback<LoginInfo> callback)
	{
		if (callback != null)
		{
			final APIConfig config = APIConfig.getInstance();
			Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					final LoginInfo result = loginByPhoneCredentials(config.getPhoneLoginUrl(), config.getVersion(), config.getAppKey(), zoneNum, phone, verifyCode, password);
					if(handler != null)
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								callback.callback(result);
							}
						});
					}
					else
					{
						callback.callback(result);
					}
				}
			});
			t.start();
		}
	}

	/**
	 * Posts both the old and new passwords with the user's id and token. A null response, or any
	 * exception thrown while parsing, leaves the result null, so callers must treat null as
	 * failure.
	 */
	public static BaseResponseInfo changePassword(String url, String version, String appKey, String userId, String accessToken, String oldPwd, String newPwd)
	{
		BaseResponseInfo r = null;

		JSONObject post_json = new JSONObject();
		try
		{
			post_json.put("user_id", userId);
			post_json.put("access_token", accessToken);
			post_json.put("new_pwd", newPwd);
			post_json.put("old_pwd", oldPwd);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

		String response = ServerJsonUtil.submitJson(url, version, appKey, post_json);
		if (response != null)
		{
			try
			{
				r = BaseResponseInfo.parseResponse(response);
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}

		return r;
	}

	/**
	 * Runs changePassword against getChangePasswordUrl on a new thread; the callback may receive
	 * null when the request or the parsing failed.
	 */
	public static void changePasswordAsync(final String userId, final String accessToken, final String oldPwd, final String newPwd, final Handler handler,
		final RequestCallback<BaseResponseInfo> callback)
	{
		if (callback != null)
		{
			final APIConfig config = APIConfig.getInstance();
			Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					final BaseResponseInfo result = changePassword(config.getChangePasswordUrl(), config.getVersion(), config.getAppKey(), userId, accessToken,
						oldPwd, newPwd);
					if (handler != null)
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								callback.callback(result);
							}
						});
					}
					else
					{
						callback.callback(result);
					}
				}
			});
			t.start();
		}
	}

	/**
	 * Resets a password using the phone and a verify code rather than the old password, with
	 * user_id sent as well. An empty zone defaults to "86"; a null response or a parse failure
	 * returns null.
	 */
	public static BaseResponseInfo resetPassword(
		String url,
		String version,
		String appKey,
		String userId,
		String zoneNum,
		String phone,
		String verifyCode,
		String password)
	{
		BaseResponseInfo r = null;

		JSONObject post_json = new JSONObject();
		try
		{
			if (zoneNum == null || zoneNum.length() <= 0)
			{
				zoneNum = "86";
			}

			post_json.put("user_id", userId);
			post_json.put("zone_num", zoneNum);
			post_json.put("phone", phone);
			post_json.put("verify_code", verifyCode);
			post_json.put("password", password);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

		String response = ServerJsonUtil.submitJson(url, version, appKey, post_json);
		if (response != null)
		{
			try
			{
				r = BaseResponseInfo.parseResponse(response);
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}

		return r;
	}

	/**
	 * Thread wrapper for resetPassword that uses getForgetUrl, with the same delivery rules as
	 * setUserProfileAsync.
	 */
	public static void resetPasswordAsync(
		final String userId,
		final String zoneNum,
		final String phone,
		final String verifyCode,
		final String password,
		final Handler handler,
		final RequestCallback<BaseResponseInfo> callback)
	{
		if (callback != null)
		{
			final APIConfig config = APIConfig.getInstance();
			Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					final BaseResponseInfo result = resetPassword(config.getForgetUrl(), config.getVersion(), config.getAppKey(), userId, zoneNum, phone,
						verifyCode, password);
					if (handler != null)
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								callback.callback(result);
							}
						});
					}
					else
					{
						callback.callback(result);
					}
				}
			});
			t.start();
		}
	}

	/**
	 * Exchanges a refresh token for new credentials; the reply is read with LoginInfo.parseRefresh
	 * instead of parseLogin.
	 */
	public static LoginInfo refreshToken(String url, String version, String appKey, String userId, String refreshToken)
	{
		LoginInfo r = null;

		JSONObject post_json = new JSONObject();
		try
		{
			post_json.put("user_id", userId);
			post_json.put("refresh_token", refreshToken);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

		String response = ServerJsonUtil.submitJson(url, version, appKey, post_json);
		r = LoginInfo.parseRefresh(response);

		return r;
	}

	/**
	 * Synchronous refreshToken that uses the refresh URL, version and app key of the shared
	 * APIConfig.
	 */
	public static LoginInfo refreshTokenDefault(String userId, String refreshToken)
	{
		APIConfig config = APIConfig.getInstance();
		return refreshToken(config.getRefreshTokenUrl(), config.getVersion(), config.getAppKey(), userId, refreshToken);
	}

	/**
	 * Refresh on a new thread; a null callback skips the request entirely.
	 */
	public static void refreshTokenAsync(final String userId, final String refreshToken, final Handler handler,
		final RequestCallback<LoginInfo> callback)
	{
		if (callback != null)
		{
			final APIConfig config = APIConfig.getInstance();
			Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					final LoginInfo r = refreshToken(config.getRefreshTokenUrl(), config.getVersion(), config.getAppKey(), userId, refreshToken);
					if (handler != null)
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								callback.callback(r);
							}
						});
					}
					else
					{
						callback.callback(r);
					}
				}
			});
			t.start();
		}
	}


	/**
	 * Reads the profile with ServerJsonUtil.fetchJson rather than submitJson and converts the
	 * reply with UserInfo.fromJson.
	 */
	public static UserInfo getUserInfo(String url, String version, String appKey, String userId, String accessToken)
	{
		UserInfo userInfo = null;

		JSONObject post_json = new JSONObject();
		try
		{
			post_json.put("user_id", userId);
			post_json.put("access_token", accessToken);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

		String response = ServerJsonUtil.fetchJson(url, version, appKey, post_json);
		userInfo = UserInfo.fromJson(response);

		return userInfo;
	}

	public static UserInfo getUserInfoDefault(String userId, String accessToken)
	{
		APIConfig apiConfig = APIConfig.getInstance();
		return getUserInfo(apiConfig.getUserInfoUrl(), apiConfig.getVersion(), apiConfig.getAppKey(), userId, accessToken);
	}

	/**
	 * Sends only the profile fields that are non-empty, leaving the others out of the body; with a
	 * null userInfo, only user_id and access_token are sent. Some keys differ from the field
	 * names: avatarUrl goes as user_icon, phone as mobile and introduce as signature.
	 */
	public static BaseResponseInfo updateUserInfo(String url, String version, String appKey, String userId, String accessToken, UserInfo userInfo)
	{
		BaseResponseInfo r = null;

		JSONObject post_json = new JSONObject();
		try
		{
			post_json.put("user_id", userId);
			post_json.put("access_token", accessToken);

			if(userInfo != null)
			{
				// TextUtils.isEmpty treats null and "" alike, so either value skips the key.
				if(!TextUtils.isEmpty(userInfo.nickName))
				{
					post_json.put("nickname", userInfo.nickName);
				}
				if(!TextUtils.isEmpty(userInfo.avatarUrl))
				{
					post_json.put("user_icon", userInfo.avatarUrl);
				}
				if(!TextUtils.isEmpty(userInfo.sex))
				{
					post_json.put("sex", userInfo.sex);
				}
				if(!TextUtils.isEmpty(userInfo.phone))
				{
					post_json.put("mobile", userInfo.phone);
				}
				if(!TextUtils.isEmpty(userInfo.zoneNum))
				{
					post_json.put("zone_num", userInfo.zoneNum);
				}
				if(!TextUtils.isEmpty(userInfo.introduce))
				{
					post_json.put("signature", userInfo.introduce);
				}
				if(!TextUtils.isEmpty(userInfo.birthdayYear))
				{
					post_json.put("birthday_year", userInfo.birthdayYear);
				}
				if(!TextUtils.isEmpty(userInfo.birthdayMonth))
				{
					post_json.put("birthday_month", userInfo.birthdayMonth);
				}
				if(!TextUtils.isEmpty(userInfo.birthdayDay))
				{
					post_json.put("birthday_day", userInfo.birthdayDay);
				}
				if(!TextUtils.isEmpty(userInfo.locationId))
				{
					post_json.put("location_id", userInfo.locationId);
				}
				if(!TextUtils.isEmpty(userInfo.userSpace))
				{
					post_json.put("user_space", userInfo.userSpace);
				}
			}

		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

		String response = ServerJsonUtil.submitJson(url, version, appKey, post_json);
		r = BaseResponseInfo.parseResponse(response);

		return r;
	}

	/**
	 * Synchronous updateUserInfo with the update URL, version and app key taken from the shared
	 * APIConfig.
	 */
	public static BaseResponseInfo updateUserInfoDefault(String userId, String accessToken, UserInfo userInfo)
	{
		APIConfig config = APIConfig.getInstance();
		return updateUserInfo(config.getUpdateUserInfoUrl(), config.getVersion(), config.getAppKey(), userId, accessToken, userInfo);
	}

	/**
	 * Runs updateUserInfo on a new thread and delivers the result as setUserProfileAsync does.
	 */
	public static void updateUserInfoAsync(final String userId, final String accessToken, final UserInfo userInfo, final Handler handler,
		final RequestCallback<BaseResponseInfo> callback)
	{
		if (callback != null)
		{
			final APIConfig config = APIConfig.getInstance();
			Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					final BaseResponseInfo r = updateUserInfo(config.getUpdateUserInfoUrl(), config.getVersion(), config.getAppKey(), userId, accessToken,
						userInfo);
					if (handler != null)
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								callback.callback(r);
							}
						});
					}
					else
					{
						callback.callback(r);
					}
				}
			});
			t.start();
		}
	}


	/**
	 * Posts user_id, action_id and access_token and parses the reply with CreditInfo.parseCredit.
	 */
	public static CreditInfo submitCreditAction(String url, String version, String appKey, String userId, String actionId, String accessToken)
	{
		CreditInfo r = null;

		JSONObject post_json = new JSONObject();
		try
		{
			post_json.put("user_id", userId);
			post_json.put("action_id", actionId);
			post_json.put("access_token", accessToken);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

		String response = ServerJsonUtil.submitJson(url, version, appKey, post_json);
		r = CreditInfo.parseCredit(response);

		return r;
	}

	// Comma-separated ids of the other installed apps, leaving out the given package
	public static String getInstalledBeautyAppIds(Context context, String pkgName)
	{
		String r = null;

		// A null context returns null without checking any app.
		if (context != null)
		{
			List<String> appIds = new ArrayList<String>();

			// A null package name is treated as "", so the equality checks below exclude no app.
			if (pkgName == null)
			{
				pkgName = "";
			}

			// Each known package adds its id only when it is installed and is not the caller's own
			// package; ids appear in the order of these checks.
			if (!"my.beautyCamera".equals(pkgName) && Utils.isAppInstalled(context, "my.beautyCamera"))
			{
				appIds.add("1008");
			}
			if (!"cn.garmevio.jane".equals(pkgName) && Utils.isAppInstalled(context, "cn.garmevio.jane"))
			{
				appIds.add("1009");
			}
			if (!"cn.garmevio.janeplus".equals(pkgName) && Utils.isAppInstalled(context, "cn.garmevio.janeplus"))
			{
				appIds.add("1012");
			}
			if (!"my.PCamera".equals(pkgName) && Utils.isAppInstalled(context, "my.PCamera"))
			{
				appIds.add("1013");
			}
			if (!"cn.garmevio.pMix".equals(pkgName) && Utils.isAppInstalled(context, "cn.garmevio.pMix"))
			{
				appIds.add("1014");
			}
			if (!"cn.garmevio.BabyCamera".equals(pkgName) && Utils.isAppInstalled(context, "cn.garmevio.BabyCamera"))
			{
				appIds.add("1015");
			}
			if (!"cn.garmevio.interphoto2".equals(pkgName) && Utils.isAppInstalled(context, "cn.garmevio.interphoto2"))
			{
				appIds.add("1053");
			}
			if (!"com.garnefen.circle".equals(pkgName) && Utils.isAppInstalled(context, "com.garnefen.circle"))
			{
				appIds.add("1054");
			}

			// Joins the ids with commas, and returns null rather than "" when none matched. For
			// example, when only the third and fifth checks pass, the result is "1012,1014".
			int c = appIds.size();
			if (c > 0)
			{
				r = appIds.get(0);
				for (int i = 1; i < c; i++)
				{
					r += "," + appIds.get(i);
				}
			}
		}

		return r;
	}

	/**
	 * Two-step avatar upload: it first asks url for upload credentials and a target file name,
	 * then posts the file as multipart form data to an upload host with a signed request. It
	 * returns file_url from the first step only when the upload reply has code 0. Any missing key,
	 * non-JSON reply or exception ends in the catch and returns null.
	 */
	public static String uploadAvatarThumb(Context context, String url, String version, String appKey,
	                                       String userId, String accessToken,
	                                       String filePath)
	{
		String r = null;

		// A null userId or filePath, or a path whose extension cannot be read, returns null before
		// any request.
		if (userId != null && filePath != null)
		{
			String fileExt = NetCore2.getFileExtension(filePath, false);
			if (fileExt != null)
			{
				JSONObject post_json = new JSONObject();
				try
				{
					post_json.put("user_id", userId);
					post_json.put("access_token", accessToken);
					post_json.put("file_ext", fileExt);

					String tmp = ServerJsonUtil.fetchJson(url, version, appKey, post_json);
					JSONObject obj = new JSONObject(tmp);
					int code = obj.getInt("code");
					// The outer code must be 200 and data.ret_code must be 0; otherwise the method
					// falls through and returns null.
					if(code == 200)
					{
						JSONObject data = obj.getJSONObject("data");
						if(data.getInt("ret_code") == 0)
						{
							JSONObject ret_data = data.getJSONObject("ret_data");

							PLog.verbose("uploadAvatarThumb: the avatar result json -> ret_data ==>> ");
							// The log copy is built from ret_data's text, so removing the two
							// token fields from it leaves ret_data intact for the reads below.
							JSONObject log_json = new JSONObject(ret_data.toString());
							log_json.remove("access_token");
							log_json.remove("access_key");
							PLog.logJson(log_json.toString());

							String access_token = ret_data.getString("access_token");

							String access_key = ret_data.getString("access_key");
							String expire_in = ret_data.getString("expire_in");
							String identify = ret_data.getString("identify");
							String file_name = ret_data.getString("file_name");
							String file_url = ret_data.getString("file_url");

							JSONObject params_json = new JSONObject();
							params_json.put("key", file_name);

							// Sign the upload params with a SHA-1 hash of path, params, time and salt
							long time = System.currentTimeMillis() / 1000;
							// Backslashes are stripped from the whole string before hashing, so
							// escape backslashes in the params JSON are not part of the signed
							// text. time is in seconds (12345678 ms gives 12345), and the same
							// value is sent in upload_json.
							String sign = CommonUtils.digest("SHA-1", ("object_store/poco/upload"+params_json.toString()+time+"YOUR_SIGN_SALT").replace("\\", ""));
							JSONObject upload_json = new JSONObject();
							upload_json.put("time", time);
							upload_json.put("sign", sign);
							upload_json.put("params", params_json);

							StringBuffer net_url = new StringBuffer(256);
							// A net type of 1 picks the first upload host and any other value the
							// second; the credentials from the first step go in the query string.
							if(1 == NetState.getNetType(context))
							{
								net_url.append("https://upload-wifi.example/store/upload");
							}
							else
							{
								net_url.append("https://upload.example/store/upload");
							}
							net_url.append("?identify=").append(identify).append("&expire=").append(expire_in).append("&access_key=").append(
								access_key).append("&access_token=").append(access_token);

							NetCore2 uploader = new NetCore2();
							HashMap<String, String> strs = new HashMap<>();
							strs.put("data", upload_json.toString());
							ArrayList<NetCore2.FormData> files = new ArrayList<>();
							NetCore2.FormData file = new NetCore2.FormData();
							file.name = "upFile";
							// The multipart file name is a random UUID plus the original
							// extension, not the local file name.
							file.fileName = UUID.randomUUID() + "." + fileExt;
							file.filePath = filePath;
							files.add(file);
							NetCore2.NetMsg uploadRlt = uploader.httpPost(net_url.toString(), strs, files, true);
							// Success needs HTTP 200 and a JSON body whose code is 0, which is a
							// different success code from the 200 the token step expects.
							if(uploadRlt != null && uploadRlt.statusCode == 200)
							{
								JSONObject rlt = new JSONObject(new String(uploadRlt.data));
								if(rlt.getInt("code") == 0)
								{
									r = file_url;
								}
							}
						}
					}

				}
				catch(Throwable e)
				{
					e.printStackTrace();
				}
			}
		}

		return r;
	}

	/**
	 * uploadAvatarThumb with the token URL from getBeautyOssTokenUrl and the shared APIConfig's
	 * version and app key; it runs on the calling thread.
	 */
	public static String uploadAvatarThumbDefault(Context context, String userId, String accessToken, String filePath)
	{
		APIConfig config = APIConfig.getInstance();
		return uploadAvatarThumb(context, config.getBeautyOssTokenUrl(), config.getVersion(), config.getAppKey(), userId, accessToken, filePath);
	}

	/**
	 * Requests upload details via fetchJson. beautySpace is sent under b_beauty_space as the
	 * string "true" or "false", and fileBaseNameCount is passed through as a string.
	 */
	public static AliyunInfo getAliyunUploadInfo(String url, String version, String appKey
			, String userId, String accessToken, String fileBaseNameCount, boolean beautySpace)
	{
		AliyunInfo info = null;

		JSONObject post_json = new JSONObject();
		try
		{
			post_json.put("user_id", userId);
			post_json.put("access_token", accessToken);
			post_json.put("file_base_name_count", fileBaseNameCount);
			post_json.put("b_beauty_space", beautySpace? "true": "false");
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

		String response = ServerJsonUtil.fetchJson(url, version, appKey, post_json);
		info = AliyunInfo.parseAliyun(response);

		return info;
	}

	/**
	 * Sends the old and new zone and phone together, with b_check_mobile_old as a JSON boolean; no
	 * "86" default is applied to either zone here.
	 */
	public static BaseResponseInfo changeMobile(
			String url
			, String version
			, String appKey
			, String userId
			, String accessToken
			, String newZoneNum
			, String newPhone
			, String oldZoneNum
			, String oldPhone
			, boolean checkMobileOld)
	{
		BaseResponseInfo r = null;

		JSONObject post_json = new JSONObject();
		try
		{
			post_json.put("user_id", userId);
			post_json.put("access_token", accessToken);
			post_json.put("new_zone_num", newZoneNum);
			post_json.put("new_phone", newPhone);
			post_json.put("old_zone_num", oldZoneNum);
			post_json.put("old_phone", oldPhone);
			post_json.put("b_check_mobile_old", checkMobileOld);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

		String response = ServerJsonUtil.submitJson(url, version, appKey, post_json);
		r = BaseResponseInfo.parseResponse(response);

		return r;
	}

	/**
	 * Sets pwd for a user identified by id and access token, with no old password or verify code
	 * in the body.
	 */
	public static BaseResponseInfo setPasswordWithToken(String url
			, String version
			, String appKey
			, String userId
			, String accessToken
			, String pwd)
	{
		BaseResponseInfo baseResponseInfo = null;
		JSONObject post_json = new JSONObject();
		try
		{
			post_json.put("user_id", userId);
			post_json.put("access_token", accessToken);
			post_json.put("pwd", pwd);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

		String response = ServerJsonUtil.submitJson(url, version, appKey, post_json);
		baseResponseInfo = BaseResponseInfo.parseResponse(response);

		return baseResponseInfo;
	}

	/**
	 * Posts the user's id and token and parses the reply with BeautyIdToPocoIdInfo.parsePocoId.
	 */
	public static BeautyIdToPocoIdInfo getBeautyIdToPocoId(String url
			, String version
			, String appKey
			, String userId
			, String accessToken)
	{
		BeautyIdToPocoIdInfo info = null;
		JSONObject post_json = new JSONObject();
		try
		{
			post_json.put("user_id", userId);
			post_json.put("access_token", accessToken);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

		String response = ServerJsonUtil.submitJson(url, version, appKey, post_json);
		info = BeautyIdToPocoIdInfo.parsePocoId(response);

		return info;
	}

	/**
	 * Unlike the other async helpers, this returns the started RequestTask so the caller can
	 * cancel it, or null when the callback is null. Cancellation is checked before the request and
	 * again before the callback, on whichever thread delivers it.
	 */
	public static RequestTask getBeautyIdToPocoIdAsync(final String userId, final String accessToken
			, final Handler handler
			, final RequestCallback<BeautyIdToPocoIdInfo> callback)
	{
		RequestTask task = null;
		if (callback != null)
		{
			final APIConfig config = APIConfig.getInstance();
			task = new RequestTask()
			{
				@Override
				public void run()
				{
					if(!isCancelled())
					{
						final BeautyIdToPocoIdInfo info = getBeautyIdToPocoId(config.getChangeToPocoIdUrl(), config.getVersion(), config.getAppKey(), userId, accessToken);
						if(handler != null)
						{
							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									// isCancelled resolves to the enclosing task, and is checked
									// on the handler's thread because cancellation may happen
									// after the post.
									if(!isCancelled())
									{
										callback.callback(info);
									}
								}
							});
						}
						else
						{
							if(!isCancelled())
							{
								callback.callback(info);
							}
						}
					}
				}
			};
			// The task is started before it is returned, so the caller may cancel while the
			// request is in flight; the checks after the request then suppress the callback.
			Thread t = new Thread(task);
			t.start();
		}

		return task;
	}

	/**
	 * Posts poco_id, the image URL and the text with the user's credentials, and parses the reply
	 * as a BaseResponseInfo; LoginBiz$15 runs it off the calling thread.
	 */
	public static BaseResponseInfo shareToPoco(String url
			, String version
			, String appKey
			, String userId
			, String accessToken
			, String pocoId
			, String imgUrl
			, String content)
	{
		BaseResponseInfo baseResponseInfo = null;
		JSONObject post_json = new JSONObject();
		try
		{
			post_json.put("user_id", userId);
			post_json.put("access_token", accessToken);
			post_json.put("poco_id", pocoId);
			post_json.put("img_url", imgUrl);
			post_json.put("content", content);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

		String response = ServerJsonUtil.submitJson(url, version, appKey, post_json);
		baseResponseInfo = BaseResponseInfo.parseResponse(response);

		return baseResponseInfo;
	}
}
