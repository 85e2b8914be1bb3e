package cn.garmevio.login2.entity;

import cn.garmevio.apiManage.BaseResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of sending or checking an SMS code: the status, and for a check ret_data.check_result.
 */
public class VerifyCodeInfo extends BaseResponseInfo
{
	public String mCheckResult;

	public static VerifyCodeInfo parseJson(String json) throws JSONException
	{
		VerifyCodeInfo info = new VerifyCodeInfo();
		JSONObject data;
		try
		{
			data = info.parseEnvelope(json);
		}
		catch(JSONException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			throw new JSONException(e.toString());
		}
		if(data != null)
		{
			info.mCheckResult = data.optString("check_result", null);
		}
		return info;
	}
}
