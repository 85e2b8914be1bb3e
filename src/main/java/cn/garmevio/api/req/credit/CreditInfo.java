/*
 * Turns a JSON string into a credit record with org.json: parse fills ret_code, credit_value and
 * credit_message as ints, while creditTotal stays zero until a caller sets it.
 */
package cn.garmevio.api.req.credit;

import cn.garmevio.api.BaseRespInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditInfo extends BaseRespInfo {

    private int retCode;
    private int creditValue;
    private int creditTotal;
    private int creditMessage;

    public static CreditInfo parse(String jsonString){
        try {
            CreditInfo creditInfo = new CreditInfo();
            JSONObject jsonObject = new JSONObject(jsonString);
            creditInfo.retCode = jsonObject.getInt("ret_code");
            creditInfo.creditValue = jsonObject.getInt("credit_value");
            creditInfo.creditMessage = jsonObject.getInt("credit_message");

            return creditInfo;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only when a key is missing or not convertible to an int, so callers must check
        // for null.
        return null;
    }

    public void setCreditTotal(int creditTotal) {
        this.creditTotal = creditTotal;
    }

}
