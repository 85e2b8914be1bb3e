package cn.garmevio.login2.entity;

import cn.garmevio.apiManage.BaseResponseInfo;

import org.json.JSONObject;

/**
 * Tokens of a login, register or refresh reply: ret_data, or its access_info, holds user_id,
 * access_token, expire_time and refresh_token. Callers read them under two naming schemes (and the
 * register page as session key/secret), so each is filled under all of its names.
 */
public class LoginInfo extends BaseResponseInfo
{
	public String mUserId;
	public String userId;
	public String mAccessToken;
	public String accessToken;
	public String mRefreshToken;
	public String refreshToken;
	public String mExpireTime;
	public String expireTime;
	/** The refresh token, as the register page names it. */
	public String sessionKey;
	/** The expire time, as the register page names it. */
	public String sessionSecret;

	protected void readTokens(JSONObject data)
	{
		if(data == null)
		{
			return;
		}
		JSONObject access = data.optJSONObject("access_info");
		if(access != null)
		{
			data = access;
		}
		mUserId = userId = data.optString("user_id", null);
		mAccessToken = accessToken = data.optString("access_token", null);
		mRefreshToken = refreshToken = sessionKey = data.optString("refresh_token", null);
		mExpireTime = expireTime = sessionSecret = data.optString("expire_time", null);
	}

	/** Returns null when the reply is empty or not an envelope. */
	public static LoginInfo parseLogin(String json)
	{
		if(json == null || json.length() == 0)
		{
			return null;
		}
		LoginInfo info = new LoginInfo();
		try
		{
			info.readTokens(info.parseEnvelope(json));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		return info;
	}

	public static LoginInfo parseRefresh(String json)
	{
		return parseLogin(json);
	}

	@Override
	public String toString()
	{
		return "LoginInfo{mCode=" + mCode + ", mMsg='" + mMsg + "', mNotice='" + mNotice + "', userId='" + userId + "', expireTime='" + expireTime + "'}";
	}
}
