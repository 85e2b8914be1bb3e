package com.elnenor.missionhall.model.mission_hall;

/**
 * 按层查询或标记消息的请求体
 */
public class ReadLayerRed {
    private String receiverId;
    private String layer;
    private String sign;
    private String timestamp;
    private String appLogType;

    public ReadLayerRed(String receiverId, String layer, String sign, String timestamp) {
        this(receiverId, layer, sign, timestamp, null);
    }

    public ReadLayerRed(String receiverId, String layer, String sign, String timestamp, String appLogType) {
        this.receiverId = receiverId;
        this.layer = layer;
        this.sign = sign;
        this.timestamp = timestamp;
        this.appLogType = appLogType;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public String getLayer() {
        return layer;
    }

    public String getSign() {
        return sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getAppLogType() {
        return appLogType;
    }

}
