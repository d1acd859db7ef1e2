/*
 * Sets up the greenDAO database layer for download records. The constructor registers DownloadDao
 * against an open SQLiteDatabase, and createSession builds DownloadDaoSession objects from the
 * registered configs. The nested open helper creates the table when the database is first opened.
 * The upgrade helper drops and recreates it when the version changes, so stored downloads are lost
 * on upgrade. SCHEMA_VERSION links the two sides: it goes both to SQLiteOpenHelper and to the
 * master's base class.
 */
package cn.draromex.browser.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * DownloadDaoMaster
 * 创建Dao和Session
 */
public class DownloadDaoMaster extends AbstractDaoMaster{

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on databases created under a lower
     * version. For example, going from 1 to 2 wipes the download table through
     * DatabaseUpgradeHelper.
     */
    public static final int SCHEMA_VERSION = 1;

    @Override
    public AbstractDaoSession newSession() {
        return createSession();
    }

    @Override
    public AbstractDaoSession newSession(IdentityScopeType type) {
        return createSession(type);
    }

    /**
     * onCreate passes false here, since SQLiteOpenHelper calls onCreate only for a newly created
     * database file.
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        DownloadDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {

        DownloadDao.dropTable(db, ifExists);
    }

    /**
     * 注册 DownloadDao
     */
    public DownloadDaoMaster(SQLiteDatabase sqLiteDatabase) {
        // The base class keeps the database and version. registerDaoClass then adds DownloadDao's
        // config to daoConfigMap, which createSession later reads, so sessions only get DAOs
        // registered here.
        super(sqLiteDatabase, SCHEMA_VERSION);
        registerDaoClass(DownloadDao.class);
    }

    /**
     * 创建Session
     */
    public DownloadDaoSession createSession() {
        // The default session uses a Session identity scope, so entities loaded through it are
        // cached by key within that session.
        return new DownloadDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    /**
     * 创建Session
     */
    public DownloadDaoSession createSession(IdentityScopeType type) {
        return new DownloadDaoSession(db, type, daoConfigMap);
    }

    /**
     * 重新创建数据库
     */
    public static class DatabaseUpgradeHelper extends DatabaseOpenHelper {

        public DatabaseUpgradeHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory) {
            super(context, name, cursorFactory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // The table is dropped first so that the following onCreate, which calls
            // createAllTables with false, starts with no table present.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * 创建数据库
     */
    public static abstract class DatabaseOpenHelper extends SQLiteOpenHelper {

        public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory) {
            super(context, name, cursorFactory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
}
