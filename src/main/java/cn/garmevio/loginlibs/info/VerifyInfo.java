/*
 * Reads the code string from ret_data into code2; parseData throws when ret_data or code is
 * missing.
 */
package cn.garmevio.loginlibs.info;

import cn.garmevio.pocointerfacelibs.AbsBaseInfo;

import org.json.JSONObject;

public class VerifyInfo extends AbsBaseInfo {

    public String code2;
    @Override
    protected boolean parseData(Object info) throws Throwable {
        boolean result = true;
        JSONObject json = (JSONObject) info;
        JSONObject data = json.getJSONObject("ret_data");
        code2 = data.getString("code");
        return result;
    }

}
