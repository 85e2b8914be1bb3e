package com.elnenor.missionhall.model.mission_hall;

/**
 * 是否有未读消息的返回（hasUnreadLog）
 */
public class CnachholbarMission {

    private boolean data;

    public boolean isData() {
        return data;
    }

    public void setData(boolean data) {
        this.data = data;
    }
}
