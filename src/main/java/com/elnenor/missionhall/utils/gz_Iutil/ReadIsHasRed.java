/*
 * Holds one public boolean flag, which ReadIsHasRedCallback sets from a server response.
 */
package com.elnenor.missionhall.utils.gz_Iutil;

/**
 * 是读取，是否有红点
 */
public class ReadIsHasRed {
    public boolean hasRed;
}
