package cn.garmevio.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

/**
 * DAO for table "RES_ARR". The columns are those DaoMaster's migration leaves: INFO_BACKUP last.
 */
public class res_arrDao extends AbstractDao<res_arr, Long> {

    public static final String TABLENAME = "RES_ARR";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Info = new Property(1, String.class, "info", false, "INFO");
        public final static Property Proportion = new Property(2, String.class, "proportion", false, "PROPORTION");
        public final static Property MaxPicNum = new Property(3, int.class, "maxPicNum", false, "MAX_PIC_NUM");
        public final static Property MinPicNum = new Property(4, int.class, "minPicNum", false, "MIN_PIC_NUM");
        public final static Property Res_id = new Property(5, long.class, "res_id", false, "RES_ID");
        public final static Property InfoBackup = new Property(6, String.class, "infoBackup", false, "INFO_BACKUP");
    }

    private Query<res_arr> templatePreview_Res_arrQuery;

    public res_arrDao(DaoConfig config) {
        super(config);
    }

    public res_arrDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'RES_ARR' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'INFO' TEXT," + // 1: info
                "'PROPORTION' TEXT," + // 2: proportion
                "'MAX_PIC_NUM' INTEGER," + // 3: maxPicNum
                "'MIN_PIC_NUM' INTEGER," + // 4: minPicNum
                "'RES_ID' INTEGER NOT NULL," + // 5: res_id
                "'INFO_BACKUP' TEXT);"); // 6: infoBackup
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RES_ARR'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, res_arr entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String info = entity.getInfo();
        if (info != null) {
            stmt.bindString(2, info);
        }
        String proportion = entity.getProportion();
        if (proportion != null) {
            stmt.bindString(3, proportion);
        }
        stmt.bindLong(4, entity.getMaxPicNum());
        stmt.bindLong(5, entity.getMinPicNum());
        stmt.bindLong(6, entity.getRes_id());
        String infoBackup = entity.getInfoBackup();
        if (infoBackup != null) {
            stmt.bindString(7, infoBackup);
        }
    }

    @Override
    protected void attachEntity(res_arr entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(session);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public res_arr readEntity(Cursor cursor, int offset) {
        return new res_arr( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // info
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // proportion
                cursor.getInt(offset + 3), // maxPicNum
                cursor.getInt(offset + 4), // minPicNum
                cursor.getLong(offset + 5), // res_id
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // infoBackup
        );
    }

    @Override
    public void readEntity(Cursor cursor, res_arr entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setInfo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setProportion(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMaxPicNum(cursor.getInt(offset + 3));
        entity.setMinPicNum(cursor.getInt(offset + 4));
        entity.setRes_id(cursor.getLong(offset + 5));
        entity.setInfoBackup(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected Long updateKeyAfterInsert(res_arr entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(res_arr entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * The resources of template res_id (the to-many relation TemplatePreview.getRes_arr reads).
     */
    public List<res_arr> _queryTemplatePreview_Res_arrList(Long res_id) {
        synchronized (this) {
            if (templatePreview_Res_arrQuery == null) {
                QueryBuilder<res_arr> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Res_id.eq(null));
                templatePreview_Res_arrQuery = queryBuilder.build();
            }
        }
        Query<res_arr> query = templatePreview_Res_arrQuery.forCurrentThread();
        query.setParameter(0, res_id);
        return query.list();
    }
}
