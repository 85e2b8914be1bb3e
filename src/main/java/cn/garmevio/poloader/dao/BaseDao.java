package cn.garmevio.poloader.dao;

/**
 * 数据库接口
 */
public interface BaseDao {
    /**
     * 设置数据库
     *
     * @param helper
     */
    void setDbHelper(DBHelper helper);
}
