package com.ximalaya.ting.himalaya.downloadservice.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.HashSet;
import java.util.Set;

/**
 * Episode rows of the download database (table newtrack, keyed by dataid).
 */
public class TrackDatabase {

    private static final String TABLE = "newtrack";

    /**
     * Updates the stored row of a downloaded episode with the given values; values for columns the
     * table does not have are left out. Does nothing for an episode that is not stored.
     */
    public static synchronized int updateTrack(Track track, ContentValues values) {
        if (track == null || values == null || values.size() == 0) {
            return 0;
        }
        SQLiteDatabase db = DBConnector.getDatabase();
        if (db == null || !DBUtil.tableIsExist(TABLE, db)) {
            return 0;
        }
        Set<String> columns = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + TABLE + ")", null);
        try {
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        } finally {
            cursor.close();
        }
        // The copy leaves the caller's values unchanged and lets keys be removed while the
        // original key set is iterated. Example: values {a, b} where only a is a column gives
        // known = {a}.
        ContentValues known = new ContentValues(values);
        for (String key : values.keySet()) {
            if (!columns.contains(key)) {
                known.remove(key);
            }
        }
        // When no key matches a column, 0 is returned without a query, since SQLiteDatabase.update
        // rejects empty values.
        if (known.size() == 0) {
            return 0;
        }
        return db.update(TABLE, known, "dataid = ?", new String[]{String.valueOf(track.getDataId())});
    }
}
