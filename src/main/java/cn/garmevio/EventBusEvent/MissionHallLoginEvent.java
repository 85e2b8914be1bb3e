/*
 * Two-constant enum reporting a login outcome: success or failure.
 */
package cn.garmevio.EventBusEvent;

public enum MissionHallLoginEvent {
    //成功
    SUCCSS,
    //失败
    FAIL
}
