package cn.garmevio.apiManage.Portfolio.entity;

import cn.garmevio.apiManage.BaseResponseInfo;

/**
 * Reply of Portfolio/AddPortfolio; ret_data is kept as given.
 */
public class PortfolioInfo extends BaseResponseInfo
{
	/** Returns null when the reply is empty or not an envelope. */
	public static PortfolioInfo parseResponse(String json)
	{
		return parseInto(new PortfolioInfo(), json);
	}
}
