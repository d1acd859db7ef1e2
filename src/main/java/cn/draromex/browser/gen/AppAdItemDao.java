/*
 * Maps AppAdItem to the APP_AD_ITEM table for greenDAO. The static methods create and drop the
 * table, bindValues writes an entity into an insert or update statement, and the two readEntity
 * methods build or refill an entity from a cursor row. A column's position must agree in four
 * places: its Properties ordinal, its bind index (ordinal + 1), its cursor offset (offset +
 * ordinal) and its place in createTable. The key is the SQLite row id, which is copied back into
 * the entity after an insert.
 */
package cn.draromex.browser.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.draromex.browser.integralwall.items.AppAdItem;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * 应用墙广告缓存表 APP_AD_ITEM 的 DAO
 */
public class AppAdItemDao extends AbstractDao<AppAdItem, Long> {

    /**
     * The table name used by the static SQL below.
     */
    public static final String TABLENAME = "APP_AD_ITEM";

    /**
     * 实体 AppAdItem 的各列
     */
    public static class Properties {
        /**
         * The only primary-key property. It is stored in column _id, the name that Android cursor
         * adapters expect.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OnlyId = new Property(1, String.class, "onlyId", false, "ONLY_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Text = new Property(3, String.class, "text", false, "TEXT");
        public final static Property AUrl = new Property(4, String.class, "aUrl", false, "A_URL");
        /**
         * A primitive int, matching the NOT NULL column, so it is read and bound without a null
         * check.
         */
        public final static Property Type = new Property(5, int.class, "type", false, "TYPE");
        public final static Property AdId = new Property(6, String.class, "adId", false, "AD_ID");
    }

    public AppAdItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true, an existing table is left as it is. DaoMaster's onCreate passes
     * false, because a new database has no tables.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"APP_AD_ITEM\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"ONLY_ID\" TEXT," +
                "\"TITLE\" TEXT," +
                "\"TEXT\" TEXT," +
                "\"A_URL\" TEXT," +
                "\"TYPE\" INTEGER NOT NULL ," +
                "\"AD_ID\" TEXT);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APP_AD_ITEM\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, AppAdItem entity) {
        // Clearing first matters because null fields are left unbound below. Otherwise a compiled
        // statement that is reused would keep the previous entity's value in that slot.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves slot 1 as NULL. SQLite then assigns the next row id through INTEGER
        // PRIMARY KEY AUTOINCREMENT.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        bindString(stmt, 2, entity.getOnlyId());
        bindString(stmt, 3, entity.getTitle());
        bindString(stmt, 4, entity.getText());
        bindString(stmt, 5, entity.getAUrl());
        // The type is always bound, since it can never be null.
        stmt.bindLong(6, entity.getType());
        bindString(stmt, 7, entity.getAdId());
    }

    /**
     * A null value is skipped, so after clearBindings the column receives SQL NULL.
     */
    private static void bindString(SQLiteStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's key column starts in the cursor row. A NULL key reads as
        // null rather than 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected AppAdItem readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order: id, onlyId, title, text, aUrl, type, adId. For
        // example, with offset 0, TITLE is read from index 2.
        return new AppAdItem(readKey(cursor, offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.getInt(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected void readEntity(Cursor cursor, AppAdItem entity, int offset) {
        entity.setId(readKey(cursor, offset));
        entity.setOnlyId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setText(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.getInt(offset + 5));
        entity.setAdId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected Long updateKeyAfterInsert(AppAdItem entity, long rowId) {
        // Stores the row id that SQLite assigned, so later updates and deletes of this same object
        // find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(AppAdItem entity) {
        // A null entity yields a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Loaded entities of this table may be updated in place.
        return true;
    }
}
