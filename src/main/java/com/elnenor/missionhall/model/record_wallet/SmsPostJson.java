package com.elnenor.missionhall.model.record_wallet;

/**
 * 发送短信验证码的请求体
 */
public class SmsPostJson {
    private String mobile;
    private int userId;
    private String appName;
    private String sign;
    private String timestamp;

    public SmsPostJson(String mobile, int userId, String appName, String sign, String timestamp) {
        this.mobile = mobile;
        this.userId = userId;
        this.appName = appName;
        this.sign = sign;
        this.timestamp = timestamp;
    }

    public String getMobile() {
        return mobile;
    }

    public int getUserId() {
        return userId;
    }

    public String getAppName() {
        return appName;
    }

    public String getSign() {
        return sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

}
