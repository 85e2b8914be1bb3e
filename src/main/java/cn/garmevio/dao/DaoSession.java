/*
 * Holds one DAO per entity for a single session, built from the configuration map a DaoMaster
 * supplies. The constructor copies each shared DaoConfig, sets its identity scope to the requested
 * type, wraps it in the matching DAO and registers that DAO under its entity class. clear later
 * empties those same per-session scopes.
 */
package cn.garmevio.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * 用于处理数据库相关管理
 */

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configurations, each holding the identity scope that
     * clear empties.
     */
    private final DaoConfig templatePreviewDaoConfig;
    private final DaoConfig res_arrDaoConfig;
    private final DaoConfig previewDicDaoConfig;
    private final DaoConfig thumbDaoConfig;

    private final TemplatePreviewDao templatePreviewDao;
    private final res_arrDao res_arrDao;
    private final previewDicDao previewDicDao;
    private final thumbDao thumbDao;
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // Cloning keeps this session's identity scope apart from other sessions built from the
        // same map; get returns null for a class the DaoMaster did not register, so the chained
        // clone call would then throw.
        templatePreviewDaoConfig = daoConfigMap.get(TemplatePreviewDao.class).clone();
        templatePreviewDaoConfig.initIdentityScope(type);

        res_arrDaoConfig = daoConfigMap.get(res_arrDao.class).clone();
        res_arrDaoConfig.initIdentityScope(type);

        previewDicDaoConfig = daoConfigMap.get(previewDicDao.class).clone();
        previewDicDaoConfig.initIdentityScope(type);

        thumbDaoConfig = daoConfigMap.get(thumbDao.class).clone();
        thumbDaoConfig.initIdentityScope(type);

        // Each DAO gets its cloned config and this session, so the DAOs share the session's
        // database.
        templatePreviewDao = new TemplatePreviewDao(templatePreviewDaoConfig, this);
        res_arrDao = new res_arrDao(res_arrDaoConfig, this);
        previewDicDao = new previewDicDao(previewDicDaoConfig,this);
        thumbDao = new thumbDao(thumbDaoConfig,this);

        // Maps each entity class to its DAO for the base session's entity-typed operations.
        registerDao(TemplatePreview.class, templatePreviewDao);
        registerDao(res_arr.class, res_arrDao);
        registerDao(previewDic.class, previewDicDao);
        registerDao(thumb.class, thumbDao);
    }

    /**
     * Empties only the cached entities in each identity scope; no database rows are changed.
     */
    public void clear() {
        templatePreviewDaoConfig.getIdentityScope().clear();
        res_arrDaoConfig.getIdentityScope().clear();
        previewDicDaoConfig.getIdentityScope().clear();
        thumbDaoConfig.getIdentityScope().clear();
    }

    public TemplatePreviewDao getTemplatePreviewDao() {
        return templatePreviewDao;
    }

    public cn.garmevio.dao.res_arrDao getRes_arrDao() {
        return res_arrDao;
    }

    public previewDicDao getPreviewDicDao() {
        return previewDicDao;
    }

    public thumbDao getThumbDao() {
        return thumbDao;
    }




}
