package com.elnenor.missionhall.model.interact_gz;

/**
 * 统计事件：任务大厅经 EventBus 交给主程序统计，content 是统计的事件名（编号不保留）
 */
public class MissionTojiEvent {
    public String content;

    public MissionTojiEvent(String content, String id) {
        this.content = content;
    }
}
