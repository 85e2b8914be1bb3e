package com.elnenor.missionhall.model.wallet;

/**
 * 删除提现账户的返回
 */
public class DeleteAccountBean {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

}
