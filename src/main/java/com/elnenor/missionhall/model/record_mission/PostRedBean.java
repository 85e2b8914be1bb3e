package com.elnenor.missionhall.model.record_mission;

/**
 * 任务记录已读的返回
 */
public class PostRedBean {
}
