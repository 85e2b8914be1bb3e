/*
 * Asks the backend for update info by a GET on route Init/UpdateApp with no params, and the
 * listener receives the result decoded as AppUpdateInfo.
 */
package cn.garmevio.api.req.appupdate;

import cn.garmevio.api.ApiReq;
import cn.garmevio.api.listener.ReqListener;

import java.util.HashMap;
import java.util.Map;

public class AppUpdateReq {

    public static void requestUpdateInfo(ReqListener<AppUpdateInfo> listener) {
        String apiInd = "Init/UpdateApp";
        Map<String, String> prams = new HashMap<>();
        ApiReq.getRequest(apiInd, prams, listener, AppUpdateInfo.class);
    }
}
