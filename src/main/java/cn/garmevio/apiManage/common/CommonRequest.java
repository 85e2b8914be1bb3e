/*
 * Sends two authenticated requests through ServerJsonUtil and turns each JSON reply into a result
 * object. Both methods pack user_id and access_token into a JSONObject. The upload-token call
 * sends it with GET and parses a QiniuOssUploadTokenInfo. The upload-key call adds prefix and key,
 * sends with POST and parses a BaseResponseInfo. Both return the parsed reply directly to the
 * caller.
 */
package cn.garmevio.apiManage.common;

import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.common.entity.QiniuOssUploadTokenInfo;
import cn.garmevio.apiManage.utils.ServerJsonUtil;

import org.json.JSONObject;

public class CommonRequest
{
	public static QiniuOssUploadTokenInfo requestQiniuUploadToken(String url, String version, String appKey, String userId, String accessToken)
	{
		JSONObject jsonContent = new JSONObject();
		// If a put fails, the error is only printed and the request is still sent with whatever
		// keys were added before it.
		try
		{
			jsonContent.put("user_id", userId);
			jsonContent.put("access_token", accessToken);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}

		return QiniuOssUploadTokenInfo.parseTokenInfo(ServerJsonUtil.requestByGet(url, version, appKey, jsonContent));
	}

	public static BaseResponseInfo requestUploadKey(String url, String version, String appKey, String userId, String accessToken, String url_prefix, String proProjectKey)
         {
		JSONObject jsonContent = new JSONObject();
		try
		{
			jsonContent.put("user_id", userId);
			jsonContent.put("access_token", accessToken);
			jsonContent.put("prefix", url_prefix);
			jsonContent.put("key", proProjectKey);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}

		return BaseResponseInfo.parseInfo(ServerJsonUtil.requestByPost(url, version, appKey, jsonContent));
    }
}
