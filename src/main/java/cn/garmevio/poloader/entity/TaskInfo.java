/*
 * Describes one download task and converts it to and from a row of the tasks table. The full
 * constructor builds a new task for insertion, with taskId 0, an empty suffix and no bytes read.
 * The empty constructor gives a blank object that readFromCursor fills from a query row. Two
 * columns differ from their field names: chunkCount is stored as chunks and resumable as
 * is_resumable.
 */
package cn.garmevio.poloader.entity;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * <p>下载任务的详细信息，可持久化保存到数据库。</p>
 */

public class TaskInfo {

    /**
     * 任务在数据库中的 id
     */
    public int taskId = 0;

    /**
     * 任务的 Url
     */
    public String url = null;

    /**
     * 文件保存的目录
     */
    public String dirPath = null;

    /**
     * 配置的文件名
     */
    public String fileName = null;

    /**
     * 文件后缀
     */
    public String suffix = null;

    /**
     * 分割的块数
     */
    public int chunkCount = 0;

    /**
     * 当前状态
     */
    public int state = 0;

    /**
     * 文件的总大小
     */
    public long contentLength = 0;

    /**
     * 已经下载的字节数
     */
    public long bytesRead = 0;

    /**
     * 是否为高优先级任务
     */
    public boolean isPriority = false;

    /**
     * 是否支持断点续传
     */
    public boolean resumable = true;

    /**
     * Leaves every field at its default. The task DAO returns such an object unchanged, with
     * taskId 0, when a lookup finds no row.
     */
    public TaskInfo() {

    }

    public TaskInfo(String url, String dirPath, String fileName, int chunkCount, int state, long contentLength, boolean isPriority) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
        suffix = "";
        this.chunkCount = chunkCount;
        this.state = state;
        this.contentLength = contentLength;
        bytesRead = 0;
        resumable = true;
        this.isPriority = isPriority;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // A taskId of 0 means the task is not yet stored, so the id is left out and the insert
        // gets a new row id. Otherwise the id is written, and an update keeps the same id.
        if (taskId != 0) {
            values.put("id", taskId);
        }
        values.put("file_name", fileName);
        values.put("content_length", contentLength);
        values.put("state", state);
        values.put("url", url);
        values.put("bytes_read", bytesRead);
        values.put("chunks", chunkCount);
        values.put("is_resumable", resumable);
        values.put("dir_path", dirPath);
        values.put("suffix", suffix);
        values.put("is_priority", isPriority);
        return values;
    }

    /**
     * The cursor must be positioned on a row of the tasks table. The two boolean fields come back
     * true for any positive stored integer.
     */
    public void readFromCursor(Cursor cursor) {
        taskId = cursor.getInt(cursor.getColumnIndex("id"));
        url = cursor.getString(cursor.getColumnIndex("url"));
        dirPath = cursor.getString(cursor.getColumnIndex("dir_path"));
        fileName = cursor.getString(cursor.getColumnIndex("file_name"));
        suffix = cursor.getString(cursor.getColumnIndex("suffix"));
        chunkCount = cursor.getInt(cursor.getColumnIndex("chunks"));
        state = cursor.getInt(cursor.getColumnIndex("state"));
        contentLength = cursor.getLong(cursor.getColumnIndex("content_length"));
        bytesRead = cursor.getLong(cursor.getColumnIndex("bytes_read"));
        isPriority = cursor.getInt(cursor.getColumnIndex("is_priority")) > 0;
        resumable = cursor.getInt(cursor.getColumnIndex("is_resumable")) > 0;
    }
}
