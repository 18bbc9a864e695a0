/*
 * Maps HistoryEntity to rows of the history table, one row per track with its album, playback
 * progress, duration and last update time. bindValues writes fields by 1-based statement position
 * and readEntity reads them back by 0-based cursor offset. Both follow the column order in
 * createTable and the Property ordinals, so adding a column means updating all four in the same
 * order.
 */
package com.ximalaya.ting.himalaya.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.ting.himalaya.db.entity.HistoryEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO mapping for HistoryEntity in the history table, one row per played episode.
 */
public class HistoryEntityDao extends AbstractDao<HistoryEntity, Long> {

    public static final String TABLENAME = "history";

    /**
     * Properties of entity HistoryEntity. Ordinals match the column order of createTable and the
     * cursor offsets of readEntity.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * TRACK_ID is UNIQUE in the table, so each track has at most one history row. A second
         * plain insert for the same track conflicts, while insertOrReplace overwrites the row.
         */
        public final static Property TrackId = new Property(1, long.class, "trackId", false, "TRACK_ID");
        public final static Property AlbumId = new Property(2, long.class, "albumId", false, "ALBUM_ID");
        /**
         * Progress and duration are int fields in INTEGER columns: bindValues widens them with
         * bindLong, and readEntity narrows them with getInt.
         */
        public final static Property Progress = new Property(3, int.class, "progress", false, "PROGRESS");
        public final static Property Duration = new Property(4, int.class, "duration", false, "DURATION");
        public final static Property UpdatedAt = new Property(5, long.class, "updatedAt", false, "UPDATED_AT");
    }

    public HistoryEntityDao(DaoConfig config) {
        super(config);
    }

    public HistoryEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"" + TABLENAME + "\"" + " (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TRACK_ID\" INTEGER NOT NULL UNIQUE ," + // 1: trackId
                "\"ALBUM_ID\" INTEGER NOT NULL ," + // 2: albumId
                "\"PROGRESS\" INTEGER NOT NULL ," + // 3: progress
                "\"DURATION\" INTEGER NOT NULL ," + // 4: duration
                "\"UPDATED_AT\" INTEGER NOT NULL);"); // 5: updatedAt
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HistoryEntity entity) {
        // Bindings are cleared because statements are reused. Without that, an entity with a null
        // id could keep the previous entity's id.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // From position 2 onward the fields map in order: trackId 2, albumId 3, progress 4,
        // duration 5, updatedAt 6.
        stmt.bindLong(2, entity.getTrackId());
        stmt.bindLong(3, entity.getAlbumId());
        stmt.bindLong(4, entity.getProgress());
        stmt.bindLong(5, entity.getDuration());
        stmt.bindLong(6, entity.getUpdatedAt());
    }

    /**
     * Mirror of the binding above for the platform SQLiteStatement; keep both in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, HistoryEntity entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTrackId());
        stmt.bindLong(3, entity.getAlbumId());
        stmt.bindLong(4, entity.getProgress());
        stmt.bindLong(5, entity.getDuration());
        stmt.bindLong(6, entity.getUpdatedAt());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public HistoryEntity readEntity(Cursor cursor, int offset) {
        // Only the id is read null-aware. The other columns are NOT NULL, so getLong and getInt
        // read them directly.
        return new HistoryEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.getLong(offset + 1),
            cursor.getLong(offset + 2),
            cursor.getInt(offset + 3),
            cursor.getInt(offset + 4),
            cursor.getLong(offset + 5)
        );
    }

    @Override
    public void readEntity(Cursor cursor, HistoryEntity entity, int offset) {
        // Refreshes an existing entity in place, using the same offsets as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTrackId(cursor.getLong(offset + 1));
        entity.setAlbumId(cursor.getLong(offset + 2));
        entity.setProgress(cursor.getInt(offset + 3));
        entity.setDuration(cursor.getInt(offset + 4));
        entity.setUpdatedAt(cursor.getLong(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(HistoryEntity entity, long rowId) {
        // Copies the rowid SQLite assigned into the entity, so it is keyed from then on.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(HistoryEntity entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(HistoryEntity entity) {
        // A null id marks an entity not yet inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets update write changed fields back to the row with the entity's id.
        return true;
    }
}
