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

    public SmsVerficationJson() {
    }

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

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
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
