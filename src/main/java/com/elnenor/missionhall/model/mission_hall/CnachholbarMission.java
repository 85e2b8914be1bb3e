package com.elnenor.missionhall.model.mission_hall;

/**
 * 是否有未读消息的返回（hasUnreadLog）
 */
public class CnachholbarMission {
    private boolean success;
    private int code;
    private boolean data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isData() {
        return data;
    }

    public void setData(boolean data) {
        this.data = data;
    }

}
