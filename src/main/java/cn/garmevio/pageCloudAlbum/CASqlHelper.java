package cn.garmevio.pageCloudAlbum;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.garmevio.cloudAlbum1.TransPortInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the transfer queue in a database, so unfinished transfers survive a restart (the home
 * page puts them back in the queue).
 */
public class CASqlHelper extends SQLiteOpenHelper {
    private static final String TABLE = "transport";
    private static CASqlHelper instance;

    public static synchronized CASqlHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CASqlHelper(context.getApplicationContext());
        }
        return instance;
    }

    private CASqlHelper(Context context) {
        super(context, "cloud_album.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, state INTEGER, url TEXT,"
                + " local_path TEXT, file_size INTEGER, folder_id TEXT, folder_name TEXT, file_path TEXT, source_path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static ContentValues values(TransPortInfo info) {
        ContentValues values = new ContentValues();
        values.put("uid", info.getUid());
        values.put("state", info.getState());
        values.put("url", info.getUrl());
        values.put("local_path", info.getLocalPath());
        values.put("file_size", info.getFileSize());
        values.put("folder_id", info.getFolderId());
        values.put("folder_name", info.getFolderName());
        values.put("file_path", info.getFilePath());
        values.put("source_path", info.getSourcePath());
        return values;
    }

    /** Stores info, or updates its row when it has one. */
    public synchronized void save(TransPortInfo info) {
        if (info.getId() < 0) {
            info.setId(getWritableDatabase().insert(TABLE, null, values(info)));
        } else {
            getWritableDatabase().update(TABLE, values(info), "_id = ?", new String[]{String.valueOf(info.getId())});
        }
    }

    public synchronized void delete(TransPortInfo info) {
        getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(info.getId())});
    }

    public synchronized List<TransPortInfo> queryTransPortInfos(String uid) {
        List<TransPortInfo> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, null, "uid = ?", new String[]{uid == null ? "" : uid}, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                TransPortInfo info = new TransPortInfo();
                info.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                info.setUid(cursor.getString(cursor.getColumnIndexOrThrow("uid")));
                info.setState(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
                info.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                info.setLocalPath(cursor.getString(cursor.getColumnIndexOrThrow("local_path")));
                info.setFileSize(cursor.getLong(cursor.getColumnIndexOrThrow("file_size")));
                info.setFolderId(cursor.getString(cursor.getColumnIndexOrThrow("folder_id")));
                info.setFolderName(cursor.getString(cursor.getColumnIndexOrThrow("folder_name")));
                info.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("file_path")));
                info.setSourcePath(cursor.getString(cursor.getColumnIndexOrThrow("source_path")));
                list.add(info);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
