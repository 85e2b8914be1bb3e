/*
 * Defines the SQLite database "poload.db" at schema version 1, holding a tasks table and a chunks
 * table whose task_id column holds a task's id. onCreate runs both CREATE TABLE IF NOT EXISTS
 * statements. onUpgrade drops both tables and calls onCreate again, so any version change rebuilds
 * the schema.
 */
package cn.garmevio.poloader.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class DBHelper extends SQLiteOpenHelper {//SQLiteOpenHelper--》create SQLite//CursorFactory 用来创建Cursor对象的工厂，就是运行查询的查询句柄
    private final String tasksTableSql =
            "CREATE TABLE IF NOT EXISTS tasks " +
                    "(id INTEGER PRIMARY KEY AUTOINCREMENT, file_name VARCHAR( 128 ) NOT NULL, " +
                    "content_length INTEGER, state INT( 3 ), " +
                    "url VARCHAR( 256 ), bytes_read INTEGER, chunks INT( 2 ), " +
                    "is_resumable BOOLEAN, is_priority BOOLEAN, " +
                    "dir_path VARCHAR( 256 ),suffix VARCHAR( 32 ) ); ";
    private final String chunksTableSql =
            "CREATE TABLE IF NOT EXISTS chunks " +
                    "(id INTEGER PRIMARY KEY AUTOINCREMENT, task_id INTEGER, " +
                    "begin INTEGER, end INTEGER, is_completed BOOLEAN  ); ";

    public DBHelper(Context context) {
        // Passing null as the CursorFactory makes queries use the default cursor.
        super(context, "poload.db", null, 1);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every stored task and chunk row is discarded here before the tables are recreated.
        db.execSQL("DROP TABLE IF EXISTS tasks");
        db.execSQL("DROP TABLE IF EXISTS chunks");
        onCreate(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(tasksTableSql);
        db.execSQL(chunksTableSql);
    }

    /**
     * Empty, so it only inherits the _ID and _COUNT column names from BaseColumns; TaskColumns
     * below is the same.
     */
    public class ChunkColumns implements BaseColumns {

    }

    public class TaskColumns implements BaseColumns {

    }

}
