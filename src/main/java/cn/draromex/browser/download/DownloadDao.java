/*
 * Maps DownloadEntity objects to and from the DOWNLOAD_ENTITY table for greenDAO: createTable and
 * dropTable manage the schema, bindValues writes an entity into an insert or update statement, and
 * the readEntity methods rebuild one from a cursor row. Column positions in Properties, in the
 * CREATE statement, in the 1-based bind indexes and in the cursor offsets must all agree, so a new
 * column means changing all four. The key is a text id supplied by the entity, not generated by
 * SQLite.
 */
package cn.draromex.browser.download;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * The DOWNLOAD_ENTITY table: one row per DownloadEntity, keyed by its download id.
 */
public class DownloadDao extends AbstractDao<DownloadEntity, String> {

    public static final String TABLENAME = "DOWNLOAD_ENTITY";

    /** Columns in table order; DaoConfig reads them by reflection. */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag makes DownloadId the key greenDAO uses to load,
         * update and delete by key.
         */
        public final static Property DownloadId = new Property(0, String.class, "downloadId", true, "DOWNLOAD_ID");
        public final static Property TotalSize = new Property(1, Long.class, "totalSize", false, "TOTAL_SIZE");
        public final static Property CompletedSize = new Property(2, Long.class, "completedSize", false, "COMPLETED_SIZE");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
        public final static Property SavePath = new Property(4, String.class, "savePath", false, "SAVE_PATH");
        public final static Property FileName = new Property(5, String.class, "fileName", false, "FILE_NAME");
        public final static Property DownloadStatus = new Property(6, Integer.class, "downloadStatus", false, "DOWNLOAD_STATUS");
    }

    public DownloadDao(DaoConfig config, DownloadDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the call can be repeated on a database that already has the table
        // without raising an error.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"" + TABLENAME + "\" ("
                + "\"DOWNLOAD_ID\" TEXT PRIMARY KEY NOT NULL,"
                + "\"TOTAL_SIZE\" INTEGER,"
                + "\"COMPLETED_SIZE\" INTEGER,"
                + "\"URL\" TEXT,"
                + "\"SAVE_PATH\" TEXT,"
                + "\"FILE_NAME\" TEXT,"
                + "\"DOWNLOAD_STATUS\" INTEGER);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DownloadEntity entity) {
        // Bindings are cleared first because the statement is reused; a null field is then left
        // unbound and written as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        // The id is bound with no null check and bindString rejects null, so every entity needs
        // its id set before it is saved.
        stmt.bindString(1, entity.getDownloadId());
        if (entity.getTotalSize() != null) {
            stmt.bindLong(2, entity.getTotalSize());
        }
        if (entity.getCompletedSize() != null) {
            stmt.bindLong(3, entity.getCompletedSize());
        }
        if (entity.getUrl() != null) {
            stmt.bindString(4, entity.getUrl());
        }
        if (entity.getSavePath() != null) {
            stmt.bindString(5, entity.getSavePath());
        }
        if (entity.getFileName() != null) {
            stmt.bindString(6, entity.getFileName());
        }
        if (entity.getDownloadStatus() != null) {
            stmt.bindLong(7, entity.getDownloadStatus());
        }
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, which need not be 0.
        return cursor.getString(offset);
    }

    @Override
    protected DownloadEntity readEntity(Cursor cursor, int offset) {
        DownloadEntity entity = new DownloadEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, DownloadEntity entity, int offset) {
        entity.setDownloadId(cursor.getString(offset));
        // Nullable columns come back as null rather than 0, so an unknown size stays
        // distinguishable from an empty one.
        entity.setTotalSize(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCompletedSize(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSavePath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFileName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDownloadStatus(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
    }

    @Override
    protected String updateKeyAfterInsert(DownloadEntity entity, long rowId) {
        // The key is the entity's own id, so the rowid SQLite returns is not used.
        return entity.getDownloadId();
    }

    @Override
    protected String getKey(DownloadEntity entity) {
        return entity != null ? entity.getDownloadId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // True lets greenDAO refill an existing DownloadEntity through readEntity(cursor, entity,
        // offset) instead of only building new ones.
        return true;
    }
}
