package com.elnenor.missionhall.callback.mission_record;

import com.elnenor.missionhall.model.record_mission.ParentOfRecord;

import java.util.ArrayList;

/**
 * 任务记录请求的结果：按日期插入标题行后的列表，或失败信息
 */
public interface RecordCallBack {
    void onSuccess(ArrayList<ParentOfRecord> list);

    void onFailure(String msg);
}
