/*
 * Gson target for the outer credit response: credit_total as an int, and credit_detail kept
 * untyped so it can be re-read as JSON text.
 */
package cn.garmevio.api.req.credit;

import cn.garmevio.api.BaseRespInfo;

import com.google.gson.annotations.SerializedName;

/**
 * 用来解析返回的部分信息
 */

public class CreditInfoWrapper extends BaseRespInfo {


    @SerializedName("credit_total")
    private int creditTotal;

    @SerializedName("credit_detail")
    private Object creditDetail;

    public int getCreditTotal() {
        return creditTotal;
    }

    public Object getCreditDetail() {
        return creditDetail;
    }
}
