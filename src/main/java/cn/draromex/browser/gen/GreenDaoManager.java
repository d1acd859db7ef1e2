/*
 * Lazily creates one database named "app-ad-db" through DaoMaster.OpenHelper, opened writable,
 * with a single default session that callers share.
 */
package cn.draromex.browser.gen;

import cn.draromex.browser.BrowserApp;

/**
 * 应用墙数据库（广告缓存）的唯一入口
 */
public class GreenDaoManager {

    private static GreenDaoManager instance;

    private final DaoSession session;

    private GreenDaoManager() {
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(BrowserApp.getInstance(), "app-ad-db");
        // getWritableDatabase may run onCreate or onUpgrade, on the thread of the first
        // getInstance call.
        session = new DaoMaster(helper.getWritableDatabase()).newSession();
    }

    /**
     * Synchronized so that concurrent first calls build only one manager.
     */
    public static synchronized GreenDaoManager getInstance() {
        if (instance == null) {
            instance = new GreenDaoManager();
        }
        return instance;
    }

    public DaoSession getSession() {
        return session;
    }
}
