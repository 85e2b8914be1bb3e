package cn.garmevio.apiManage.Portfolio.entity;

import cn.garmevio.apiManage.BaseResponseInfo;

/**
 * Reply of Portfolio/GetSquareCategory; ret_data is kept as given.
 */
public class GetSquareCategoryInfo extends BaseResponseInfo
{
	/** Returns null when the reply is empty or not an envelope. */
	public static GetSquareCategoryInfo parseResponse(String json)
	{
		return parseInto(new GetSquareCategoryInfo(), json);
	}
}
