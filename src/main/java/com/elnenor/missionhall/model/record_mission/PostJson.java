package com.elnenor.missionhall.model.record_mission;

/**
 * 任务记录的请求体
 */
public class PostJson {
    private int size;
    private int page;
    private int receiverId;
    private String appName;
    private String sign;
    private String timestamp;

    public PostJson(int size, int page, int receiverId, String appName, String sign) {
        this.size = size;
        this.page = page;
        this.receiverId = receiverId;
        this.appName = appName;
        this.sign = sign;
    }

    public int getSize() {
        return size;
    }

    public int getPage() {
        return page;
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
