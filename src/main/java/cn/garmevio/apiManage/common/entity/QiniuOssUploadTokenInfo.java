package cn.garmevio.apiManage.common.entity;

import cn.garmevio.apiManage.BaseResponseInfo;

import org.json.JSONObject;

/**
 * Reply of Common/GetQiniuOssUploadToken; ret_data is kept as given.
 */
public class QiniuOssUploadTokenInfo extends BaseResponseInfo
{
	public JSONObject mData;

	/** Returns null when the reply is empty or not an envelope. */
	public static QiniuOssUploadTokenInfo parseTokenInfo(String json)
	{
		if(json == null || json.length() == 0)
		{
			return null;
		}
		QiniuOssUploadTokenInfo info = new QiniuOssUploadTokenInfo();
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
