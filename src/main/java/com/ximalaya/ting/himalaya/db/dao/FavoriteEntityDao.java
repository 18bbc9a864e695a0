/*
 * Maps FavoriteEntity to rows of the favorite table. bindValues writes an entity into statements
 * by 1-based position, and readKey and readEntity turn cursor columns back into entities by
 * offset. Column order, Property ordinals, bind positions and cursor offsets must all stay in
 * step.
 */
package com.ximalaya.ting.himalaya.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.ting.himalaya.db.entity.FavoriteEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO mapping for FavoriteEntity in the favorite table, one row per favourite episode.
 */
public class FavoriteEntityDao extends AbstractDao<FavoriteEntity, Long> {

    public static final String TABLENAME = "favorite";

    /**
     * Properties of entity FavoriteEntity. Ordinals match the column order of createTable and the
     * cursor offsets of readEntity.
     */
    public static class Properties {
        /**
         * _id is the primary key and may be null before insert. TRACK_ID is UNIQUE, so a second
         * favourite for the same track conflicts rather than adding a row.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TrackId = new Property(1, long.class, "trackId", false, "TRACK_ID");
        public final static Property CreatedAt = new Property(2, long.class, "createdAt", false, "CREATED_AT");
    }

    public FavoriteEntityDao(DaoConfig config) {
        super(config);
    }

    public FavoriteEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"" + TABLENAME + "\"" + " (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TRACK_ID\" INTEGER NOT NULL UNIQUE ," + // 1: trackId
                "\"CREATED_AT\" INTEGER NOT NULL);"); // 2: createdAt
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FavoriteEntity entity) {
        // Statements are reused, so old bindings are cleared first. A null id then stays unbound,
        // which SQLite treats as NULL and answers with a new rowid on insert.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTrackId());
        stmt.bindLong(3, entity.getCreatedAt());
    }

    /**
     * Same binding as above, for the platform SQLiteStatement type.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, FavoriteEntity entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTrackId());
        stmt.bindLong(3, entity.getCreatedAt());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at the cursor offset itself. The offset lets this entity be read from a row
        // where its columns start later.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FavoriteEntity readEntity(Cursor cursor, int offset) {
        return new FavoriteEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.getLong(offset + 1),
            cursor.getLong(offset + 2)
        );
    }

    @Override
    public void readEntity(Cursor cursor, FavoriteEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTrackId(cursor.getLong(offset + 1));
        entity.setCreatedAt(cursor.getLong(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(FavoriteEntity entity, long rowId) {
        // After an insert, the new rowid becomes the entity's id, so a favourite inserted without
        // a key has its id once insert returns.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FavoriteEntity entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(FavoriteEntity entity) {
        // Entities without an id count as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows update to write an entity back by its key.
        return true;
    }
}
