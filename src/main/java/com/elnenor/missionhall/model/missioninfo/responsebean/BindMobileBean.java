package com.elnenor.missionhall.model.missioninfo.responsebean;

/**
 * 是否已绑定手机号的返回
 */
public class BindMobileBean {
    private boolean success;
    private boolean data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isData() {
        return data;
    }

    public void setData(boolean data) {
        this.data = data;
    }

}
