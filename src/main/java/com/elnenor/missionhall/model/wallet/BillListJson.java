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

    public BillListJson() {
    }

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

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

}
