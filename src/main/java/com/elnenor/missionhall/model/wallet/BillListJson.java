package com.elnenor.missionhall.model.wallet;

/**
 * 账单列表的请求体
 */
public class BillListJson {
    private String userId;
    private String page;
    private String size;
    private String sign;
    private String timestamp;

    public BillListJson(String userId, String page, String size, String sign, String timestamp) {
        this.userId = userId;
        this.page = page;
        this.size = size;
        this.sign = sign;
        this.timestamp = timestamp;
    }

    public String getUserId() {
        return userId;
    }

    public String getPage() {
        return page;
    }

    public String getSize() {
        return size;
    }

    public String getSign() {
        return sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

}
