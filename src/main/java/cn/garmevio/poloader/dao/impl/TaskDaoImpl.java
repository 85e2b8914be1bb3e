/*
 * Persists download tasks in the tasks table, converting between rows and TaskInfo objects through
 * toContentValues and readFromCursor. setDbHelper must run first to open the writable database
 * that all the other methods share. getTask and findByUrl return a fresh TaskInfo that keeps its
 * defaults, including taskId 0, when no row matches. getTasksByState builds its SELECT from an
 * order code and leaves out rows whose state is 5.
 */
package cn.garmevio.poloader.dao.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.garmevio.poloader.dao.DBHelper;
import cn.garmevio.poloader.dao.TaskDao;
import cn.garmevio.poloader.entity.TaskInfo;
import cn.garmevio.poloader.utils.SqlString;

import java.util.ArrayList;
import java.util.List;

public class TaskDaoImpl implements TaskDao {

    private SQLiteDatabase database;

    @Override
    public void setDbHelper(DBHelper dbHelper) {
        database = dbHelper.getWritableDatabase();
    }

    @Override
    public long insertTask(TaskInfo task) {
        // insert returns the new row id, or -1 when SQLite rejects the row. A taskId of 0 leaves
        // the id column out, so SQLite assigns the id.
        return database.insert("tasks", null, task.toContentValues());
    }

    @Override
    public synchronized boolean deleteTask(int taskId) {
        String where = "id=" + SqlString.fromInt(taskId);
        // An unknown id removes nothing and returns false.
        return database.delete("tasks", where, null) != 0;
    }

    @Override
    public boolean updateTask(TaskInfo task) {
        // The row is matched by taskId, and a nonzero id is also written back as a column, so the
        // row keeps its id.
        String where = "id=" + task.taskId;
        return database.update("tasks", task.toContentValues(), where, null) != 0;
    }

    @Override
    public TaskInfo getTask(int taskId) {
        String sql = "SELECT * FROM tasks WHERE id=" + SqlString.fromInt(taskId);

        Cursor cursor = database.rawQuery(sql, null);

        TaskInfo task = new TaskInfo();

        // Only the first matching row is read. With no match the caller gets a TaskInfo with
        // taskId 0 and null strings.
        if (cursor.moveToFirst()) {
            task.readFromCursor(cursor);
        }

        cursor.close();

        return task;
    }

    @Override
    public List<TaskInfo> getTasksByState(int order) {
        List<TaskInfo> taskList = new ArrayList<>();

        // Every order code keeps this filter. Codes 0 and 1 add a condition without an ORDER BY,
        // and any code outside 0 to 5 leaves the query unsorted.
        String sql = "SELECT * FROM tasks WHERE state!=" + SqlString.fromInt(5);

        switch (order) {
            case 0: // 只获取高优先级任务
                sql += " AND is_priority=" + SqlString.fromInt(1);
                break;
            case 1: // 只获取普通等级任务
                sql += " AND is_priority=" + SqlString.fromInt(0);
                break;
            case 2: // 按优先级顺序
                // Priority tasks store is_priority as 1, so ASC lists normal tasks first.
                sql += " ORDER BY is_priority ASC";
                break;
            case 3: // 按优先级倒序
                sql += " ORDER BY is_priority DESC";
                break;
            case 4: // 按照添加顺序倒序获取任务列表
                sql += " ORDER BY id DESC";
                break;
            case 5: // 按照添加顺序获取任务列表
                sql += " ORDER BY id ASC";
                break;
            default:
                break;
        }

        Cursor cursor = database.rawQuery(sql, null);

        if (cursor != null) {
            cursor.moveToFirst();
            // isAfterLast is true at once for an empty result, so no TaskInfo is added.
            while (!cursor.isAfterLast()) {
                TaskInfo task = new TaskInfo();
                task.readFromCursor(cursor);
                taskList.add(task);

                cursor.moveToNext();
            }
            cursor.close();
        }

        return taskList;
    }

    @Override
    public TaskInfo findByUrl(String url) {
        // The url argument is compared with the file_name column, and only the first matching row
        // is used.
        String sql = "SELECT * FROM tasks WHERE file_name=" + SqlString.fromString(url);

        Cursor cursor = database.rawQuery(sql, null);

        TaskInfo task = new TaskInfo();

        if (cursor != null && cursor.moveToFirst()) {
            task.readFromCursor(cursor);
        }

        cursor.close();

        return task;
    }

    @Override
    public boolean exists(String fileName) {
        String sql = "SELECT * FROM tasks WHERE file_name=" + SqlString.fromString(fileName);
        Cursor cursor = database.rawQuery(sql, null);

        // Any count above zero, duplicates included, means the file name exists.
        boolean isExists = cursor.getCount() != 0;

        cursor.close();

        return isExists;
    }

}
