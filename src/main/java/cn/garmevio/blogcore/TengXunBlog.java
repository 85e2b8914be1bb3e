/*
 * Holds Tencent Weibo account state and reads its profile over HTTP. parseBundleFromUrl pulls
 * token parameters from a redirect URL's fragment, fetchUserInfo queries the user info API with
 * the stored token and uid, and mapErrorCode turns the reply's ret and errcode pair into the
 * shared errorCode values. The fields are package-visible so TengXunUserInfoTask can fill and
 * check them after a lookup.
 */
package cn.garmevio.blogcore;

import android.app.ProgressDialog;
import android.os.Bundle;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 腾讯微博管理类
 */
public class TengXunBlog extends BaseBlog
{
	protected String uid;
	protected String userName;
	protected String nickName;
	protected String expiresIn;

	BindQQCallback bindCallback;
	ProgressDialog progressDialog;

	protected static final String appKey = BlogConfig.QQ_APP_KEY;
	protected static final String appSecret = BlogConfig.QQ_APP_SECRET;
	protected static final String redirectUri = BlogConfig.QQ_REDIRECT_URI;

	protected TengXunBlog()
	{
		// Passes a null context to BaseBlog; only subclasses and code in this package can
		// construct it.
		super(null);
	}

	public String getUid()
	{
		return uid;
	}

	public static Bundle parseBundleFromUrl(final String authUrl)
	{
		// Only the fragment form is accepted: a redirect URL with parameters after '?' but no '#'
		// gives null.
		if(authUrl != null && authUrl.startsWith(redirectUri))
		{
			// 如果bundle是token, 只要access_token和expires_in就可以了
			String[] temp = authUrl.split("#");
			if(temp.length >= 2)
			{
				// token
				return (BaseBlog.parseUrlParams(temp[1]));
			}
		}

		return null;
	}

	public UserInfo fetchUserInfo()
	{
		StringBuilder v = new StringBuilder("https://open.t.qq.com/api/user/info?format=json");
		// Parameters are appended without URL encoding, so the key, token and uid are sent exactly
		// as stored.
		v.append("&oauth_consumer_key=" + appKey);
		v.append("&access_token=" + getAccessToken());
		v.append("&openid=" + getUid());
		v.append("&clientip=" + "127.0.0.1");
		v.append("&oauth_version=" + "2.a");
		v.append("&scope=all");

		byte[] buf = netCore.get(v.toString());
		String content = Tools.getMessageText(buf);

		if(content != null && !content.equals(""))
		{
			try
			{
				JSONObject temp = (JSONObject)(new JSONTokener(content).nextValue());

				JSONObject data = null;

				// A reply without data is an error; if ret or errcode is also missing, getInt
				// throws and the catch leaves errorCode 16386.
				if(temp.has("data"))
				{
					data = temp.getJSONObject("data"); // 用户数据
				}
				else
				{
					errorCode = mapErrorCode(temp.getInt("ret"), temp.getInt("errcode"));

					return null;
				}

				UserInfo userInfo = new UserInfo();
				userInfo.accountId = data.getString("openid"); // openid
				// name goes into the accessToken slot and nick into userName, which is how
				// TengXunUserInfoTask reads them back.
				userInfo.accessToken = data.getString("name"); // 用户名
				userInfo.userName = data.getString("nick"); // 用户昵称

				// 头像信息
				userInfo.avatarUrl = data.getString("head"); // 基础头像url
				if(userInfo.avatarUrl != null && !userInfo.avatarUrl.equals(""))
				{
					userInfo.avatarUrl += "/100"; // 大小100的头像url
				}

				userInfo.blogType = blogType;
				return (userInfo);
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}
		}

		errorCode = 16386;
		return null;
	}

	protected int mapErrorCode(int ret, int errCode)
	{
		// Pairs are checked in order; e.g. ret 3 with errcode 37 gives 20488, ret 4 with errcode
		// 12 counts as success 12289, and any unlisted pair other than 0/0 gives 16386.
		int processCode = 12289;

		if(ret == 1 && errCode == 2)
		{
			processCode = 20484;
		}
		else if(ret == 1 && errCode == 9)
		{
			processCode = 20482;
		}
		else if(ret == 1 && errCode == 10)
		{
			processCode = 20481;
		}
		else if(ret == 4 && errCode == 4)
		{
			processCode = 20485;
		}
		else if(ret == 4 && errCode == 9)
		{
			processCode = 20486;
		}
		else if(ret == 4 && errCode == 10)
		{
			processCode = 20487;
		}
		else if(ret == 4 && (errCode == 13 || errCode == 67))
		{
			processCode = 20489;
		}
		else if(ret == 4 && errCode == 12)
		{
			processCode = 12289; // 不算错误
		}
		else if(ret == 3 && (errCode == 34 || errCode == 36 || errCode == 37 || errCode == 38 || errCode == 40))
		{
			processCode = 20488;
		}
		else
		{
			// 正确
			if(ret == 0 && errCode == 0)
			{
				processCode = 12289;
			}
			else
			{
				processCode = 16386;
			}
		}

		return (processCode);
	}

	public interface BindQQCallback
	{
		public abstract void onBindSucceeded(String token, String tokenExpire, String userId, String userName, String nickName);

		public abstract void onBindFailed();
	}
}
