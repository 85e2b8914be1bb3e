package cn.garmevio.apiManage.Portfolio.entity;

import cn.garmevio.apiManage.BaseResponseInfo;

import org.json.JSONObject;

/**
 * Reply of Portfolio/getPlazaPortfolio; ret_data is kept as given.
 */
public class GetPlazaPortfolioInfo extends BaseResponseInfo
{
	public JSONObject mData;

	/** Returns null when the reply is empty or not an envelope. */
	public static GetPlazaPortfolioInfo parseResponse(String json)
	{
		if(json == null || json.length() == 0)
		{
			return null;
		}
		GetPlazaPortfolioInfo info = new GetPlazaPortfolioInfo();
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
