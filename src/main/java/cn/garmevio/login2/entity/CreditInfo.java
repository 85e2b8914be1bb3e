package cn.garmevio.login2.entity;

import cn.garmevio.apiManage.BaseResponseInfo;

import org.json.JSONObject;

/**
 * Reply of Credit/Trigger; ret_data is kept as given.
 */
public class CreditInfo extends BaseResponseInfo
{
	public JSONObject mData;

	/** Returns null when the reply is empty or not an envelope. */
	public static CreditInfo parseCredit(String json)
	{
		if(json == null || json.length() == 0)
		{
			return null;
		}
		CreditInfo info = new CreditInfo();
		try
		{
			info.mData = info.parseEnvelope(json);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		return info;
	}
}
