package com.elnenor.missionhall.model.interact_gz;

/**
 * 跳转事件：任务大厅经 EventBus 请主程序打开 jumpLink
 */
public class MissionJumpTask {
    public String jumpLink;

    public MissionJumpTask(String jumpLink) {
        this.jumpLink = jumpLink;
    }
}
