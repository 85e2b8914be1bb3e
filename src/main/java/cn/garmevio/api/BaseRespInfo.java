/*
 * Holds the envelope fields every response carries, mapped by Gson from their JSON keys;
 * subclasses add the payload. ApiCallback treats retCode 0 as success and passes retMsg as error
 * text otherwise.
 */
package cn.garmevio.api;

import com.google.gson.annotations.SerializedName;

public class BaseRespInfo {

    @SerializedName("ret_code")
    protected int retCode;
    @SerializedName("ret_msg")
    protected String retMsg;
    @SerializedName("ret_notice")
    protected String retNotice;

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }

    public String getRetNotice() {
        return retNotice;
    }

    public void setRetNotice(String retNotice) {
        this.retNotice = retNotice;
    }
}
