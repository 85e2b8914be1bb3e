/*
 * Response callback for TransferToJoinMission requests that only writes a debug log line under the
 * MissionInfoActivity tag on success or failure. The parsed response and the error are not read,
 * and nothing else changes.
 */
package com.elnenor.missionhall.ui.activities;

import com.elnenor.missionhall.model.missioninfo.responsebean.TransferToJoinMission;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.http.OkHttpUICallback;

import java.io.IOException;

import okhttp3.Call;

class TransferToJoinMissionCallback extends OkHttpUICallback.ResultCallback<TransferToJoinMission> {
    @Override
    public void onSuccess(TransferToJoinMission transferToJoinMission) {
        Logger.d("MissionInfoActivity", "transferToJoinMission  --------------------  onSuccess:  succuss");
    }

    @Override
    public void onError(Call call, IOException e) {
        Logger.d("MissionInfoActivity", "transferToJoinMission  -----------------  onError:  fail");
    }
}
