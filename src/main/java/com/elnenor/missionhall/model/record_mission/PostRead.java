package com.elnenor.missionhall.model.record_mission;

/**
 * 任务记录已读的请求体
 */
public class PostRead {
    private String missionInstanceId;
    private String receiverId;
    private String sign;
    private String timestamp;

    public PostRead(String missionInstanceId, String receiverId, String sign, String timestamp) {
        this.missionInstanceId = missionInstanceId;
        this.receiverId = receiverId;
        this.sign = sign;
        this.timestamp = timestamp;
    }

    public String getMissionInstanceId() {
        return missionInstanceId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public String getSign() {
        return sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

}
