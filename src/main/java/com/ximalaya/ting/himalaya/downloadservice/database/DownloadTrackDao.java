/*
 * Static access to episode rows and the deleted-episode record, all through
 * DBConnector.getDatabase(). Writes are synchronized on DownloadTrackDao.class, so insertTrack's
 * delete-then-insert cannot interleave with another write from this class. Rows map to and from
 * Track through DBUtil's parse and create helpers. Removing a row never touches the downloaded
 * file, so callers pair deleteTrack with deleteTrackFile. The trackdelete record keeps each
 * episode's album id so it can be queried and cleared per album.
 */
package com.ximalaya.ting.himalaya.downloadservice.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.util.IDbDataCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Episode rows of the download database (table newtrack, one row per dataid), and the record of
 * auto-downloaded episodes the user deleted (table trackdelete).
 */
public class DownloadTrackDao {

    private DownloadTrackDao() {
    }

    /**
     * Reads every stored episode and hands the list (empty when there is none) to the callback on
     * the calling thread.
     */
    public static void queryAllTracks(IDbDataCallBack<List<Track>> callBack) {
        // The list is created before the database check, so a non-null callback always receives a
        // list, even an empty one, when no database is available.
        List<Track> tracks = new ArrayList<>();
        SQLiteDatabase db = DBConnector.getDatabase();
        if (db != null) {
            // Ordering by _id gives insertion order; because insertTrack deletes and inserts
            // again, storing an episode a second time moves it to the end.
            Cursor cursor = db.query(DatabaseHelper.TABLE_TRACK, null, null, null, null, null, "_id");
            try {
                while (cursor.moveToNext()) {
                    tracks.add(DBUtil.createTrackFromDB(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        if (callBack != null) {
            callBack.onResult(tracks);
        }
    }

    /**
     * Stores the episode, replacing an earlier row of the same dataid.
     */
    public static synchronized boolean insertTrack(Track track) {
        SQLiteDatabase db = DBConnector.getDatabase();
        if (db == null || track == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        DBUtil.parseTrackToContentValues(track, values);
        // In the transaction, if the insert throws, endTransaction runs without
        // setTransactionSuccessful and the delete is rolled back, keeping the old row.
        db.beginTransaction();
        try {
            db.delete(DatabaseHelper.TABLE_TRACK, "dataid = ?", new String[]{String.valueOf(track.getDataId())});
            long row = DBConnector.getInsertHelper(db).insert(values);
            db.setTransactionSuccessful();
            // An insert that fails reports -1, so only a real row id counts as stored.
            return row >= 0;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes the episode's current fields over its stored row; a row that is not there (deleted
     * meanwhile) is not made again.
     *
     * @return the number of rows changed
     */
    public static synchronized int updateTrack(Track track) {
        SQLiteDatabase db = DBConnector.getDatabase();
        if (db == null || track == null) {
            return 0;
        }
        ContentValues values = new ContentValues();
        DBUtil.parseTrackToContentValues(track, values);
        // Every field parsed from the track is written, unlike TrackDatabase.updateTrack, which
        // writes only the given columns.
        return db.update(DatabaseHelper.TABLE_TRACK, values, "dataid = ?",
                new String[]{String.valueOf(track.getDataId())});
    }

    /**
     * Removes only the row and returns 0 when the episode is not stored; the downloaded file is
     * left in place.
     */
    public static synchronized int deleteTrack(Track track) {
        SQLiteDatabase db = DBConnector.getDatabase();
        if (db == null || track == null) {
            return 0;
        }
        return db.delete(DatabaseHelper.TABLE_TRACK, "dataid = ?", new String[]{String.valueOf(track.getDataId())});
    }

    /**
     * Deletes the episode's downloaded file, if it has one.
     *
     * @return true when a file was deleted
     */
    public static boolean deleteTrackFile(Track track) {
        if (track == null || TextUtils.isEmpty(track.getDownloadedSaveFilePath())) {
            return false;
        }
        File file = new File(track.getDownloadedSaveFilePath());
        // A path that no longer exists gives false without attempting a delete; a delete that
        // fails also gives false.
        return file.exists() && file.delete();
    }

    /**
     * Remembers that the user deleted this episode, so auto-download does not fetch it again.
     */
    public static synchronized void recordDeletedTrack(Track track) {
        SQLiteDatabase db = DBConnector.getDatabase();
        if (db == null || track == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("dataid", track.getDataId());
        // An episode without an album is recorded under album id 0, so it is returned only by
        // queryDeletedTrackIds(0).
        values.put("albumid", track.getAlbum() != null ? track.getAlbum().getAlbumId() : 0);
        values.put("deletedtime", System.currentTimeMillis());
        // Replacing on the dataid key means deleting the same episode again keeps a single record
        // with the latest deletedtime.
        db.insertWithOnConflict(DatabaseHelper.TABLE_TRACK_DELETE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The dataids of the album's episodes that the user deleted. */
    public static synchronized Set<Long> queryDeletedTrackIds(long albumId) {
        Set<Long> ids = new HashSet<>();
        SQLiteDatabase db = DBConnector.getDatabase();
        if (db == null) {
            return ids;
        }
        // Only the dataid column is selected, which is why the value is read from index 0.
        Cursor cursor = db.query(DatabaseHelper.TABLE_TRACK_DELETE, new String[]{"dataid"}, "albumid = ?",
                new String[]{String.valueOf(albumId)}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    /** Forgets the album's deleted episodes. */
    public static synchronized int clearDeletedTracks(long albumId) {
        SQLiteDatabase db = DBConnector.getDatabase();
        if (db == null) {
            return 0;
        }
        // Once the album's records are removed, queryDeletedTrackIds returns an empty set for it,
        // so its episodes are no longer excluded.
        return db.delete(DatabaseHelper.TABLE_TRACK_DELETE, "albumid = ?", new String[]{String.valueOf(albumId)});
    }
}
