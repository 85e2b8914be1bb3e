/*
 * Builds, without sending it, a GET request URL for the WAP duty list. It uses the URL, version
 * and app key from the shared APIConfig and passes user_id and access_token to
 * ServerJsonUtil.buildRequestUrl.
 */
package cn.garmevio.apiManage.wapDuty;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.utils.ServerJsonUtil;

import org.json.JSONObject;

/**
 * for WAP duty network request encapsulation class
 **/
public class WapDutyRequest
{
    public static String buildWapDutyUrl(String userId, String accessToken)
    {
        JSONObject jsonContent = new JSONObject();
        try
        {
            jsonContent.put("user_id", userId);
            jsonContent.put("access_token", accessToken);
        }
        catch (Throwable e)
        {
            // A failed put is only printed, and the URL is still built from what was added.
            e.printStackTrace();
        }
        final APIConfig config = APIConfig.getInstance();
        return ServerJsonUtil.buildRequestUrl(ServerJsonUtil.HttpMethod.GET, config.getWapDutyListUrl(), config.getVersion(), config.getAppKey(), jsonContent);
    }
}
