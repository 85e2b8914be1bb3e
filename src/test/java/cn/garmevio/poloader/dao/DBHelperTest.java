package cn.garmevio.poloader.dao;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    @Test
    public void downloadQueueKeepsTasksAndChunksInPoloadDb() {
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues task = new ContentValues();
        task.put("file_name", "a.zip");
        task.put("url", "http://localhost/a.zip");
        task.put("state", 1);
        long taskId = db.insert("tasks", null, task);
        ContentValues chunk = new ContentValues();
        chunk.put("task_id", taskId);
        chunk.put("begin", 0);
        chunk.put("end", 99);
        db.insert("chunks", null, chunk);

        Cursor c = db.rawQuery("SELECT t.file_name, c.end FROM tasks t JOIN chunks c ON c.task_id = t.id", null);
        c.moveToFirst();
        assertEquals("a.zip", c.getString(0));
        assertEquals(99, c.getInt(1));
        c.close();
        db.close();
        
    }
}
