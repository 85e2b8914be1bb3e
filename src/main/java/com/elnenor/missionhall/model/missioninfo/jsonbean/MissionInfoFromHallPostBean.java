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

    public MissionInfoFromHallPostBean(int missionId, int receiverId, String appName, String sign) {
        this.missionId = missionId;
        this.receiverId = receiverId;
        this.appName = appName;
        this.sign = sign;
    }

    public int getMissionId() {
        return missionId;
    }

    public int getReceiverId() {
        return receiverId;
    }

    public String getAppName() {
        return appName;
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
