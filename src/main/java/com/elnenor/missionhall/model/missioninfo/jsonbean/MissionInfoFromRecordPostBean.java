package com.elnenor.missionhall.model.missioninfo.jsonbean;

/**
 * 从任务记录进入时的任务详情请求体
 */
public class MissionInfoFromRecordPostBean {
    private int missionInstanceId;
    private String sign;
    private String timestamp;

    public MissionInfoFromRecordPostBean(int missionInstanceId, String sign) {
        this.missionInstanceId = missionInstanceId;
        this.sign = sign;
    }

    public int getMissionInstanceId() {
        return missionInstanceId;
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
