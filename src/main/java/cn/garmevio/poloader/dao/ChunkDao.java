package cn.garmevio.poloader.dao;

import cn.garmevio.poloader.entity.ChunkInfo;
import cn.garmevio.poloader.entity.TaskInfo;

import java.util.List;

/**
 * 数据库任务分段接口
 */
public interface ChunkDao extends BaseDao {
    /**
     * 返回某个任务的分段
     *
     * @param taskId
     * @return
     */
    List<ChunkInfo> getChunks(int taskId);

    /**
     * 返回chunk条目数
     *
     * @param task
     * @return
     */
    int countChunks(TaskInfo task);

    /**
     * 根据任务ID删除任务的所有分段
     *
     * @param taskId
     * @return
     */
    boolean deleteByTask(int taskId);

}
