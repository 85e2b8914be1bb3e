/*
 * Response handler for a TransferToJoinMission result; it only logs success or failure and
 * discards the parsed object. Its type argument lets ResultCallback resolve the type that
 * OkHttpManager parses the JSON into.
 */
package com.elnenor.missionhall.utils.gz_Iutil;

import com.elnenor.missionhall.model.missioninfo.responsebean.TransferToJoinMission;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.http.OkHttpUICallback;

import java.io.IOException;

import okhttp3.Call;

class TransferJoinMissionCallback extends OkHttpUICallback.ResultCallback<TransferToJoinMission> {

    @Override
    public void onSuccess(TransferToJoinMission transferToJoinMission) {
        Logger.d("transferToJoinMission", "transferToJoinMission   onSuccess:  succuss");
    }

    @Override
    public void onError(Call call, IOException e) {
        Logger.d("transferToJoinMission", "transferToJoinMission   onError:  fail");
    }
}
