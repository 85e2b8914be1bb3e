package com.elnenor.missionhall.model.record_wallet;

/**
 * 创建提现账户的请求体
 */
public class CreatAccountJson {
    private int userId;
    private String withdrawAccount;
    private String withdrawUserName;
    private String withdrawType;
    private String sign;
    private String timestamp;

    public CreatAccountJson(int userId, String withdrawAccount, String withdrawUserName, String withdrawType, String sign, String timestamp) {
        this.userId = userId;
        this.withdrawAccount = withdrawAccount;
        this.withdrawUserName = withdrawUserName;
        this.withdrawType = withdrawType;
        this.sign = sign;
        this.timestamp = timestamp;
    }

    public int getUserId() {
        return userId;
    }

    public String getWithdrawAccount() {
        return withdrawAccount;
    }

    public String getWithdrawUserName() {
        return withdrawUserName;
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
