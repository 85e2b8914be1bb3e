/*
 * Reads status from ret_data and then lets LoginInfo parse the credentials, so a missing status
 * throws before any credential is read.
 */
package cn.garmevio.loginlibs.info;

import org.json.JSONObject;

/**
 * 注册登录后信息，包括用户id，注册状态等
 */
public class RegisterLoginInfo extends LoginInfo {

    public String status;

    @Override
    protected boolean parseData(final Object info) throws Throwable {
        boolean result = true;
        JSONObject json = (JSONObject) info;
        JSONObject data = json.getJSONObject("ret_data");
        status = data.getString("status");
        result = super.parseData(info);
        return result;
    }

}
