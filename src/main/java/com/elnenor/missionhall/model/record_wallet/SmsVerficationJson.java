package com.elnenor.missionhall.model.record_wallet;

/**
 * 校验短信验证码的请求体
 */
public class SmsVerficationJson {
    private int userId;
    private String smsCode;
    private String appName;
    private String sign;
    private String timestamp;

    public SmsVerficationJson(int userId, String smsCode, String appName, String sign, String timestamp) {
        this.userId = userId;
        this.smsCode = smsCode;
        this.appName = appName;
        this.sign = sign;
        this.timestamp = timestamp;
    }

    public int getUserId() {
        return userId;
    }

    public String getSmsCode() {
        return smsCode;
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
