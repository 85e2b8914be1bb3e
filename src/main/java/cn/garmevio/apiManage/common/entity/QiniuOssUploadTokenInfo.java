package cn.garmevio.apiManage.common.entity;

import cn.garmevio.apiManage.BaseResponseInfo;

/**
 * Reply of Common/GetQiniuOssUploadToken; ret_data is kept as given.
 */
public class QiniuOssUploadTokenInfo extends BaseResponseInfo
{
	/** Returns null when the reply is empty or not an envelope. */
	public static QiniuOssUploadTokenInfo parseTokenInfo(String json)
	{
		return parseInto(new QiniuOssUploadTokenInfo(), json);
	}
}
