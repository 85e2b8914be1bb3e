package cn.garmevio.apiManage.Portfolio.entity;

import cn.garmevio.apiManage.BaseResponseInfo;

/**
 * Reply of Portfolio/GetPortfolio; ret_data is kept as given.
 */
public class GetPortfolioInfo extends BaseResponseInfo
{
	/** Returns null when the reply is empty or not an envelope. */
	public static GetPortfolioInfo parseResponse(String json)
	{
		return parseInto(new GetPortfolioInfo(), json);
	}
}
