package cn.garmevio.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "PREVIEW_DIC". A row shares its id with the RES_ARR row it describes.
 */
public class previewDicDao extends AbstractDao<previewDic, Long> {

    public static final String TABLENAME = "PREVIEW_DIC";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PreviewImage = new Property(1, String.class, "previewImage", false, "PREVIEW_IMAGE");
        public final static Property PreviewTitle = new Property(2, String.class, "previewTitle", false, "PREVIEW_TITLE");
        public final static Property PreviewDescriptions = new Property(3, String.class, "previewDescriptions", false, "PREVIEW_DESCRIPTIONS");
        public final static Property PreviewLock = new Property(4, String.class, "previewLock", false, "PREVIEW_LOCK");
        public final static Property ShareText = new Property(5, String.class, "shareText", false, "SHARE_TEXT");
        public final static Property Sharelink = new Property(6, String.class, "sharelink", false, "SHARELINK");
        public final static Property PreviewImageBackup = new Property(7, String.class, "previewImageBackup", false, "PREVIEW_IMAGE_BACKUP");
    }

    public previewDicDao(DaoConfig config) {
        super(config);
    }

    public previewDicDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'PREVIEW_DIC' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'PREVIEW_IMAGE' TEXT," + // 1: previewImage
                "'PREVIEW_TITLE' TEXT," + // 2: previewTitle
                "'PREVIEW_DESCRIPTIONS' TEXT," + // 3: previewDescriptions
                "'PREVIEW_LOCK' TEXT," + // 4: previewLock
                "'SHARE_TEXT' TEXT," + // 5: shareText
                "'SHARELINK' TEXT," + // 6: sharelink
                "'PREVIEW_IMAGE_BACKUP' TEXT);"); // 7: previewImageBackup
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PREVIEW_DIC'");
    }

    private static void bindString(SQLiteStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, previewDic entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        bindString(stmt, 2, entity.getPreviewImage());
        bindString(stmt, 3, entity.getPreviewTitle());
        bindString(stmt, 4, entity.getPreviewDescriptions());
        bindString(stmt, 5, entity.getPreviewLock());
        bindString(stmt, 6, entity.getShareText());
        bindString(stmt, 7, entity.getSharelink());
        bindString(stmt, 8, entity.getPreviewImageBackup());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    private static String string(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    @Override
    public previewDic readEntity(Cursor cursor, int offset) {
        return new previewDic( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                string(cursor, offset + 1), // previewImage
                string(cursor, offset + 2), // previewTitle
                string(cursor, offset + 3), // previewDescriptions
                string(cursor, offset + 4), // previewLock
                string(cursor, offset + 5), // shareText
                string(cursor, offset + 6), // sharelink
                string(cursor, offset + 7) // previewImageBackup
        );
    }

    @Override
    public void readEntity(Cursor cursor, previewDic entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPreviewImage(string(cursor, offset + 1));
        entity.setPreviewTitle(string(cursor, offset + 2));
        entity.setPreviewDescriptions(string(cursor, offset + 3));
        entity.setPreviewLock(string(cursor, offset + 4));
        entity.setShareText(string(cursor, offset + 5));
        entity.setSharelink(string(cursor, offset + 6));
        entity.setPreviewImageBackup(string(cursor, offset + 7));
    }

    @Override
    protected Long updateKeyAfterInsert(previewDic entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(previewDic entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
