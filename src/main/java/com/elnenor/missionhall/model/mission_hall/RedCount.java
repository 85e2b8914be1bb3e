package com.elnenor.missionhall.model.mission_hall;

import java.util.List;

/**
 * 未读消息的返回（getUnreadLogByType），data 的条数即红点数
 */
public class RedCount {
    private boolean success;
    private int code;
    private List<Object> data;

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

    public List<Object> getData() {
        return data;
    }

    public void setData(List<Object> data) {
        this.data = data;
    }

}
