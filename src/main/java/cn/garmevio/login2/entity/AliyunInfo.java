package cn.garmevio.login2.entity;

import cn.garmevio.apiManage.BaseResponseInfo;

import org.json.JSONObject;

/**
 * Upload credentials of Common/AliyunOSSToken; ret_data is kept as given.
 */
public class AliyunInfo extends BaseResponseInfo
{
	public JSONObject mData;

	/** Returns null when the reply is empty or not an envelope. */
	public static AliyunInfo parseAliyun(String json)
	{
		if(json == null || json.length() == 0)
		{
			return null;
		}
		AliyunInfo info = new AliyunInfo();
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
