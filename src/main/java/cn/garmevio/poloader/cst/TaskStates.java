package cn.garmevio.poloader.cst;

/**
 * 任务状态
 */
public interface TaskStates {
}
