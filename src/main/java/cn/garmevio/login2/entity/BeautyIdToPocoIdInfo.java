package cn.garmevio.login2.entity;

import cn.garmevio.apiManage.BaseResponseInfo;

import org.json.JSONObject;

/**
 * The square account that User/ChangeToPocoID gives for a logged-in user: ret_data holds
 * poco_id, pwd_hash, access_token, refresh_token, expire_time and account_status.
 */
public class BeautyIdToPocoIdInfo extends BaseResponseInfo
{
	public String mId;
	public String mPwdHash;
	public String mAccessToken;
	public String mRefreshToken;
	public String mExpireTime;
	public String mAccountStatus;

	/** Returns null when the reply is empty or not an envelope. */
	public static BeautyIdToPocoIdInfo parsePocoId(String json)
	{
		if(json == null || json.length() == 0)
		{
			return null;
		}
		BeautyIdToPocoIdInfo info = new BeautyIdToPocoIdInfo();
		try
		{
			JSONObject data = info.parseEnvelope(json);
			if(data != null)
			{
				info.mId = data.optString("poco_id", null);
				info.mPwdHash = data.optString("pwd_hash", null);
				info.mAccessToken = data.optString("access_token", null);
				info.mRefreshToken = data.optString("refresh_token", null);
				info.mExpireTime = data.optString("expire_time", null);
				info.mAccountStatus = data.optString("account_status", null);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		return info;
	}
}
