/*
 * Describes the ad-cache database schema. The constructor registers AppAdItemDao so that its
 * config lands in daoConfigMap, and each new session copies the config from that map. OpenHelper
 * creates the table on a new database and rebuilds it on any version change.
 */
package cn.draromex.browser.gen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * 应用墙数据库：建表并创建 Session
 */
public class DaoMaster extends AbstractDaoMaster {

    /**
     * Raising this makes OpenHelper.onUpgrade drop APP_AD_ITEM and recreate it, discarding every
     * cached row.
     */
    public static final int SCHEMA_VERSION = 1;

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Without this registration, DaoSession would find no config for AppAdItemDao.
        registerDaoClass(AppAdItemDao.class);
    }

    @Override
    public DaoSession newSession() {
        // The default session uses Session identity scope, so loads of the same key within one
        // session return the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * 新库建表，升级时删表重建
     */
    public static class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name) {
            super(context, name, null, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            AppAdItemDao.createTable(db, false);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // ifExists tolerates a missing table. onCreate then builds it again, empty.
            AppAdItemDao.dropTable(db, true);
            onCreate(db);
        }
    }
}
