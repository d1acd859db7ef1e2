/*
 * Gives access to the ad-cache table within one session. The constructor takes the config
 * registered by DaoMaster, gives the session its own copy with the requested identity scope, and
 * builds the one DAO from it.
 */
package cn.draromex.browser.gen;

import android.database.sqlite.SQLiteDatabase;

import cn.draromex.browser.integralwall.items.AppAdItem;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * 应用墙数据库的操作会话
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig appAdItemDaoConfig;
    private final AppAdItemDao appAdItemDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // The config is cloned so that this session's identity scope is not shared with other
        // sessions built from the same map.
        appAdItemDaoConfig = daoConfigMap.get(AppAdItemDao.class).clone();
        appAdItemDaoConfig.initIdentityScope(type);
        appAdItemDao = new AppAdItemDao(appAdItemDaoConfig, this);
        // Registration lets the session's generic entity methods find this DAO for AppAdItem.
        registerDao(AppAdItem.class, appAdItemDao);
    }

    public AppAdItemDao getAppAdItemDao() {
        return appAdItemDao;
    }
}
