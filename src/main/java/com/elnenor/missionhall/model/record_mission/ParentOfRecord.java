package com.elnenor.missionhall.model.record_mission;

/**
 * 任务记录列表的一行：日期标题行（isTitle, title）或一条记录（bean）
 */
public class ParentOfRecord {
    public boolean isTitle;
    public String title;
    public RecordData.DataBeanX.DataBean bean;

    public ParentOfRecord(boolean isTitle, String title, RecordData.DataBeanX.DataBean bean) {
        this.isTitle = isTitle;
        this.title = title;
        this.bean = bean;
    }
}
