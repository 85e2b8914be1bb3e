/*
 * Maps TemplatePreview entities to the SQLite table TEMPLATE_PREVIEW through greenDAO's
 * AbstractDao, keyed by a Long id. createTable and dropTable manage the schema, bindValues writes
 * an entity into a statement, and both readEntity overloads rebuild entities from cursor rows. The
 * column order is shared by the Properties ordinals, the CREATE TABLE text, the bind indices
 * (ordinal + 1) and the cursor offsets (offset + ordinal), so adding or moving a column means
 * changing all four together. Boolean fields are stored as INTEGER 1 or 0, and a null field is
 * written and read back as SQL NULL.
 */
package cn.garmevio.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "TEMPLATE_PREVIEW".
 */
public class TemplatePreviewDao extends AbstractDao<TemplatePreview, Long> {

    /**
     * Matches the quoted table name that createTable and dropTable build into their SQL.
     */
    public static final String TABLENAME = "TEMPLATE_PREVIEW";

    /**
     * Properties of entity TemplatePreview.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each first argument is the column ordinal: Id is read at cursor offset + 0 and bound at
         * index 1, and its true flag marks it as the primary key, stored in the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Type = new Property(2, Integer.class, "type", false, "TYPE");
        public final static Property Restype = new Property(3, String.class, "restype", false, "RESTYPE");
        public final static Property Restype_id = new Property(4, Integer.class, "restype_id", false, "RESTYPE_ID");
        /**
         * ORDER is an SQL keyword, so any SQL built from this column name has to quote it, as
         * createTable does with every column.
         */
        public final static Property Order = new Property(5, Long.class, "order", false, "ORDER");
        public final static Property Tracking_code = new Property(6, Integer.class, "tracking_code", false, "TRACKING_CODE");
        public final static Property Tags = new Property(7, String.class, "tags", false, "TAGS");
        public final static Property Thumb_80 = new Property(8, String.class, "thumb_80", false, "THUMB_80");
        public final static Property Thumb_120 = new Property(9, String.class, "thumb_120", false, "THUMB_120");
        public final static Property Size = new Property(10, Integer.class, "size", false, "SIZE");
        public final static Property NeedFontId = new Property(11, String.class, "needFontId", false, "NEED_FONT_ID");
        public final static Property History = new Property(12, Long.class, "history", false, "HISTORY");
        public final static Property StyleJsonPath = new Property(13, String.class, "styleJsonPath", false, "STYLE_JSON_PATH");
        public final static Property Theme = new Property(14, Integer.class, "theme", false, "THEME");
        /**
         * The Boolean properties from here on are stored as INTEGER columns holding 1 for true and
         * 0 for false.
         */
        public final static Property NeedDown = new Property(15, Boolean.class, "needDown", false, "NEED_DOWN");
        public final static Property DownedSuccess = new Property(16, Boolean.class, "downedSuccess", false, "DOWNED_SUCCESS");
        public final static Property IsNewMustTip = new Property(17, Boolean.class, "isNewMustTip", false, "IS_NEW_MUST_TIP");
        public final static Property IsHide = new Property(18, Boolean.class, "isHide", false, "IS_HIDE");
        public final static Property Height = new Property(19, Integer.class, "height", false, "HEIGHT");
        public final static Property IsAssert = new Property(20, Boolean.class, "isAssert", false, "IS_ASSERT");
        public final static Property IsDraft = new Property(21, Boolean.class, "isDraft", false, "IS_DRAFT");
        public final static Property File_tracking_id = new Property(22, String.class, "file_tracking_id", false, "FILE_TRACKING_ID");
        /**
         * Float values live in REAL columns but pass through bindDouble and getFloat, so what is
         * read back has float precision.
         */
        public final static Property FontTopLineDistanceCoefficient = new Property(23, Float.class, "fontTopLineDistanceCoefficient", false, "FONT_TOP_LINE_DISTANCE_COEFFICIENT");
        public final static Property FontLeftLineDistanceCoefficient = new Property(24, Float.class, "fontLeftLineDistanceCoefficient", false, "FONT_LEFT_LINE_DISTANCE_COEFFICIENT");
        public final static Property OrderBackup = new Property(25, Long.class, "orderBackup", false, "ORDER_BACKUP");
        public final static Property Thumb_120Backup = new Property(26, String.class, "thumb_120Backup", false, "THUMB_120_BACKUP");
        public final static Property IsFavourite = new Property(27, Boolean.class, "isFavourite", false, "IS_FAVOURITE");
    }

    ;

    /**
     * Stays null when the one-argument constructor is used, and attachEntity passes that null on
     * to every entity it attaches.
     */
    private DaoSession daoSession;

    /**
     * Without a session, entities attached by this DAO receive a null session.
     */
    public TemplatePreviewDao(DaoConfig config) {
        super(config);
    }

    public TemplatePreviewDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Kept so that attachEntity can give the session to each entity this DAO loads.
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing when the table already exists, instead of
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Declaring '_id' as INTEGER PRIMARY KEY makes it SQLite's rowid, so an insert with no
        // bound id gets a key assigned by the database.
        db.execSQL("CREATE TABLE " + constraint + "'TEMPLATE_PREVIEW' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'TYPE' INTEGER," + // 2: type
                "'RESTYPE' TEXT," + // 3: restype
                "'RESTYPE_ID' INTEGER," + // 4: restype_id
                "'ORDER' INTEGER," + // 5: order
                "'TRACKING_CODE' INTEGER," + // 6: tracking_code
                "'TAGS' TEXT," + // 7: tags
                "'THUMB_80' TEXT," + // 8: thumb_80
                "'THUMB_120' TEXT," + // 9: thumb_120
                "'SIZE' INTEGER," + // 10: size
                "'NEED_FONT_ID' TEXT," + // 11: needFontId
                "'HISTORY' INTEGER," + // 12: history
                "'STYLE_JSON_PATH' TEXT," + // 13: styleJsonPath
                "'THEME' INTEGER," + // 14: theme
                "'NEED_DOWN' INTEGER," + // 15: needDown
                "'DOWNED_SUCCESS' INTEGER," + // 16: downedSuccess
                "'IS_NEW_MUST_TIP' INTEGER," + // 17: isNewMustTip
                "'IS_HIDE' INTEGER," + // 18: isHide
                "'HEIGHT' INTEGER," + // 19: height
                "'IS_ASSERT' INTEGER," + // 20: isAssert
                "'IS_DRAFT' INTEGER," + // 21: isDraft
                "'FILE_TRACKING_ID' TEXT," + // 22: file_tracking_id
                "'FONT_TOP_LINE_DISTANCE_COEFFICIENT' REAL," + // 23: fontTopLineDistanceCoefficient
                "'FONT_LEFT_LINE_DISTANCE_COEFFICIENT' REAL," + // 24: fontLeftLineDistanceCoefficient
                "'ORDER_BACKUP' INTEGER," + // 25: orderBackup
                "'THUMB_120_BACKUP' TEXT," + // 26: thumb_120Backup
                "'IS_FAVOURITE' INTEGER);"); // 27: isFavourite
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that is not there throws from execSQL.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TEMPLATE_PREVIEW'";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, TemplatePreview entity) {
        // The statement is reused across entities and a null field skips its bind, so without
        // clearing, a value left from the previous entity would be written in place of NULL.
        stmt.clearBindings();

        // Bind indices are the Properties ordinal plus one: id has ordinal 0 and binds at 1. A
        // null id stays NULL, so the database assigns the key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        // Integer fields are widened to long for bindLong; the TYPE column holds the same number.
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(3, type);
        }

        String restype = entity.getRestype();
        if (restype != null) {
            stmt.bindString(4, restype);
        }

        Integer restype_id = entity.getRestype_id();
        if (restype_id != null) {
            stmt.bindLong(5, restype_id);
        }

        // Long fields bind directly; a null order leaves the ORDER column NULL rather than zero.
        Long order = entity.getOrder();
        if (order != null) {
            stmt.bindLong(6, order);
        }

        Integer tracking_code = entity.getTracking_code();
        if (tracking_code != null) {
            stmt.bindLong(7, tracking_code);
        }

        String tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(8, tags);
        }

        String thumb_80 = entity.getThumb_80();
        if (thumb_80 != null) {
            stmt.bindString(9, thumb_80);
        }

        String thumb_120 = entity.getThumb_120();
        if (thumb_120 != null) {
            stmt.bindString(10, thumb_120);
        }

        Integer size = entity.getSize();
        if (size != null) {
            stmt.bindLong(11, size);
        }

        String needFontId = entity.getNeedFontId();
        if (needFontId != null) {
            stmt.bindString(12, needFontId);
        }

        Long history = entity.getHistory();
        if (history != null) {
            stmt.bindLong(13, history);
        }

        String styleJsonPath = entity.getStyleJsonPath();
        if (styleJsonPath != null) {
            stmt.bindString(14, styleJsonPath);
        }

        Integer theme = entity.getTheme();
        if (theme != null) {
            stmt.bindLong(15, theme);
        }

        // Booleans are bound as 1l for true and 0l for false, so a false value is stored as 0, not
        // NULL.
        Boolean needDown = entity.getNeedDown();
        if (needDown != null) {
            stmt.bindLong(16, needDown ? 1l : 0l);
        }

        Boolean downedSuccess = entity.getDownedSuccess();
        if (downedSuccess != null) {
            stmt.bindLong(17, downedSuccess ? 1l : 0l);
        }

        Boolean isNewMustTip = entity.getIsNewMustTip();
        if (isNewMustTip != null) {
            stmt.bindLong(18, isNewMustTip ? 1l : 0l);
        }

        Boolean isHide = entity.getIsHide();
        if (isHide != null) {
            stmt.bindLong(19, isHide ? 1l : 0l);
        }

        // HEIGHT sits at ordinal 19, between two Boolean columns, so it binds at index 20 with
        // bindLong.
        Integer height = entity.getHeight();
        if (height != null) {
            stmt.bindLong(20, height);
        }

        Boolean isAssert = entity.getIsAssert();
        if (isAssert != null) {
            stmt.bindLong(21, isAssert ? 1l : 0l);
        }

        Boolean isDraft = entity.getIsDraft();
        if (isDraft != null) {
            stmt.bindLong(22, isDraft ? 1l : 0l);
        }

        String file_tracking_id = entity.getFile_tracking_id();
        if (file_tracking_id != null) {
            stmt.bindString(23, file_tracking_id);
        }

        // The Float is widened to double for bindDouble; for example, 0.1f binds as about
        // 0.100000001.
        Float fontTopLineDistanceCoefficient = entity.getFontTopLineDistanceCoefficient();
        if (fontTopLineDistanceCoefficient != null) {
            stmt.bindDouble(24, fontTopLineDistanceCoefficient);
        }

        Float fontLeftLineDistanceCoefficient = entity.getFontLeftLineDistanceCoefficient();
        if (fontLeftLineDistanceCoefficient != null) {
            stmt.bindDouble(25, fontLeftLineDistanceCoefficient);
        }

        Long orderBackup = entity.getOrderBackup();
        if (orderBackup != null) {
            stmt.bindLong(26, orderBackup);
        }

        String thumb_120Backup = entity.getThumb_120Backup();
        if (thumb_120Backup != null) {
            stmt.bindString(27, thumb_120Backup);
        }

        // The last column, ordinal 27, binds at index 28; a new column must come after it, here
        // and in createTable.
        Boolean isFavourite = entity.getIsFavourite();
        if (isFavourite != null) {
            stmt.bindLong(28, isFavourite ? 1l : 0l);
        }
    }

    @Override
    protected void attachEntity(TemplatePreview entity) {
        // The base class is called first, and then the session is handed to the entity so the
        // entity holds it once loaded.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block in the cursor; a NULL _id gives a
        // null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public TemplatePreview readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so column n is read at
        // offset + n. The arguments follow the constructor's parameter order, which has to match
        // the Properties ordinals. A Boolean column is read as getShort != 0, so 1 (or any other
        // nonzero value, such as 2) gives true, 0 gives false, and NULL gives null.
        TemplatePreview entity = new TemplatePreview( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // type
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // restype
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // restype_id
                cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // order
                cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // tracking_code
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // tags
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // thumb_80
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // thumb_120
                cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // size
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // needFontId
                cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // history
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // styleJsonPath
                cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // theme
                cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0, // needDown
                cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0, // downedSuccess
                cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0, // isNewMustTip
                cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0, // isHide
                cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // height
                cursor.isNull(offset + 20) ? null : cursor.getShort(offset + 20) != 0, // isAssert
                cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0, // isDraft
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // file_tracking_id
                cursor.isNull(offset + 23) ? null : cursor.getFloat(offset + 23), // fontTopLineDistanceCoefficient
                cursor.isNull(offset + 24) ? null : cursor.getFloat(offset + 24), // fontLeftLineDistanceCoefficient
                cursor.isNull(offset + 25) ? null : cursor.getLong(offset + 25), // orderBackup
                cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // thumb_120Backup
                cursor.isNull(offset + 27) ? null : cursor.getShort(offset + 27) != 0 // isFavourite
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, TemplatePreview entity, int offset) {
        // Overwrites every field of an existing entity, the id included, and sets a field to null
        // when its column is NULL, so no old value survives the call.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setRestype(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRestype_id(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setOrder(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setTracking_code(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setTags(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setThumb_80(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setThumb_120(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSize(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setNeedFontId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setHistory(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setStyleJsonPath(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setTheme(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        // Same Boolean rule as in the constructor path: a nonzero short is true and NULL clears
        // the field to null.
        entity.setNeedDown(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
        entity.setDownedSuccess(cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0);
        entity.setIsNewMustTip(cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0);
        entity.setIsHide(cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0);
        entity.setHeight(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setIsAssert(cursor.isNull(offset + 20) ? null : cursor.getShort(offset + 20) != 0);
        entity.setIsDraft(cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0);
        entity.setFile_tracking_id(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setFontTopLineDistanceCoefficient(cursor.isNull(offset + 23) ? null : cursor.getFloat(offset + 23));
        entity.setFontLeftLineDistanceCoefficient(cursor.isNull(offset + 24) ? null : cursor.getFloat(offset + 24));
        entity.setOrderBackup(cursor.isNull(offset + 25) ? null : cursor.getLong(offset + 25));
        entity.setThumb_120Backup(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setIsFavourite(cursor.isNull(offset + 27) ? null : cursor.getShort(offset + 27) != 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(TemplatePreview entity, long rowId) {
        // The rowId returned by the insert becomes the entity's id; since _id is the rowid, this
        // equals the stored key.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(TemplatePreview entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that entities of this type may be updated in place,
        // not just inserted or deleted.
        return true;
    }

}
