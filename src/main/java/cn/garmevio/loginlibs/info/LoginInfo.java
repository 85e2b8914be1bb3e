/*
 * Parses login credentials: parseData takes ret_data, steps into its access_info object when there
 * is one, and copies seven string fields. RegisterLoginInfo and TPLoginInfo read their own fields
 * first and then call this method, so credentials may sit directly in ret_data or nested under
 * access_info.
 */
package cn.garmevio.loginlibs.info;

import cn.garmevio.pocointerfacelibs.AbsBaseInfo;

import org.json.JSONObject;

public class LoginInfo extends AbsBaseInfo{

    public String userId;           //用户id
    public String accessToken;      //有效凭证
    public String expireTime;       //凭证过期时间
    public String refreshToken;     //用于更新有效凭证的刷新凭证
    public String appId;            //下发凭证的appid
    public String addTime;          //创建时间
    public String updateTime;       //更新时间

    @Override
    protected boolean parseData(final Object info) throws Throwable {
        boolean result = true;
        JSONObject json = (JSONObject) info;
        JSONObject data = json.getJSONObject("ret_data");
        // Without access_info, the token fields are read straight from ret_data; each getString
        // throws if its key is absent.
        if(data.has("access_info")){
            data = data.getJSONObject("access_info");
        }
        userId = data.getString("user_id");
        accessToken = data.getString("access_token");
        expireTime = data.getString("expire_time");
        refreshToken = data.getString("refresh_token");
        appId = data.getString("app_id");
        addTime = data.getString("add_time");
        updateTime = data.getString("update_time");
        return result;
    }

}
