/*
 * Holds one byte range of a task's download and maps it to and from a row of the chunks table.
 * toContentValues feeds inserts, and readFromCursor fills the fields from a query row.
 */
package cn.garmevio.poloader.entity;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * <p>Chunk 主要由起始字节和结束字节构成，另外还包括是否完成下载字段。</p>
 */

public class ChunkInfo {

    /**
     * Chunk 在数据库中的 id
     */
    public int chunkId = 0;

    /**
     * 拥有该 Chunk 的 Task Id
     */
    public int taskId;

    /**
     * 该 Chunk 块起始字节偏移
     */
    public long beginOffset;

    /**
     * 结束字节偏移
     */
    public long endOffset;

    /**
     * 是否完成下载任务
     */
    public boolean isCompleted;

    public ChunkInfo(int taskId) {
        this.taskId = taskId;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // A chunkId of 0 marks a chunk that is not yet stored. The id column is then omitted, so
        // SQLite picks the id.
        if (chunkId != 0) {
            values.put("id", chunkId);
        }
        values.put("task_id", taskId);
        values.put("begin", beginOffset);
        values.put("end", endOffset);
        values.put("is_completed", isCompleted);
        return values;
    }

    public void readFromCursor(Cursor cursor) {
        // The cursor must be on a row that has all five columns.
        chunkId = cursor.getInt(cursor.getColumnIndex("id"));
        taskId = cursor.getInt(cursor.getColumnIndex("task_id"));
        beginOffset = cursor.getLong(cursor.getColumnIndex("begin"));
        endOffset = cursor.getLong(cursor.getColumnIndex("end"));
        // is_completed is stored from a boolean, so any positive integer reads back as true.
        isCompleted = cursor.getInt(cursor.getColumnIndex("is_completed")) > 0;
    }

}
