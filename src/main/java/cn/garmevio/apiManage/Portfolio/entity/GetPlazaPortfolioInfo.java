package cn.garmevio.apiManage.Portfolio.entity;

import cn.garmevio.apiManage.BaseResponseInfo;

/**
 * Reply of Portfolio/getPlazaPortfolio; ret_data is kept as given.
 */
public class GetPlazaPortfolioInfo extends BaseResponseInfo
{
	/** Returns null when the reply is empty or not an envelope. */
	public static GetPlazaPortfolioInfo parseResponse(String json)
	{
		return parseInto(new GetPlazaPortfolioInfo(), json);
	}
}
