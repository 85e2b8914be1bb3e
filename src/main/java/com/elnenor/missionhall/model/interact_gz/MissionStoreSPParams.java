package com.elnenor.missionhall.model.interact_gz;

/**
 * 各页面存入 SharedPreferences 的启动参数（fastjson 读写）
 */
public class MissionStoreSPParams {
    private String receiverId;
    private String appName;
    private String missionId;
    private String missionInstanceId;
    private String activityTag;

    public MissionStoreSPParams() {
    }

    public MissionStoreSPParams(String receiverId, String appName, String missionId, String missionInstanceId, String activityTag) {
        this.receiverId = receiverId;
        this.appName = appName;
        this.missionId = missionId;
        this.missionInstanceId = missionInstanceId;
        this.activityTag = activityTag;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getMissionId() {
        return missionId;
    }

    public void setMissionId(String missionId) {
        this.missionId = missionId;
    }

    public String getMissionInstanceId() {
        return missionInstanceId;
    }

    public void setMissionInstanceId(String missionInstanceId) {
        this.missionInstanceId = missionInstanceId;
    }

    public String getActivityTag() {
        return activityTag;
    }

    public void setActivityTag(String activityTag) {
        this.activityTag = activityTag;
    }
}
