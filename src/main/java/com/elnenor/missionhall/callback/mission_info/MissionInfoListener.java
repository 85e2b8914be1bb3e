/*
 * Declares an empty generic interface with no methods.
 */
package com.elnenor.missionhall.callback.mission_info;

public interface MissionInfoListener<T> {
}
