/*
 * Empty class in the gz_Iutil package, marked deprecated.
 */
package com.elnenor.missionhall.utils.gz_Iutil;

@Deprecated
public class TransferJoinMission {
}
