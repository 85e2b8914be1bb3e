package com.elnenor.missionhall.model.missioninfo.jsonbean;

/**
 * 协议（规则）请求体
 */
public class PostJsonOfRule {
    private String paramType;
    private String sign;
    private String timestamp;

    public PostJsonOfRule(String paramType, String sign, String timestamp) {
        this.paramType = paramType;
        this.sign = sign;
        this.timestamp = timestamp;
    }

    public String getParamType() {
        return paramType;
    }

    public String getSign() {
        return sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

}
