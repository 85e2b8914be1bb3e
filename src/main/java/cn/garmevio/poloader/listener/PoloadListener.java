package cn.garmevio.poloader.listener;

/**
 * 下载任务管理接口
 */

public interface PoloadListener {

    /**
     * 任务开始
     *
     * @param taskId        任务 Id
     * @param isResumable   是否支持断点续传
     * @param contentLength 文件总大小
     * @param bytesRead     已下载的文件大小
     */
    void onStart(long taskId, boolean isResumable, long contentLength, long bytesRead);

    /**
     * 暂停下载
     *
     * @param taskId    任务 Id
     * @param fileName  文件名
     */
    void onPause(long taskId, String fileName);

    /**
     * 更新进度回调
     *
     * @param taskId    任务 Id
     * @param fileName  文件名
     * @param progress  已下载文件的百分比
     */
    void onProcess(long taskId, String fileName, double progress);

    /**
     * 下载结束，但任务未下载是否完成
     *
     * @param taskId    任务 Id
     * @param fileName  文件名
     */
    void onDownloadFinish(long taskId, String fileName);

    /**
     * 开始合并文件
     *
     * @param taskId    任务 Id
     * @param fileName  文件名
     */
    void onRebuildStart(long taskId, String fileName);

    /**
     * 合并文件完成
     *
     * @param taskId    任务 Id
     * @param fileName  文件名
     */
    void onRebuildFinish(long taskId, String fileName);

    /**
     * 任务完成
     *
     * @param taskId    任务 Id
     * @param fileName  文件名
     * @param filePath  文件路径
     */
    void onComplete(long taskId, String fileName, String filePath);

    /**
     * 下载失败
     *
     * @param taskId    任务 Id
     * @param fileName  文件名
     * @param errorCode 错误码
     */
    void onError(long taskId, String fileName, int errorCode);

}
