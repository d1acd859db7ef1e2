/*
 * Gives each session its own DownloadDao. It copies the master's registered config, attaches an
 * identity scope of the requested type, and registers the DAO for DownloadEntity so generic
 * session calls for that class go to it.
 */
package cn.draromex.browser.download;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * 用于 DownloadDao 对数据库的操作会话
 */
public class DownloadDaoSession extends AbstractDaoSession{

    private final DaoConfig daoConfig;
    private final DownloadDao downloadDao;

    public DownloadDaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloned so that the identity scope set next belongs to this session and not to the config
        // shared in the master's map.
        daoConfig = daoConfigMap.get(DownloadDao.class).clone();
        daoConfig.initIdentityScope(type);

        downloadDao = new DownloadDao(daoConfig, this);

        registerDao(DownloadEntity.class, downloadDao);
    }

    /**
     * Drops this session's cached entities, so later loads read rows from the database again.
     */
    public void clearIdentityScope() {
        daoConfig.getIdentityScope().clear();
    }

    public DownloadDao getDownloadDao() {
        return downloadDao;
    }
}
