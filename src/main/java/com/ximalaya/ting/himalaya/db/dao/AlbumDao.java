/*
 * Per-album local preferences for whichever user database DbManager has open. Sort type and
 * direction live on the album entity row: they are read with defaults when no row exists, and
 * written by loading or creating a row and replacing it. The notify and auto-download switches
 * live in the separate album_setting table and go through raw SQL. Each switch setter re-reads the
 * other switch, so one INSERT OR REPLACE rewrites both columns together.
 */
package com.ximalaya.ting.himalaya.db.dao;

import android.database.Cursor;

import com.ximalaya.ting.himalaya.db.entity.AlbumEntity;
import com.ximalaya.ting.himalaya.db.manager.SubscribeManager;

import org.greenrobot.greendao.database.Database;

import java.util.ArrayList;
import java.util.List;

/**
 * Local state of albums in the current user's database: the album rows (sort order, access end)
 * and each album's new-episode notification and auto-download switches.
 */
public class AlbumDao {

    /**
     * Table for the two per-album switches. DaoMaster creates and drops it alongside the DAO
     * tables.
     */
    static final String SETTING_TABLE = "album_setting";

    /** Albums whose auto-download was switched on in this run (the album page's hint counter). */
    public static final List<Long> autoDownloadAlbumIds = new ArrayList<>();
    /** Albums whose auto-download was toggled from the player in this run (its hint counter). */
    public static final List<Long> autoDownloadToggledAlbumIds = new ArrayList<>();

    private static final AlbumDao INSTANCE = new AlbumDao();

    public static AlbumDao getInstance() {
        return INSTANCE;
    }

    /**
     * ALBUM_ID is the primary key, so INSERT OR REPLACE in writeSettings keeps one row per album.
     * Both switch columns are NOT NULL integers holding 0 or 1.
     */
    static void createSettingTable(Database db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"" + SETTING_TABLE + "\" ("
                + "\"ALBUM_ID\" INTEGER PRIMARY KEY ,"
                + "\"NOTIFY\" INTEGER NOT NULL ,"
                + "\"AUTO_DOWNLOAD\" INTEGER NOT NULL );");
    }

    static void dropSettingTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + SETTING_TABLE + "\"");
    }

    /**
     * Fetched on every call rather than cached, so each call uses whatever database DbManager has
     * switched to.
     */
    private AlbumEntityDao dao() {
        return DbManager.getDaoSession().getAlbumEntityDao();
    }

    private Database db() {
        return DbManager.getDaoSession().getDatabase();
    }

    /** The album's row, or null when the album was never stored. */
    public AlbumEntity getAlbum(long albumId) {
        return dao().load(albumId);
    }

    public AlbumEntity findById(long albumId) {
        return getAlbum(albumId);
    }

    public AlbumEntity queryByAlbumId(long albumId) {
        return getAlbum(albumId);
    }

    /** Stores the album's row, replacing an older one. */
    public void saveAlbum(AlbumEntity album) {
        dao().insertOrReplace(album);
    }

    public boolean isSubscribed(long albumId) {
        return SubscribeManager.getInstance().isSubscribed(albumId);
    }

    public boolean isAlbumSubscribed(long albumId) {
        return isSubscribed(albumId);
    }

    /** Whether the album's episodes are listed newest first. */
    public boolean isDescending(long albumId) {
        AlbumEntity album = getAlbum(albumId);
        return album != null && album.isLocalTracksReversed();
    }

    /**
     * Loads or creates the row. Setting the direction for an album never stored therefore inserts
     * a row holding only the id and this flag.
     */
    public void setDescending(long albumId, boolean descending) {
        AlbumEntity album = rowOf(albumId);
        album.setLocalTracksReversed(descending);
        dao().insertOrReplace(album);
    }

    public int getSortType(long albumId) {
        AlbumEntity album = getAlbum(albumId);
        return album != null ? album.getFilter() : 0;
    }

    /**
     * Same load-or-create-then-replace path as setDescending. getSortType reports 0 when no row
     * exists.
     */
    public void setSortType(long albumId, int sortType) {
        AlbumEntity album = rowOf(albumId);
        album.setFilter(sortType);
        dao().insertOrReplace(album);
    }

    /** New-episode notifications are on unless switched off for the album. */
    public boolean isNotificationEnabled(long albumId) {
        return readSetting(albumId, "NOTIFY", true);
    }

    public boolean isNewEpisodeAlertEnabled(long albumId) {
        return isNotificationEnabled(albumId);
    }

    public boolean isAlbumNotifyEnabled(long albumId) {
        return isNotificationEnabled(albumId);
    }

    public void setNotificationEnabled(long albumId, boolean enabled) {
        // Reads the current auto-download switch first so the full-row replace keeps it. Without
        // that read, the other column would be overwritten.
        writeSettings(albumId, enabled, isAutoDownloadEnabled(albumId));
    }

    /** Auto-download is off unless switched on for the album. */
    public boolean isAutoDownloadEnabled(long albumId) {
        return readSetting(albumId, "AUTO_DOWNLOAD", false);
    }

    public void setAutoDownloadEnabled(long albumId, boolean enabled) {
        writeSettings(albumId, isNotificationEnabled(albumId), enabled);
    }

    public void setAutoDownload(long albumId, boolean enabled) {
        setAutoDownloadEnabled(albumId, enabled);
    }

    /**
     * Returns the stored row, or a fresh entity carrying only the id. The caller must
     * insertOrReplace it to persist it.
     */
    private AlbumEntity rowOf(long albumId) {
        AlbumEntity album = getAlbum(albumId);
        if (album == null) {
            album = new AlbumEntity();
            album.setId(albumId);
        }
        return album;
    }

    /**
     * The column name is concatenated into the SQL, so callers pass only the literal names NOTIFY
     * or AUTO_DOWNLOAD. The album id is bound as a string argument.
     */
    private boolean readSetting(long albumId, String column, boolean defaultValue) {
        Cursor cursor = db().rawQuery("SELECT \"" + column + "\" FROM \"" + SETTING_TABLE
                + "\" WHERE \"ALBUM_ID\" = ?", new String[]{String.valueOf(albumId)});
        try {
            // No row means the switch was never written, so the caller's default applies: true for
            // NOTIFY, false for AUTO_DOWNLOAD. A stored 1 reads as true.
            return cursor.moveToFirst() ? cursor.getInt(0) != 0 : defaultValue;
        } finally {
            cursor.close();
        }
    }

    /**
     * Writes both switches at once. For example, album 5 with notify on and auto-download off
     * stores (5, 1, 0).
     */
    private void writeSettings(long albumId, boolean notify, boolean autoDownload) {
        db().execSQL("INSERT OR REPLACE INTO \"" + SETTING_TABLE + "\" (\"ALBUM_ID\", \"NOTIFY\", \"AUTO_DOWNLOAD\")"
                + " VALUES (?, ?, ?)", new Object[]{albumId, notify ? 1 : 0, autoDownload ? 1 : 0});
    }
}
