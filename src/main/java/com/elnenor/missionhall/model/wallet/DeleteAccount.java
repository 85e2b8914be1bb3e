package com.elnenor.missionhall.model.wallet;

/**
 * 删除提现账户的请求体
 */
public class DeleteAccount {
    private String userId;
    private String sign;
    private String timestamp;

    public DeleteAccount(String userId, String sign, String timestamp) {
        this.userId = userId;
        this.sign = sign;
        this.timestamp = timestamp;
    }

    public String getUserId() {
        return userId;
    }

    public String getSign() {
        return sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

}
