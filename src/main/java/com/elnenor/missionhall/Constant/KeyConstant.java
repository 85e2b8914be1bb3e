/*
 * Shared boolean flags, all false at start, plus string keys for the agreement and the Android
 * platform name.
 */
package com.elnenor.missionhall.Constant;

public class KeyConstant {
    public static boolean enabledFlag = false;

    public static boolean readyFlag = false;

    public static boolean syncFlag = false;

    /** 网络协议 */
    public static String agreementKey = "agreement";

    /** 安卓平台 */
    public static String androidPlatform = "ANDROID";
}
