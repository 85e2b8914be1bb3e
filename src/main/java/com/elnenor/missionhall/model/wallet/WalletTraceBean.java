package com.elnenor.missionhall.model.wallet;

import java.util.List;

/**
 * 账单列表的返回
 */
public class WalletTraceBean {
    private DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    public void setData(DataBeanX data) {
        this.data = data;
    }

    public static class DataBeanX {
        private int totalCount;
        private List<DataBean> data;

        public int getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        public List<DataBean> getData() {
            return data;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        public static class DataBean {
            private int walletTraceId;
            private long gmtCreated;
            private String traceDesc;
            private String traceType;
            private double walletCount;

            public int getWalletTraceId() {
                return walletTraceId;
            }

            public void setWalletTraceId(int walletTraceId) {
                this.walletTraceId = walletTraceId;
            }

            public long getGmtCreated() {
                return gmtCreated;
            }

            public void setGmtCreated(long gmtCreated) {
                this.gmtCreated = gmtCreated;
            }

            public String getTraceDesc() {
                return traceDesc;
            }

            public void setTraceDesc(String traceDesc) {
                this.traceDesc = traceDesc;
            }

            public String getTraceType() {
                return traceType;
            }

            public void setTraceType(String traceType) {
                this.traceType = traceType;
            }

            public double getWalletCount() {
                return walletCount;
            }

            public void setWalletCount(double walletCount) {
                this.walletCount = walletCount;
            }

        }
    }
}
