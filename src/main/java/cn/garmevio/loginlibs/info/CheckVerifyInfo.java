/*
 * Reads check_result from the response's ret_data into checkResult. A missing ret_data or key
 * makes parseData throw rather than return false.
 */
package cn.garmevio.loginlibs.info;

import cn.garmevio.pocointerfacelibs.AbsBaseInfo;

import org.json.JSONObject;

public class CheckVerifyInfo extends AbsBaseInfo {

    public boolean checkResult;

    @Override
    protected boolean parseData(Object info) throws Throwable {
        boolean result = true;
        JSONObject json = (JSONObject) info;
        JSONObject data = json.getJSONObject("ret_data");
        checkResult = data.getBoolean("check_result");
        return result;
    }
}
