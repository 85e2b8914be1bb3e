/*
 * Writes debug lines to the Android log under the tag "Api", either as given or after
 * LogParser.formatJson, and the public enabled flag silences both methods at once.
 */
package cn.garmevio.api.utils;

import android.util.Log;

import cn.garmevio.apiManage.utils.log.LogParser;

public class L {
    public static boolean enabled = true;

    public static void logParsed(String strContent) {
        if (enabled) {
            Log.d("Api", LogParser.formatJson(strContent));
        }
    }

    public static void log(String strContent) {
        if (enabled) {
            Log.d("Api", strContent);
        }
    }
}
