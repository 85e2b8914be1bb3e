package com.elnenor.missionhall.model.missioninfo.jsonbean;

/**
 * 领取任务的请求体
 */
public class ReceiveMissionPostBean {
    private int receiverId;
    private int missionId;
    private String appName;
    private String sign;
    private String system;
    private String timestamp;

    public ReceiveMissionPostBean() {
    }

    public ReceiveMissionPostBean(int receiverId, int missionId, String appName, String sign, String system) {
        this.receiverId = receiverId;
        this.missionId = missionId;
        this.appName = appName;
        this.sign = sign;
        this.system = system;
    }

    public int getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(int receiverId) {
        this.receiverId = receiverId;
    }

    public int getMissionId() {
        return missionId;
    }

    public void setMissionId(int missionId) {
        this.missionId = missionId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSystem() {
        return system;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

}
