package com.elnenor.missionhall.model.wallet;

/**
 * 校验短信验证码的返回
 */
public class VerificationConfirmBean {
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

}
