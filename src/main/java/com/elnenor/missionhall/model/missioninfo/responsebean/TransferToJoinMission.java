package com.elnenor.missionhall.model.missioninfo.responsebean;

/**
 * 参与任务上报的返回
 */
public class TransferToJoinMission {
}
