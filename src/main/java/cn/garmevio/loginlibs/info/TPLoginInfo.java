/*
 * Reads nickname, is_first and pwd_hash from ret_data.user_info and then lets LoginInfo parse the
 * credentials. user_info must exist, or getJSONObject throws before anything is stored.
 */
package cn.garmevio.loginlibs.info;

import org.json.JSONObject;

public class TPLoginInfo extends LoginInfo {

    public String nickname;
    public Boolean isFirst;
    public String pwdHash;

    @Override
    protected boolean parseData(final Object info) throws Throwable {
        boolean result = true;
        JSONObject json = (JSONObject) info;
        JSONObject data = json.getJSONObject("ret_data");
        JSONObject userData = data.getJSONObject("user_info");
        nickname = userData.getString("nickname");
        isFirst = userData.getBoolean("is_first");
        pwdHash = userData.getString("pwd_hash");
        result = super.parseData(info);
        return result;
    }

}
