package com.elnenor.missionhall.model.wallet;

import java.util.List;

/**
 * 提现账户与提现规则的返回；code 184 审核中，185 未绑定，200 可提现
 */
public class FindWalletAccountBean {
    private int code;
    private DataBean data;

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
        private String withdrawAccount;
        private String withdrawUserName;
        private double balance;
        private WithdrawRuleResultBean withdrawRuleResult;

        public String getWithdrawAccount() {
            return withdrawAccount;
        }

        public void setWithdrawAccount(String withdrawAccount) {
            this.withdrawAccount = withdrawAccount;
        }

        public String getWithdrawUserName() {
            return withdrawUserName;
        }

        public void setWithdrawUserName(String withdrawUserName) {
            this.withdrawUserName = withdrawUserName;
        }

        public double getBalance() {
            return balance;
        }

        public void setBalance(double balance) {
            this.balance = balance;
        }

        public WithdrawRuleResultBean getWithdrawRuleResult() {
            return withdrawRuleResult;
        }

        public void setWithdrawRuleResult(WithdrawRuleResultBean withdrawRuleResult) {
            this.withdrawRuleResult = withdrawRuleResult;
        }

        public static class WithdrawRuleResultBean {
            private double minValue;
            private double maxValue;
            private int remainingTime;
            private List<Integer> withdrawDays;

            public double getMinValue() {
                return minValue;
            }

            public void setMinValue(double minValue) {
                this.minValue = minValue;
            }

            public double getMaxValue() {
                return maxValue;
            }

            public void setMaxValue(double maxValue) {
                this.maxValue = maxValue;
            }

            public int getRemainingTime() {
                return remainingTime;
            }

            public void setRemainingTime(int remainingTime) {
                this.remainingTime = remainingTime;
            }

            public List<Integer> getWithdrawDays() {
                return withdrawDays;
            }

            public void setWithdrawDays(List<Integer> withdrawDays) {
                this.withdrawDays = withdrawDays;
            }

        }
    }
}
