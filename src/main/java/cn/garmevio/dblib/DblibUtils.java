/*
 * Keeps one lazily created DAO session over the writable "jane-db" database; initDatabase must run
 * before getDaoSession, which returns null until then.
 */
package cn.garmevio.dblib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.garmevio.dao.DaoMaster;
import cn.garmevio.dao.DaoSession;

public class DblibUtils {
    private static DaoSession daoSession = null;

    public static synchronized void initDatabase(Context context){
        // Once a session exists, later calls are ignored, whatever Context they pass.
        if(daoSession == null){
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "jane-db", null);
            SQLiteDatabase db = helper.getWritableDatabase();
            DaoMaster daomaster = new DaoMaster(db);
            daoSession = daomaster.newSession();
        }
    }

    public static synchronized DaoSession getDaoSession() {
        return daoSession;
    }
}
