package cn.garmevio.poloader.cst;

/**
 * 任务队列的排序
 */
public interface QueueSort {
}
