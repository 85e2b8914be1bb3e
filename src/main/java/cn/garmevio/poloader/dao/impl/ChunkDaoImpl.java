/*
 * Splits a task into byte-range chunks, stores them as rows of the chunks table, and reads or
 * removes them again. countChunks turns a task's contentLength and chunkCount into inclusive
 * ranges and inserts one ChunkInfo row per range. getChunks rebuilds ChunkInfo objects through
 * readFromCursor, and deleteByTask removes rows whose id column equals the given value.
 * setDbHelper must be called before any other method, because each of them uses the database field
 * it sets.
 */
package cn.garmevio.poloader.dao.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.garmevio.poloader.dao.ChunkDao;
import cn.garmevio.poloader.dao.DBHelper;
import cn.garmevio.poloader.entity.ChunkInfo;
import cn.garmevio.poloader.entity.TaskInfo;
import cn.garmevio.poloader.utils.SqlString;

import java.util.ArrayList;
import java.util.List;

public class ChunkDaoImpl implements ChunkDao {

    private SQLiteDatabase database;

    @Override
    public void setDbHelper(DBHelper dbHelper) {
        database = dbHelper.getWritableDatabase();
    }

    @Override
    public int countChunks(TaskInfo task) {

        // Holds the row id of the latest insert. The return value steps back chunkCount - 1 from
        // it: a last row of 12 with 3 chunks gives 10, the first chunk's id when the rows took
        // consecutive ids.
        long lastRow = 0;

        // A nonzero contentLength needs a nonzero chunkCount, or the division throws
        // ArithmeticException. With contentLength 0 no row is inserted, lastRow stays 0 and the
        // method returns 1 - chunkCount.
        if (task.contentLength != 0) {

            // 计算切割后的每个块的大小
            long unitChunkSize = task.contentLength / task.chunkCount;

            for (int i = 0; i < task.chunkCount; i++) {

                ChunkInfo chunk = new ChunkInfo(task.taskId);

                // 设置每个块的范围
                if (i == 0) {
                    chunk.beginOffset = 0;
                } else {
                    // Ranges are inclusive. With contentLength 10 and chunkCount 3, unitChunkSize
                    // is 3 and the chunks are 0-3, 4-6 and 7-9. The last chunk always ends at
                    // contentLength - 1, so it covers the bytes left over by the integer division.
                    chunk.beginOffset = unitChunkSize * i + 1;
                }

                if (i == task.chunkCount - 1) {
                    chunk.endOffset = task.contentLength - 1;
                } else {
                    chunk.endOffset = unitChunkSize * (i + 1);
                }

                // 插入数据库
                lastRow = database.insert("chunks", null, chunk.toContentValues());
            }
        }

        // 返回第一个插入的块的行 id
        return ((int) lastRow) - task.chunkCount + 1;
    }

    @Override
    public List<ChunkInfo> getChunks(int taskId) {
        List<ChunkInfo> chunkList = new ArrayList<>();

        // SQLite accepts == as equality. No ORDER BY is given, so the rows come back in no
        // declared order.
        String sql = "SELECT * FROM chunks WHERE task_id == " + taskId;

        Cursor cursor = database.rawQuery(sql, null);

        // moveToFirst is false on an empty result, so an unknown task yields an empty list, never
        // null.
        if (cursor.moveToFirst()) {
            do {
                ChunkInfo chunkInfo = new ChunkInfo(taskId);
                chunkInfo.readFromCursor(cursor);
                chunkList.add(chunkInfo);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return chunkList;
    }

    @Override
    public synchronized boolean deleteByTask(int taskId) {
        String where = "id=" + SqlString.fromInt(taskId);
        // delete returns the number of affected rows, so the result is true only when at least one
        // row was removed.
        return database.delete("chunks", where, null) != 0;
    }

}
