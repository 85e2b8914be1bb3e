package com.elnenor.missionhall.model.wallet;

/**
 * 申请提现的返回；code 169 超过上限，170 低于下限，171 次数用完，172 非提现日，173 超过余额
 */
public class WithDrawMoney {
    private boolean success;
    private int code;
    private DataBean data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private double withdrawCount;
        private String applyDateTime;
        private String withdrawAccount;
        private String withdrawType;
        private String withdrawUserName;

        public double getWithdrawCount() {
            return withdrawCount;
        }

        public void setWithdrawCount(double withdrawCount) {
            this.withdrawCount = withdrawCount;
        }

        public String getApplyDateTime() {
            return applyDateTime;
        }

        public void setApplyDateTime(String applyDateTime) {
            this.applyDateTime = applyDateTime;
        }

        public String getWithdrawAccount() {
            return withdrawAccount;
        }

        public void setWithdrawAccount(String withdrawAccount) {
            this.withdrawAccount = withdrawAccount;
        }

        public String getWithdrawType() {
            return withdrawType;
        }

        public void setWithdrawType(String withdrawType) {
            this.withdrawType = withdrawType;
        }

        public String getWithdrawUserName() {
            return withdrawUserName;
        }

        public void setWithdrawUserName(String withdrawUserName) {
            this.withdrawUserName = withdrawUserName;
        }

    }
}
