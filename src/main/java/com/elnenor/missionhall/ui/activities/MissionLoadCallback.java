package com.elnenor.missionhall.ui.activities;

import com.elnenor.missionhall.model.mission_hall.Task;
import com.elnenor.missionhall.utils.http.OkHttpUICallback;

import java.io.IOException;

import okhttp3.Call;

/**
 * Callback that appends a further page of missions. activity must be set before a request uses it.
 */
class MissionLoadCallback extends OkHttpUICallback.ResultCallback<Task> {

    HallActivity activity;

    @Override
    public void onSuccess(Task task) {
        activity.adapter.notifyItemRemoved(activity.adapter.getItemCount());
        activity.refreshLayout.finishRefresh(0);
        // Cleared on success so that the next load-more can start.
        activity.loadingMore = false;
        activity.adapter.appendMissions(task.getData());
    }

    @Override
    public void onError(Call call, IOException e) {
        activity.refreshLayout.finishRefresh(0);
        activity.loadingMore = false;
    }
}
