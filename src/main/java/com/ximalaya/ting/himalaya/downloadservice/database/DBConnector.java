/*
 * Hands out one shared SQLite database handle and one shared newtrack insert helper, each created
 * lazily and kept in a static field. getDatabase opens the database through DatabaseHelper at
 * version 28 on its first call, retrying while the file is locked. getInsertHelper builds its
 * helper from the first non-null database it receives, so later calls get that same helper
 * whatever database they pass. Both methods are synchronized on the class, so concurrent first
 * calls create only one instance.
 */
package com.ximalaya.ting.himalaya.downloadservice.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.evbevo.ting.base.AppConfig;

public class DBConnector {
    private static final String DB_NAME = "ximalaya.db";
    private static final int CUR_DB_VERSION = 28;
    static final int DB_CREATE_TRACK_DELETE_VERSION = 26;
    static final int DB_CREATE_DOWNLOAD_ALBUM_VERSION = 27;
    private static SQLiteDatabase sDatabase = null;
    private static TrackDbUtils.InsertHelper sInsertHelper = null;

    public synchronized static TrackDbUtils.InsertHelper getInsertHelper(SQLiteDatabase db) {
        if (db != null && sInsertHelper == null) {
            sInsertHelper = new TrackDbUtils.InsertHelper(db, "newtrack");
        }
        return sInsertHelper;
    }


    public synchronized static SQLiteDatabase getDatabase() {
        if (sDatabase == null) {
            DatabaseHelper dbHelper = new DatabaseHelper(AppConfig.context, DB_NAME,
                    CUR_DB_VERSION);
            initDbOrThrow(dbHelper, 1);

        }
        return sDatabase;
    }

    /***
     * 加入防止数据库无法打开的机制，即允许尝试重新数据库连接
     ***/
    private static void initDbOrThrow(DatabaseHelper dbHelper, int currentTryCount) {
        try {
            sDatabase = dbHelper.getWritableDatabase();
        } catch (SQLiteDatabaseLockedException e) {
            // Allows five attempts in all, about 100 ms apart. A fifth locked failure is rethrown
            // to the caller with sDatabase still null, so the next getDatabase call starts a fresh
            // round of attempts.
            if (currentTryCount >= 5) {
                throw e;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e1) {
                ThrowableExtension.printStackTrace(e1);
            }
            initDbOrThrow(dbHelper, ++currentTryCount);
        }
    }
}
