/*
 * Declares an empty public class in the MIUI utilities package.
 */
package com.elnenor.missionhall.utils.MIUI;

public class MIUIUtils {
}
