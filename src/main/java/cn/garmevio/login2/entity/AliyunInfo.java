package cn.garmevio.login2.entity;

import cn.garmevio.apiManage.BaseResponseInfo;

/**
 * Upload credentials of Common/AliyunOSSToken; ret_data is kept as given.
 */
public class AliyunInfo extends BaseResponseInfo
{
	/** Returns null when the reply is empty or not an envelope. */
	public static AliyunInfo parseAliyun(String json)
	{
		return parseInto(new AliyunInfo(), json);
	}
}
