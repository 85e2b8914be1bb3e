package com.elnenor.missionhall.model.missioninfo.jsonbean;

/**
 * 从大厅进入、未登录时的任务详情请求体
 */
public class MissionInfoUnLoginFromHallPostBean {
    private int missionId;
    private String appName;
    private String sign;
    private String timestamp;

    public MissionInfoUnLoginFromHallPostBean(int missionId, String appName, String sign) {
        this.missionId = missionId;
        this.appName = appName;
        this.sign = sign;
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

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

}
