package cn.garmevio.login2.entity;

import cn.garmevio.apiManage.BaseResponseInfo;

import org.json.JSONException;

/**
 * Reply of sending or checking an SMS code: its status.
 */
public class VerifyCodeInfo extends BaseResponseInfo
{
	public static VerifyCodeInfo parseJson(String json) throws JSONException
	{
		VerifyCodeInfo info = new VerifyCodeInfo();
		try
		{
			info.parseEnvelope(json);
		}
		catch(JSONException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			throw new JSONException(e.toString());
		}
		return info;
	}
}
