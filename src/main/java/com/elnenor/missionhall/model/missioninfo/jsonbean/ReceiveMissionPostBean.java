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

    public int getMissionId() {
        return missionId;
    }

    public String getAppName() {
        return appName;
    }

    public String getSign() {
        return sign;
    }

    public String getSystem() {
        return system;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

}
