package com.elnenor.missionhall.model.wallet;

/**
 * 查询提现账户的请求体
 */
public class WithDrawRule {
    private String userId;
    private String withdrawType;
    private String sign;
    private String timestamp;

    public WithDrawRule(String userId, String withdrawType, String sign, String timestamp) {
        this.userId = userId;
        this.withdrawType = withdrawType;
        this.sign = sign;
        this.timestamp = timestamp;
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
