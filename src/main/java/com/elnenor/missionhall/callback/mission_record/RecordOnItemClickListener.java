package com.elnenor.missionhall.callback.mission_record;

import android.widget.ImageView;

import com.elnenor.missionhall.model.record_mission.RecordData;

/**
 * 任务记录条目的点击
 */
public interface RecordOnItemClickListener {
    void onItemClick(RecordData.DataBeanX.DataBean dataBean, int position, ImageView view);
}
