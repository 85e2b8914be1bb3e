package cn.garmevio.login2.entity;

import cn.garmevio.apiManage.BaseResponseInfo;

/**
 * Reply of Credit/Trigger; ret_data is kept as given.
 */
public class CreditInfo extends BaseResponseInfo
{
	/** Returns null when the reply is empty or not an envelope. */
	public static CreditInfo parseCredit(String json)
	{
		return parseInto(new CreditInfo(), json);
	}
}
