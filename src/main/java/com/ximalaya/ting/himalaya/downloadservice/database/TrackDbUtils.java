/*
 * Binds a database and a table name so callers insert ContentValues without naming the table each
 * time. The insert is passed no null-column hack, so an empty values set fails and returns -1
 * instead of adding a row of nulls.
 */
package com.ximalaya.ting.himalaya.downloadservice.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Row helpers for the download database.
 */
public class TrackDbUtils {

    private TrackDbUtils() {
    }

    /**
     * Inserts rows into one table of one database.
     */
    public static class InsertHelper {
        private final SQLiteDatabase mDb;
        private final String mTable;

        public InsertHelper(SQLiteDatabase db, String table) {
            mDb = db;
            mTable = table;
        }

        /** @return the new row id, or -1 on failure */
        public long insert(ContentValues values) {
            // SQLiteDatabase.insert reports a failed insert as -1 instead of throwing.
            return mDb.insert(mTable, null, values);
        }
    }
}
