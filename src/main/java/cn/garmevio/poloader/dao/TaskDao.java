package cn.garmevio.poloader.dao;

import cn.garmevio.poloader.entity.TaskInfo;

import java.util.List;

/**
 * 数据库中任务的接口
 */
public interface TaskDao extends BaseDao {
    /**
     * 根据ID返回DB中的任务
     *
     * @param id
     * @return
     */
    TaskInfo getTask(int id);

    /**
     * 通过url返回DB中的任务
     *
     * @param url
     * @return
     */
    TaskInfo findByUrl(String url);

    /**
     * 向DB插入一个任务
     *
     * @param task
     * @return
     */
    long insertTask(TaskInfo task);

    /**
     * 更新DB任务
     *
     * @param task
     * @return
     */
    boolean updateTask(TaskInfo task);

    /**
     * 指定ID删除DB中的任务
     *
     * @param taskId
     * @return
     */
    boolean deleteTask(int taskId);

    /**
     * 根据url是否存在DB任务
     *
     * @param url
     * @return
     */
    boolean exists(String url);

    /**
     * 返回DB中指定状态的任务
     *
     * @param state
     * @return
     */
    List<TaskInfo> getTasksByState(int state);

}
