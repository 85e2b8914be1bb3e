package com.elnenor.missionhall.model.mission_hall;

import java.util.List;

/**
 * 未读消息的返回（getUnreadLogByType），data 的条数即红点数
 */
public class RedCount {
    private List<Object> data;

    public List<Object> getData() {
        return data;
    }

    public void setData(List<Object> data) {
        this.data = data;
    }

}
