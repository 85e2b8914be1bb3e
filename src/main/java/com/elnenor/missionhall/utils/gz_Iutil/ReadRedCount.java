/*
 * Asks the server synchronously whether unread red-dot records exist for a receiver and layer.
 * isRemindVisible signs the receiver id, timestamp and layer with UrlEncryption and serializes
 * them as a ReadLayerRed JSON body. requestRedCount posts that body through
 * OkHttpManager.postJsonSync and sets hasData from whether the returned list is non-empty.
 */
package com.elnenor.missionhall.utils.gz_Iutil;

import android.text.TextUtils;

import com.elnenor.missionhall.Constant.HttpConstant;
import com.elnenor.missionhall.model.mission_hall.ReadLayerRed;
import com.elnenor.missionhall.model.mission_hall.RedCount;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.http.OkHttpManager;
import com.elnenor.missionhall.utils.http.UrlEncryption;
import com.alibaba.fastjson.JSON;

import java.util.HashMap;

import okhttp3.Response;

/**
 * Description：查询指定层级的红点数据，判断是否需要显示红点
 */
public class ReadRedCount {

    public boolean hasData;

    /**
     * Blocks on network I/O, so it must not be called on the main thread. With an empty id no
     * request is made and the previous hasData is returned.
     */
    public boolean isRemindVisible(String reciverId, String redCountCode) {
        if (!TextUtils.isEmpty(reciverId)) {
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("receiverId", reciverId);
            // One timestamp goes into both the signed map and the body, so the signed and the sent
            // values match.
            String time = String.valueOf(System.currentTimeMillis());
            paramsMap.put(HttpConstant.timestampKey, time);
            paramsMap.put("layer", redCountCode);

            String sign = UrlEncryption.sign(paramsMap);

            ReadLayerRed layerRed = new ReadLayerRed(reciverId, redCountCode, sign, time);

            String jsonString = JSON.toJSONString(layerRed);

            Logger.d("isRemindVisable", "isRemindVisable: " + jsonString);

            // Runs to completion before the return below, so hasData already reflects this
            // request.
            requestRedCount(jsonString);

        }
        return hasData;
    }

    private void requestRedCount(String jsonString) {
        try {
            Response response = OkHttpManager.getInstance().postJsonSync(HttpConstant.unreadLogByTypeUrl, jsonString);

            String string = response.body().string();
            Logger.d("sssssss","sssssss" + string);

            RedCount redCount = JSON.parseObject(string, RedCount.class);
            Logger.d("sssssss","sssssss" +"   :"+redCount.getData().size());

            // Any non-empty list means a red dot; for example 3 records set hasData true and 0 set
            // it false.
            if (redCount.getData().size()>0) {
                hasData = true;
            }else{
                hasData = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, whether network, parsing or null data, reports no red dot.
            hasData = false;
        }


    }


}
