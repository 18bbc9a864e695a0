/*
 * Maps TrackEntity to the track table: an episode's title, three covers, album id and title, uid,
 * announcer, duration, play url and isLike. bindValues writes the twelve fields at statement
 * positions 1 to 12, and readEntity reads them back at cursor offset plus 0 to 11. Both must match
 * createTable's column order and the Property ordinals. Text fields are nullable and skipped when
 * null; numeric fields are always bound.
 */
package com.ximalaya.ting.himalaya.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.ting.himalaya.db.entity.TrackEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO mapping for TrackEntity in the track table, keyed by the track id.
 */
public class TrackEntityDao extends AbstractDao<TrackEntity, Long> {

    public static final String TABLENAME = "track";

    /**
     * Properties of entity TrackEntity. Ordinals match the column order of createTable and the
     * cursor offsets of readEntity.
     */
    public static class Properties {
        /**
         * The id is the primary key. An entity carrying an id is stored under it, and one without
         * an id gets a rowid from SQLite.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The String properties (title, the three covers, album title, announcer, play url) map to
         * nullable TEXT columns; the rest are NOT NULL INTEGER.
         */
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property CoverSmall = new Property(2, String.class, "coverSmall", false, "COVER_SMALL");
        public final static Property CoverMiddle = new Property(3, String.class, "coverMiddle", false, "COVER_MIDDLE");
        public final static Property CoverLarge = new Property(4, String.class, "coverLarge", false, "COVER_LARGE");
        public final static Property AlbumId = new Property(5, long.class, "albumId", false, "ALBUM_ID");
        public final static Property AlbumTitle = new Property(6, String.class, "albumTitle", false, "ALBUM_TITLE");
        public final static Property Uid = new Property(7, long.class, "uid", false, "UID");
        public final static Property Announcer = new Property(8, String.class, "announcer", false, "ANNOUNCER");
        public final static Property Duration = new Property(9, int.class, "duration", false, "DURATION");
        public final static Property PlayUrl = new Property(10, String.class, "playUrl", false, "PLAY_URL");
        /**
         * isLike is held as an int and stored in an INTEGER column as is.
         */
        public final static Property IsLike = new Property(11, int.class, "isLike", false, "IS_LIKE");
    }

    public TrackEntityDao(DaoConfig config) {
        super(config);
    }

    public TrackEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists false, the create fails if the table exists. DaoMaster passes false for a
     * new file and true on upgrade.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"" + TABLENAME + "\"" + " (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT ," + // 1: title
                "\"COVER_SMALL\" TEXT ," + // 2: coverSmall
                "\"COVER_MIDDLE\" TEXT ," + // 3: coverMiddle
                "\"COVER_LARGE\" TEXT ," + // 4: coverLarge
                "\"ALBUM_ID\" INTEGER NOT NULL ," + // 5: albumId
                "\"ALBUM_TITLE\" TEXT ," + // 6: albumTitle
                "\"UID\" INTEGER NOT NULL ," + // 7: uid
                "\"ANNOUNCER\" TEXT ," + // 8: announcer
                "\"DURATION\" INTEGER NOT NULL ," + // 9: duration
                "\"PLAY_URL\" TEXT ," + // 10: playUrl
                "\"IS_LIKE\" INTEGER NOT NULL);"); // 11: isLike
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TrackEntity entity) {
        // Cleared so a null field is not left holding the previous entity's value; unbound
        // positions are NULL in SQLite.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Null strings are left unbound, so they are stored as NULL and read back as null by
        // readEntity.
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
        String coverSmall = entity.getCoverSmall();
        if (coverSmall != null) {
            stmt.bindString(3, coverSmall);
        }
        String coverMiddle = entity.getCoverMiddle();
        if (coverMiddle != null) {
            stmt.bindString(4, coverMiddle);
        }
        String coverLarge = entity.getCoverLarge();
        if (coverLarge != null) {
            stmt.bindString(5, coverLarge);
        }
        // Numeric fields are bound unconditionally, so a field left at 0 is stored as 0; these
        // columns do not allow NULL.
        stmt.bindLong(6, entity.getAlbumId());
        String albumTitle = entity.getAlbumTitle();
        if (albumTitle != null) {
            stmt.bindString(7, albumTitle);
        }
        stmt.bindLong(8, entity.getUid());
        String announcer = entity.getAnnouncer();
        if (announcer != null) {
            stmt.bindString(9, announcer);
        }
        stmt.bindLong(10, entity.getDuration());
        String playUrl = entity.getPlayUrl();
        if (playUrl != null) {
            stmt.bindString(11, playUrl);
        }
        // Position 12 is the last column. A new column would go at 13 here, in createTable, in
        // both readEntity methods and as Property ordinal 12.
        stmt.bindLong(12, entity.getIsLike());
    }

    /**
     * Duplicate of the binding above for the platform SQLiteStatement; the two must stay
     * identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TrackEntity entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
        String coverSmall = entity.getCoverSmall();
        if (coverSmall != null) {
            stmt.bindString(3, coverSmall);
        }
        String coverMiddle = entity.getCoverMiddle();
        if (coverMiddle != null) {
            stmt.bindString(4, coverMiddle);
        }
        String coverLarge = entity.getCoverLarge();
        if (coverLarge != null) {
            stmt.bindString(5, coverLarge);
        }
        stmt.bindLong(6, entity.getAlbumId());
        String albumTitle = entity.getAlbumTitle();
        if (albumTitle != null) {
            stmt.bindString(7, albumTitle);
        }
        stmt.bindLong(8, entity.getUid());
        String announcer = entity.getAnnouncer();
        if (announcer != null) {
            stmt.bindString(9, announcer);
        }
        stmt.bindLong(10, entity.getDuration());
        String playUrl = entity.getPlayUrl();
        if (playUrl != null) {
            stmt.bindString(11, playUrl);
        }
        stmt.bindLong(12, entity.getIsLike());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's part of the row, found at the given offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TrackEntity readEntity(Cursor cursor, int offset) {
        // Every TEXT column is read null-aware so a NULL stays null. INTEGER columns are read
        // directly; for example, duration comes from offset + 9 with getInt.
        return new TrackEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.getLong(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
            cursor.getLong(offset + 7),
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
            cursor.getInt(offset + 9),
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10),
            cursor.getInt(offset + 11)
        );
    }

    @Override
    public void readEntity(Cursor cursor, TrackEntity entity, int offset) {
        // Same offsets as the constructor form, written into an existing entity so an object
        // already held can be refreshed.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCoverSmall(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCoverMiddle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCoverLarge(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAlbumId(cursor.getLong(offset + 5));
        entity.setAlbumTitle(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUid(cursor.getLong(offset + 7));
        entity.setAnnouncer(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDuration(cursor.getInt(offset + 9));
        entity.setPlayUrl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setIsLike(cursor.getInt(offset + 11));
    }

    @Override
    protected final Long updateKeyAfterInsert(TrackEntity entity, long rowId) {
        // When the track was inserted without an id, the rowid SQLite assigned becomes its id.
        // When an id was bound, the rowid equals that id because _id is the INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TrackEntity entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(TrackEntity entity) {
        // An entity with no id is treated as new.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows update to rewrite a track row by its id.
        return true;
    }
}
