package com.elnenor.missionhall.model.wallet.postBean;

/**
 * 钱包广告位的请求体
 */
public class AdvertiseBean {
    private String appName;
    private String sign;
    private String timestamp;

    public AdvertiseBean(String appName, String sign, String timestamp) {
        this.appName = appName;
        this.sign = sign;
        this.timestamp = timestamp;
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
