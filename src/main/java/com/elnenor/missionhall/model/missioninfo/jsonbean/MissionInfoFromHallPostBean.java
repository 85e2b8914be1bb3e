package com.elnenor.missionhall.model.missioninfo.jsonbean;

/**
 * 从大厅进入、已登录时的任务详情请求体
 */
public class MissionInfoFromHallPostBean {
    private int missionId;
    private int receiverId;
    private String appName;
    private String sign;
    private String timestamp;

    public MissionInfoFromHallPostBean() {
    }

    public MissionInfoFromHallPostBean(int missionId, int receiverId, String appName, String sign) {
        this.missionId = missionId;
        this.receiverId = receiverId;
        this.appName = appName;
        this.sign = sign;
    }

    public int getMissionId() {
        return missionId;
    }

    public void setMissionId(int missionId) {
        this.missionId = missionId;
    }

    public int getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(int receiverId) {
        this.receiverId = receiverId;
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

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

}
