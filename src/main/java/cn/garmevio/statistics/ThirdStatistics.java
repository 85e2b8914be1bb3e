/*
 * Reports page start and end to both the Baidu mobstat StatService and TongJi2, logging each call.
 */
package cn.garmevio.statistics;

import android.content.Context;
import android.util.Log;

import com.baidu.mobstat.StatService;

public class ThirdStatistics {
    /**
     * 页面开始统计
     */
    public static void onPageStart(Context context, String pageName) {
        // Both context and pageName must be non-null; otherwise neither tracker is called and only
        // a log line is written.
        if (context != null && pageName != null) {
            StatService.onPageStart(context, pageName);
            TongJi2.startPage(context, pageName);
            Log.i("ThirdStatistics", "onPageStart: pageName = " + pageName);
        } else {
            Log.i("ThirdStatistics", "onPageStart: context == null pageName = " + pageName);
        }
    }

    /**
     * 页面结束统计
     */
    public static void onPageEnd(Context context, String pageName) {
        // Mirrors onPageStart and should be paired with it using the same pageName.
        if (context != null && pageName != null) {
            StatService.onPageEnd(context, pageName);
            TongJi2.endPage(context, pageName);
            Log.i("ThirdStatistics", "onPageEnd: pageName = " + pageName);
        } else {
            Log.i("ThirdStatistics", "onPageEnd: context == null pageName = " + pageName);
        }
    }
}
