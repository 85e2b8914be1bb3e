package cn.garmevio.login2.entity;

import org.json.JSONObject;

/**
 * Reply of a third-party login: the tokens of LoginInfo plus the bound phone (mobile, zone_num) of
 * ret_data.user_info when there is one.
 */
public class TPLoginInfo extends LoginInfo
{
	public String phoneNum;
	public String areaCode;

	/** Returns null for an empty reply; throws when it is not an envelope. */
	public static TPLoginInfo parseJson(String json)
	{
		if(json == null || json.length() == 0)
		{
			return null;
		}
		TPLoginInfo info = new TPLoginInfo();
		try
		{
			JSONObject data = info.parseEnvelope(json);
			info.readTokens(data);
			JSONObject user = data != null ? data.optJSONObject("user_info") : null;
			if(user != null)
			{
				info.phoneNum = user.optString("mobile", null);
				info.areaCode = user.optString("zone_num", null);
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
