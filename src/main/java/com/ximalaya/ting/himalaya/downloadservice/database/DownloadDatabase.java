/*
 * Static row helpers over DBConnector.getDatabase(). Each returns a neutral result (empty map,
 * null, false or 0) when no database is available rather than throwing. Episode reads give raw
 * column text, and episode updates go through TrackDatabase's column-filtered update. Album rows
 * are keyed by album id, and whether an existing row is overwritten depends on the caller's
 * replace flag.
 */
package com.ximalaya.ting.himalaya.downloadservice.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evbevo.ting.datatrack.AlbumModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads and writes of single rows of the download database: an episode's stored fields and the
 * details of the albums that have downloads.
 */
public class DownloadDatabase {

    private DownloadDatabase() {
    }

    /**
     * Every column of the stored episode as text (null for a null value); an empty map when the
     * episode is not stored.
     */
    public static Map<String, String> queryTrack(long trackId) {
        Map<String, String> result = new HashMap<>();
        SQLiteDatabase db = DBConnector.getDatabase();
        if (db == null) {
            return result;
        }
        // The limit of "1" takes only the first row; insertTrack deletes before inserting, so a
        // dataid normally has just one row.
        Cursor cursor = db.query(DatabaseHelper.TABLE_TRACK, null, "dataid = ?",
                new String[]{String.valueOf(trackId)}, null, null, null, "1");
        try {
            if (cursor.moveToFirst()) {
                // getString turns every column to text, so an integer column holding 42 comes back
                // as "42".
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    result.put(cursor.getColumnName(i), cursor.getString(i));
                }
            }
        } finally {
            // The cursor is closed in finally so an exception while reading does not leak it.
            cursor.close();
        }
        return result;
    }

    /** The stored fields of a downloaded episode (intro texts among them), as queryTrack. */
    public static Map<String, String> getTrackInfo(long trackId) {
        return queryTrack(trackId);
    }

    /** Updates the given columns of a stored episode; see TrackDatabase.updateTrack. */
    public static int updateTrack(Track track, ContentValues values) {
        return TrackDatabase.updateTrack(track, values);
    }

    /** The stored details of an album, or null when there are none. */
    public static AlbumModel getAlbum(long albumId) {
        SQLiteDatabase db = DBConnector.getDatabase();
        if (db == null) {
            return null;
        }
        Cursor cursor = db.query(DatabaseHelper.TABLE_ALBUM, null, "id = ?",
                new String[]{String.valueOf(albumId)}, null, null, null, "1");
        try {
            if (cursor.moveToFirst()) {
                // The album is built from the cursor before the finally block closes it, so the
                // returned object does not depend on the open cursor.
                return DBUtil.createAlbumFromDB(cursor);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * Stores an album's details. With replace false, details already stored are kept.
     *
     * @return true when a row was written
     */
    public static synchronized boolean saveAlbum(AlbumModel album, boolean replace) {
        // Static synchronized methods lock on DownloadDatabase.class, so saveAlbum and deleteAlbum
        // never interleave with each other.
        SQLiteDatabase db = DBConnector.getDatabase();
        if (db == null || album == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        DBUtil.parseAlbumToContentValues(album, values);
        // This is put after parsing, so the row key is always the album's own id, overwriting any
        // id the parse may have set.
        values.put("id", album.getAlbumId());
        // With replace, a stored row is removed and the new one written. With CONFLICT_IGNORE, a
        // stored row is kept and the insert reports -1, so saveAlbum(album, false) for an album
        // already stored returns false.
        long row = db.insertWithOnConflict(DatabaseHelper.TABLE_ALBUM, null, values,
                replace ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_IGNORE);
        return row != -1;
    }

    /** Removes the stored details of an album (when its last download is deleted). */
    public static synchronized int deleteAlbum(long albumId) {
        SQLiteDatabase db = DBConnector.getDatabase();
        if (db == null) {
            return 0;
        }
        // Returns the number of rows removed: 1 when the album was stored, otherwise 0.
        return db.delete(DatabaseHelper.TABLE_ALBUM, "id = ?", new String[]{String.valueOf(albumId)});
    }
}
