package com.elnenor.missionhall.model.missioninfo.responsebean;

import java.util.List;

/**
 * 协议（规则）的返回，paramKey 为 text 或 url
 */
public class RuleBean {
    private boolean success;
    private List<DataBean> data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String paramKey;
        private String missionParamValue;

        public String getParamKey() {
            return paramKey;
        }

        public void setParamKey(String paramKey) {
            this.paramKey = paramKey;
        }

        public String getMissionParamValue() {
            return missionParamValue;
        }

        public void setMissionParamValue(String missionParamValue) {
            this.missionParamValue = missionParamValue;
        }

    }
}
