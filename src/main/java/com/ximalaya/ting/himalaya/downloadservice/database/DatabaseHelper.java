/*
 * Builds and migrates the download database schema. onCreate makes newtrack with only an
 * autoincrement _id. DBUtil.updateTableColumn then adds the remaining columns, and only after that
 * is the dataid index built, since the index needs that column to exist. onUpgrade runs the same
 * column sync on an existing file and creates the later tables only for files older than the
 * DBConnector version thresholds. Every create statement uses "if not exists", so running one
 * again is harmless.
 */
package com.ximalaya.ting.himalaya.downloadservice.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates and upgrades the download database: newtrack (one row per downloaded or queued
 * episode, columns from ColumnSchema), trackdelete (auto-downloaded episodes the user deleted,
 * not to be fetched again) and downloadalbum (album details shown with the downloads).
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    static final String TABLE_TRACK = "newtrack";
    static final String TABLE_TRACK_DELETE = "trackdelete";
    static final String TABLE_ALBUM = "downloadalbum";

    /**
     * No cursor factory is given, so default cursors are used; a version higher than the file's
     * triggers onUpgrade.
     */
    public DatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists " + TABLE_TRACK + " (_id integer primary key autoincrement)");
        DBUtil.updateTableColumn(db);
        db.execSQL("create index if not exists newtrack_dataid on " + TABLE_TRACK + " (dataid)");
        createTrackDeleteTable(db);
        createAlbumTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A file without newtrack gets the full onCreate path instead of piecemeal migration,
        // which also creates the two other tables.
        if (!DBUtil.tableIsExist(TABLE_TRACK, db)) {
            onCreate(db);
            return;
        }
        // Columns added to ColumnSchema since the file was made are added to the table.
        DBUtil.updateTableColumn(db);
        // Example: a file whose oldVersion is below DB_CREATE_TRACK_DELETE_VERSION gets
        // trackdelete here; newer files already have it from onCreate.
        if (oldVersion < DBConnector.DB_CREATE_TRACK_DELETE_VERSION) {
            createTrackDeleteTable(db);
        }
        if (oldVersion < DBConnector.DB_CREATE_DOWNLOAD_ALBUM_VERSION) {
            createAlbumTable(db);
        }
    }

    /**
     * dataid is the primary key, so there is at most one record per episode; recordDeletedTrack
     * relies on this to replace rather than duplicate.
     */
    private static void createTrackDeleteTable(SQLiteDatabase db) {
        db.execSQL("create table if not exists " + TABLE_TRACK_DELETE
                + " (dataid integer primary key, albumid integer, deletedtime integer)");
    }

    /**
     * id is the primary key holding the album id, which saveAlbum's conflict policy depends on.
     */
    private static void createAlbumTable(SQLiteDatabase db) {
        db.execSQL("create table if not exists " + TABLE_ALBUM + " (id integer primary key,"
                + " albumtitle text, albumcoverurllarge text, albumcoverurlmiddle text,"
                + " albumcoverurlsmall text, nickname text, announcerid integer, verifytype integer,"
                + " followercount integer, playcount integer, raiseamount text, categoryid integer,"
                + " categoryname text, longintro text, richintro text)");
    }
}
