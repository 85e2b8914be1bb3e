package com.elnenor.missionhall.model.wallet.postBean;

/**
 * 申请提现的请求体
 */
public class WithDrawBean {
    private String count;
    private String appName;
    private String userId;
    private String withdrawType;
    private String sign;
    private String timestamp;

    public WithDrawBean(String count, String appName, String userId, String withdrawType, String sign, String timestamp) {
        this.count = count;
        this.appName = appName;
        this.userId = userId;
        this.withdrawType = withdrawType;
        this.sign = sign;
        this.timestamp = timestamp;
    }

    public String getCount() {
        return count;
    }

    public String getAppName() {
        return appName;
    }

    public String getUserId() {
        return userId;
    }

    public String getWithdrawType() {
        return withdrawType;
    }

    public String getSign() {
        return sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

}
