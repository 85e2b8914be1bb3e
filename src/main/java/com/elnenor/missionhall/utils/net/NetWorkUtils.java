package com.elnenor.missionhall.utils.net;

import android.content.Context;

/**
 * 网络状态判断，交给主程序的 NetWorkUtils
 */
public class NetWorkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return cn.garmevio.utils.NetWorkUtils.isNetworkAvailable(context);
    }
}
