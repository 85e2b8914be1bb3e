package cn.garmevio.apiManage.credit.entity;

import cn.garmevio.apiManage.BaseResponseInfo;

import org.json.JSONObject;

/**
 * Reply of Credit/CreditConsumer: integral is the credit left, ret_data.credit_total, as text
 * ("" when the reply has none).
 */
public class CreditConsumerInfo extends BaseResponseInfo
{
	public String integral = "";

	/** Returns null when the reply is empty or not an envelope. */
	public static CreditConsumerInfo parseConsumerInfo(String json)
	{
		if(json == null || json.length() == 0)
		{
			return null;
		}
		CreditConsumerInfo info = new CreditConsumerInfo();
		try
		{
			JSONObject data = info.parseEnvelope(json);
			if(data != null)
			{
				info.integral = data.optString("credit_total", "");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		return info;
	}

	@Override
	public String toString()
	{
		return "CreditConsumerInfo{mCode=" + mCode + ", mMsg='" + mMsg + "', integral='" + integral + "'}";
	}
}
