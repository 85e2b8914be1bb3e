/*
 * Response handler that writes into a ReadIsHasRed: a non-null result whose isData() is false sets
 * hasRed, and true clears it.
 */
package com.elnenor.missionhall.utils.gz_Iutil;

import com.elnenor.missionhall.model.mission_hall.CnachholbarMission;
import com.elnenor.missionhall.utils.http.OkHttpUICallback;

import java.io.IOException;

import okhttp3.Call;

class ReadIsHasRedCallback extends OkHttpUICallback.ResultCallback<CnachholbarMission> {
    /**
     * Must be assigned before onSuccess runs, since it is used without a check.
     */
    ReadIsHasRed owner;
    @Override
    public void onSuccess(CnachholbarMission redCount) {
        // A null result, like an error, leaves hasRed unchanged.
        if (redCount != null) {
            if(!redCount.isData()){
                owner.hasRed = true;
            }else{
                owner.hasRed = false;
            }
        }
    }

    @Override
    public void onError(Call call, IOException e) {

    }
}
