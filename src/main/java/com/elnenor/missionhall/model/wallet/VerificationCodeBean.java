package com.elnenor.missionhall.model.wallet;

/**
 * 发送短信验证码、创建账户的返回
 */
public class VerificationCodeBean {
    private boolean success;
    private int code;
    private String data;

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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

}
