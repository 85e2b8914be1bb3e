package com.elnenor.missionhall.model.missioninfo.jsonbean;

/**
 * 视频任务观看上报的请求体
 */
public class TellClickAdvertise {
    private String receiverId;
    private String missionInstanceId;
    private String sign;
    private String timestamp;

    public TellClickAdvertise(String receiverId, String missionInstanceId, String sign, String timestamp) {
        this.receiverId = receiverId;
        this.missionInstanceId = missionInstanceId;
        this.sign = sign;
        this.timestamp = timestamp;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public String getMissionInstanceId() {
        return missionInstanceId;
    }

    public String getSign() {
        return sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

}
