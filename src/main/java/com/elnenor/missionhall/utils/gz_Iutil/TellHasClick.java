/*
 * Tells the server that a receiver clicked a layer's red dot. Both report methods build the same
 * signed parameter map as ReadRedCount and wrap it in a ReadLayerRed JSON body.
 * reportClickWithLogType also adds appLogType to the signature and the body. postClickReport then
 * sends the JSON asynchronously to readLogByLayerUrl; nothing is returned, and a success is only
 * logged.
 */
package com.elnenor.missionhall.utils.gz_Iutil;

import android.text.TextUtils;

import com.elnenor.missionhall.Constant.HttpConstant;
import com.elnenor.missionhall.model.mission_hall.ReadLayerRed;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.http.OkHttpManager;
import com.elnenor.missionhall.utils.http.OkHttpUICallback;
import com.elnenor.missionhall.utils.http.UrlEncryption;
import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

/**
 * Description：告诉后台点击了按钮<br>
 */
public class TellHasClick {

    /**
     * An empty receiver id is dropped without sending any request.
     */
    public void reportClick(String reciverId, String redCountCode) {
        if (!TextUtils.isEmpty(reciverId)) {
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("receiverId", reciverId);
            // The same timestamp string is signed and placed in the body, so both carry identical
            // values.
            String time = String.valueOf(System.currentTimeMillis());
            paramsMap.put(HttpConstant.timestampKey, time);
            paramsMap.put("layer", redCountCode);

            String sign = UrlEncryption.sign(paramsMap);

            ReadLayerRed layerRed = new ReadLayerRed(reciverId, redCountCode, sign, time);

            String jsonString = JSON.toJSONString(layerRed);

            Logger.d("isRemindVisable", "isRemindVisable: " + jsonString);

            postClickReport(jsonString);

        }
    }


    public void reportClickWithLogType(String reciverId, String redCountCode, String LogType) {
        if (!TextUtils.isEmpty(reciverId)) {
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("receiverId", reciverId);
            String time = String.valueOf(System.currentTimeMillis());
            paramsMap.put(HttpConstant.timestampKey, time);
            paramsMap.put("layer", redCountCode);
            // appLogType joins the signed keys, so for the same id and layer the signature differs
            // from reportClick's.
            paramsMap.put("appLogType", LogType);


            String sign = UrlEncryption.sign(paramsMap);

            // The five-argument constructor carries the log type into the JSON body alongside the
            // signature.
            ReadLayerRed layerRed = new ReadLayerRed(reciverId, redCountCode, sign, time, LogType);

            String jsonString = JSON.toJSONString(layerRed);

            Logger.d("isRemindVisable", "isRemindVisable: " + jsonString);

            postClickReport(jsonString);

        }
    }

    public void postClickReport(String jsonString) {
        try {
            // postJson enqueues and returns at once; onSuccess runs later on the main thread
            // through OkHttpManager's handler.
            OkHttpManager.getInstance().postJson(HttpConstant.readLogByLayerUrl, jsonString, new OkHttpUICallback.ResultCallback<Object>() {
                @Override
                public void onSuccess(Object g) {
                    Logger.d("isRemindVisable", "点击了按钮，告诉后台已经点击了小红点");
                }

                // Failures are ignored here, including JSON parse errors, which OkHttpManager
                // turns into an IOException.
                @Override
                public void onError(Call call, IOException e) {

                }
            });

        } catch (IOException e) {
            // Needed for postJson's throws clause; network failures arrive through onError
            // instead.
            e.printStackTrace();
        }


    }

}
