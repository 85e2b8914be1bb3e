package com.elnenor.missionhall.model.wallet;

/**
 * 收支记录详情的返回
 */
public class BillListItemBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String traceType;
        private double money;
        private Object paidTime;
        private Object incomeSource;
        private Object refundSource;
        private Object auditTime;
        private String applyTime;
        private int traceId;
        private String withdrawAccount;
        private String withdrawType;
        private String status;

        public String getTraceType() {
            return traceType;
        }

        public void setTraceType(String traceType) {
            this.traceType = traceType;
        }

        public double getMoney() {
            return money;
        }

        public void setMoney(double money) {
            this.money = money;
        }

        public Object getPaidTime() {
            return paidTime;
        }

        public void setPaidTime(Object paidTime) {
            this.paidTime = paidTime;
        }

        public Object getIncomeSource() {
            return incomeSource;
        }

        public void setIncomeSource(Object incomeSource) {
            this.incomeSource = incomeSource;
        }

        public Object getRefundSource() {
            return refundSource;
        }

        public void setRefundSource(Object refundSource) {
            this.refundSource = refundSource;
        }

        public Object getAuditTime() {
            return auditTime;
        }

        public void setAuditTime(Object auditTime) {
            this.auditTime = auditTime;
        }

        public String getApplyTime() {
            return applyTime;
        }

        public void setApplyTime(String applyTime) {
            this.applyTime = applyTime;
        }

        public int getTraceId() {
            return traceId;
        }

        public void setTraceId(int traceId) {
            this.traceId = traceId;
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

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

    }
}
