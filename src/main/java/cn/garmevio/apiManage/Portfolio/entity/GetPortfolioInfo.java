package cn.garmevio.apiManage.Portfolio.entity;

import cn.garmevio.apiManage.BaseResponseInfo;

import org.json.JSONObject;

/**
 * Reply of Portfolio/GetPortfolio; ret_data is kept as given.
 */
public class GetPortfolioInfo extends BaseResponseInfo
{
	public JSONObject mData;

	/** Returns null when the reply is empty or not an envelope. */
	public static GetPortfolioInfo parseResponse(String json)
	{
		if(json == null || json.length() == 0)
		{
			return null;
		}
		GetPortfolioInfo info = new GetPortfolioInfo();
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
