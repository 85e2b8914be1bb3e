/*
 * Defines the schema version, creates and drops the four entity tables through their DAOs, and
 * migrates older databases in place. DevOpenHelper.onUpgrade walks from the stored version up to
 * SCHEMA_VERSION, and each step runs in its own transaction. In each step a table is moved to a
 * backup name, recreated under a temporary name, and filled by INSERT ... SELECT *. New columns
 * are then appended and the table is renamed back. The step out of versions 1 and 2 then fills the
 * new backup columns through initNewColumnData. A DaoMaster instance registers every DAO class on
 * an open database so newSession can pass the resulting configuration map to each DaoSession.
 */
package cn.garmevio.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both SQLiteOpenHelper and AbstractDaoMaster; raising it makes Android call
     * onUpgrade with the stored version as oldVersion, and a version with no case in the upgrade
     * switch is passed over without any change.
     */
    public static final int SCHEMA_VERSION = 4;

    /**
     * 创建所有Table
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // onCreate passes false here, as it runs only on a database that did not exist yet.
        TemplatePreviewDao.createTable(db, ifNotExists);
        res_arrDao.createTable(db, ifNotExists);
        previewDicDao.createTable(db, ifNotExists);
        thumbDao.createTable(db, ifNotExists);
    }

    /**
     * 删除所有
     */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // ifExists is forwarded unchanged to each of the four DAOs.
        TemplatePreviewDao.dropTable(db, ifExists);
        res_arrDao.dropTable(db, ifExists);
        previewDicDao.dropTable(db, ifExists);
        thumbDao.dropTable(db, ifExists);
    }

    /**
     * Fills the backup columns added by the version 1/2 step from data already in each row. It
     * must run after TEMPLATE_PREVIEW, RES_ARR and PREVIEW_DIC have their new columns and final
     * names, and inside the caller's transaction so that any exception rolls the whole step back.
     */
    private static void initNewColumnData(SQLiteDatabase db) {
        // The single projection string still yields four columns, read below by index 0 to 3 in
        // that order.
        Cursor cursor = db.query("TEMPLATE_PREVIEW", new String[]{"_id,TAGS,THUMB_120,FILE_TRACKING_ID"}, null, null, null, null, null, null);
        try {
        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            String tags = cursor.getString(1);
            String thumb120 = cursor.getString(2);
            String tracking = cursor.getString(3);

            // Only a value starting with "http" is kept for THUMB_120_BACKUP; null, empty or any
            // other value, such as a relative path, is stored as an empty string.
            if(TextUtils.isEmpty(thumb120) || !thumb120.startsWith("http")){
                thumb120 = "";
            }

            long order = 0;
            if (TextUtils.isEmpty("" + order)) {
                order = 0;
            }
            // order is the text between the first <order> and the first </order> in TAGS, so tags
            // "a<order>12</order>" gives 12; content that is not a whole number makes parseLong
            // throw, which aborts and rolls back the upgrade step.
            if (tags != null && tags.contains("<order>") && tags.contains("</order>")) {
                order = Long.parseLong(tags.substring(tags.indexOf("<order>") + "<order>".length(), tags.indexOf("</order>")));
            }

            String info = "";
            // Same extraction for <info>; when the tags are missing, info stays empty and that
            // empty string is still written.
            if (tags != null && tags.contains("<info>") && tags.contains("</info>")) {
                info = tags.substring(tags.indexOf("<info>") + "<info>".length(), tags.indexOf("</info>"));
            }
            //存入新的数据
            ContentValues values = new ContentValues();
            // Both coefficients start at 0.0 for migrated rows, and the row is matched by its _id
            // together with its FILE_TRACKING_ID.
            values.put("FONT_TOP_LINE_DISTANCE_COEFFICIENT", 0.0f);
            values.put("FONT_LEFT_LINE_DISTANCE_COEFFICIENT", 0.0f);
            values.put("ORDER_BACKUP", order);
            values.put("THUMB_120_BACKUP", thumb120);
            db.update("TEMPLATE_PREVIEW", values, "_id=? AND FILE_TRACKING_ID=? ",
                    new String[]{"" + id, tracking});
            // Clearing lets one ContentValues serve both updates, so the RES_ARR update carries
            // only INFO_BACKUP.
            values.clear();

            values.put("INFO_BACKUP", info);
            // The RES_ARR row updated is the one whose _id equals this template's FILE_TRACKING_ID
            // text.
            db.update("RES_ARR", values, "_id=?  ",
                    new String[]{tracking});
            values.clear();
        }
        } finally {
            cursor.close();
        }

        // Second pass: each PREVIEW_DIC row gets PREVIEW_IMAGE_BACKUP under the same "http" prefix
        // rule used for THUMB_120.
        Cursor cursor2 = db.query("PREVIEW_DIC", new String[]{"_id,PREVIEW_IMAGE"}, null, null, null, null, null, null);
        while (cursor2.moveToNext()) {
            int id = cursor2.getInt(0);
            String previewImage = cursor2.getString(1);

            if(TextUtils.isEmpty(previewImage) || !previewImage.startsWith("http")){
                previewImage = "";
            }

            ContentValues values = new ContentValues();
            values.put("PREVIEW_IMAGE_BACKUP", previewImage);
            db.update("PREVIEW_DIC", values, "_id=? ",new String[]{"" + id});
            values.clear();
        }
        cursor2.close();
    }

    /**
     * Builds the 23-column version 2 layout under the temporary name newTEMPLATE_PREVIEW; the
     * SELECT * copy from backupTEMPLATE_PREVIEW lines up only if the old table has these columns
     * in this order.
     */
    public static void createTableTEMPLATE_PREVIEW(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'newTEMPLATE_PREVIEW' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'TYPE' INTEGER," + // 2: type
                "'RESTYPE' TEXT," + // 3: RESTYPE
                "'RESTYPE_ID' INTEGER," + // 4: RESTYPE_ID
                "'ORDER' INTEGER," + // 5: order
                "'TRACKING_CODE' INTEGER," + // 6: trackingcode
                "'TAGS' TEXT," + // 7: tags
                "'THUMB_80' TEXT," + // 8: thumb80
                "'THUMB_120' TEXT," + // 9: thumb120
                "'SIZE' INTEGER," + // 10: size
                "'NEED_FONT_ID' TEXT," + // 11: needfontids
                "'HISTORY' INTEGER," + // 12: histroy
                "'STYLE_JSON_PATH' TEXT," + // 13: styleJsonPath
                "'THEME' INTEGER," + // 14: theme
                "'NEED_DOWN' INTEGER," + // 15: needdown
                "'DOWNED_SUCCESS' INTEGER," + // 16: isDownSuccess
                "'IS_NEW_MUST_TIP' INTEGER," + // 17: isMustTip
                "'IS_HIDE' INTEGER," + // 18: isHide
                "'HEIGHT' INTEGER," + // 19: height
                "'IS_ASSERT' INTEGER," + // 20: isAssert
                "'IS_DRAFT' INTEGER," + // 21: isDraft
                "'FILE_TRACKING_ID' TEXT);"); // 22: tableId
    }

    /**
     * Same temporary name with the 27 columns a version 3 TEMPLATE_PREVIEW holds after the 1/2
     * step: the 23 above plus the four columns appended there, in the order they were added.
     */
    public static void createTableTEMPLATE_PREVIEW3(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'newTEMPLATE_PREVIEW' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'TYPE' INTEGER," + // 2: type
                "'RESTYPE' TEXT," + // 3: RESTYPE
                "'RESTYPE_ID' INTEGER," + // 4: RESTYPE_ID
                "'ORDER' INTEGER," + // 5: order
                "'TRACKING_CODE' INTEGER," + // 6: trackingcode
                "'TAGS' TEXT," + // 7: tags
                "'THUMB_80' TEXT," + // 8: thumb80
                "'THUMB_120' TEXT," + // 9: thumb120
                "'SIZE' INTEGER," + // 10: size
                "'NEED_FONT_ID' TEXT," + // 11: needfontids
                "'HISTORY' INTEGER," + // 12: histroy
                "'STYLE_JSON_PATH' TEXT," + // 13: styleJsonPath
                "'THEME' INTEGER," + // 14: theme
                "'NEED_DOWN' INTEGER," + // 15: needdown
                "'DOWNED_SUCCESS' INTEGER," + // 16: isDownSuccess
                "'IS_NEW_MUST_TIP' INTEGER," + // 17: isMustTip
                "'IS_HIDE' INTEGER," + // 18: isHide
                "'HEIGHT' INTEGER," + // 19: height
                "'IS_ASSERT' INTEGER," + // 20: isAssert
                "'IS_DRAFT' INTEGER," + // 21: isDraft
                "'FILE_TRACKING_ID' TEXT," + // 22: tableId
                "'FONT_TOP_LINE_DISTANCE_COEFFICIENT' REAL," + // 23: FONT_TOP_LINE_DISTANCE_COEFFICIENT
                "'FONT_LEFT_LINE_DISTANCE_COEFFICIENT' REAL," +// 24:font_left_line_distance_coefficient
                "'ORDER_BACKUP' INTEGER," +// 25:order_backup
                "'THUMB_120_BACKUP' TEXT);"); // 26: thumb120_backup
    }

    /**
     * 创建newPREVIEW_DIC表
     */
    public static void createTablePREVIEW_DIC(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Seven columns matching the PREVIEW_DIC that SELECT * copies in; PREVIEW_IMAGE_BACKUP is
        // appended afterwards by ALTER TABLE, not here.
        db.execSQL("CREATE TABLE " + constraint + "'newPREVIEW_DIC' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'PREVIEW_IMAGE' TEXT," + // 1: previewImage
                "'PREVIEW_TITLE' TEXT," + // 2: previewTitle
                "'PREVIEW_DESCRIPTIONS' TEXT," + // 3: previewDescriptions
                "'PREVIEW_LOCK' TEXT," + // 4: previewLock
                "'SHARE_TEXT' TEXT," + // 5: ShareText
                "'SHARELINK' TEXT);"); // 6: shareLink
    }

    /**
     * 创建newRES_ARR表
     */
    public static void createTableRES_ARR(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // RES_ID is NOT NULL, so a copied row with a null RES_ID makes the INSERT fail and the
        // step roll back; INFO_BACKUP is appended later by ALTER TABLE.
        db.execSQL("CREATE TABLE " + constraint + "'newRES_ARR' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'INFO' TEXT," + // 1: info
                "'PROPORTION' TEXT," + // 2: proportion
                "'MAX_PIC_NUM' INTEGER," + // 3: maxPicNum
                "'MIN_PIC_NUM' INTEGER," + // 4: minPicNum
                "'RES_ID' INTEGER NOT NULL);"); // 5: resId
    }

    /**
     * Fixes the version given to SQLiteOpenHelper at SCHEMA_VERSION and builds a fresh database
     * through the DAOs; subclasses supply onUpgrade.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("db123", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Each pass handles the upgrade out of version index. With newVersion 4 and oldVersion
            // 1, case 1 sets index to 2, the increment makes it 3, case 3 runs, and 4 ends the
            // loop; oldVersion 3 runs case 3 alone.
            for (int index = oldVersion; index < newVersion; index++) {
                Log.i("db123", "index =  " + index);
                switch (index) {
                    case 1:
                    case 2:
                        // 版本1和2走同一次迁移，之后继续从版本3升级
                        index = 2;
                        db.beginTransaction();
                        // TEMPLATE_PREVIEW ends up as backupTEMPLATE_PREVIEW, which frees
                        // newTEMPLATE_PREVIEW for the fresh table. Rows are then copied across,
                        // the backup is dropped, four columns are added and the table takes its
                        // old name again; PREVIEW_DIC and RES_ARR follow the same sequence below.
                        try {
                            //从2升级到3
                            //修改表名
                            db.execSQL("ALTER TABLE TEMPLATE_PREVIEW RENAME TO newTEMPLATE_PREVIEW;");

                            //修改新表名
                            db.execSQL("ALTER TABLE newTEMPLATE_PREVIEW RENAME TO backupTEMPLATE_PREVIEW;");

                            //创建新表
                            createTableTEMPLATE_PREVIEW(db, false);

                            //恢复旧表数据
                            db.execSQL("INSERT INTO newTEMPLATE_PREVIEW SELECT *  FROM backupTEMPLATE_PREVIEW;");

                            // Dropped only after the copy, so the rows always exist in one of the
                            // two tables.
                            db.execSQL("DROP TABLE backupTEMPLATE_PREVIEW;"); // 删除表

                            //增加新字段
                            db.execSQL("ALTER TABLE newTEMPLATE_PREVIEW ADD COLUMN FONT_TOP_LINE_DISTANCE_COEFFICIENT REAL;");
                            db.execSQL("ALTER TABLE newTEMPLATE_PREVIEW ADD COLUMN FONT_LEFT_LINE_DISTANCE_COEFFICIENT REAL;");
                            db.execSQL("ALTER TABLE newTEMPLATE_PREVIEW ADD COLUMN ORDER_BACKUP INTEGER;");
                            db.execSQL("ALTER TABLE newTEMPLATE_PREVIEW ADD COLUMN THUMB_120_BACKUP TEXT;");

                            //修改新表名
                            db.execSQL("ALTER TABLE newTEMPLATE_PREVIEW RENAME TO TEMPLATE_PREVIEW;");

                            db.execSQL("ALTER TABLE PREVIEW_DIC RENAME TO newPREVIEW_DIC;");

                            //修改新表名
                            db.execSQL("ALTER TABLE newPREVIEW_DIC RENAME TO backupPREVIEW_DIC;");

                            createTablePREVIEW_DIC(db,false);

                            //恢复旧表数据
                            db.execSQL("INSERT INTO newPREVIEW_DIC SELECT *  FROM backupPREVIEW_DIC;");
                            db.execSQL("DROP TABLE backupPREVIEW_DIC;"); // 删除表
                            //增加新字段
                            db.execSQL("ALTER TABLE newPREVIEW_DIC ADD COLUMN PREVIEW_IMAGE_BACKUP TEXT;");
                            //修改新表名
                            db.execSQL("ALTER TABLE newPREVIEW_DIC RENAME TO PREVIEW_DIC;");


                            db.execSQL("ALTER TABLE RES_ARR RENAME TO newRES_ARR;");

                            //修改新表名
                            db.execSQL("ALTER TABLE newRES_ARR RENAME TO backupRES_ARR;");

                            createTableRES_ARR(db,false);

                            //恢复旧表数据
                            db.execSQL("INSERT INTO newRES_ARR SELECT *  FROM backupRES_ARR;");
                            db.execSQL("DROP TABLE backupRES_ARR;"); // 删除表
                            //增加新字段
                            db.execSQL("ALTER TABLE newRES_ARR ADD COLUMN INFO_BACKUP TEXT;");
                            //修改新表名
                            db.execSQL("ALTER TABLE newRES_ARR RENAME TO RES_ARR;");

                            // Runs last, once all three tables have their final names and new
                            // columns, which its queries and updates address directly.
                            initNewColumnData(db);

                            // Without this mark, endTransaction rolls back every statement above,
                            // renames included.
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                        break;
                    // Rebuilds the 27-column table and appends IS_FAVOURITE; the table goes
                    // straight to the backup name because createTableTEMPLATE_PREVIEW3 takes
                    // newTEMPLATE_PREVIEW.
                    case 3:
                        db.beginTransaction();
                        try {
                            //增加新字段
                            //修改表名
                            db.execSQL("ALTER TABLE TEMPLATE_PREVIEW RENAME TO backupTEMPLATE_PREVIEW;");

                            createTableTEMPLATE_PREVIEW3(db, false);

                            //恢复旧表数据
                            db.execSQL("INSERT INTO newTEMPLATE_PREVIEW SELECT *  FROM backupTEMPLATE_PREVIEW;");

                            db.execSQL("DROP TABLE backupTEMPLATE_PREVIEW;"); // 删除表

                            db.execSQL("ALTER TABLE newTEMPLATE_PREVIEW ADD COLUMN IS_FAVOURITE INTEGER;");

                            //修改新表名
                            db.execSQL("ALTER TABLE newTEMPLATE_PREVIEW RENAME TO TEMPLATE_PREVIEW;");
                            db.setTransactionSuccessful();

                        } catch (SQLException e) {
                            // A SQL failure is logged and rethrown. The transaction ends without
                            // being marked successful, so this step's changes are rolled back and
                            // the upgrade does not complete.
                            Log.i("db123", "index =  " + index);
                            throw e;
                        }finally {
                            db.endTransaction();
                        }
                        break;
                }
            }
        }
    }

    /**
     * 构造函数，注册所有DAO
     */
    public DaoMaster(SQLiteDatabase db) {
        // Registering each DAO class builds the daoConfigMap that newSession hands on; DaoSession
        // looks up all four classes in it, so both lists have to name the same DAOs.
        super(db, SCHEMA_VERSION);
        registerDaoClass(TemplatePreviewDao.class);
        registerDaoClass(res_arrDao.class);
        registerDaoClass(previewDicDao.class);
        registerDaoClass(thumbDao.class);
    }

    /**
     * 用于操作数据库
     */
    @Override
    public DaoSession newSession() {
        // Uses a session-wide identity scope; the overload below lets the caller choose another
        // scope type.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
