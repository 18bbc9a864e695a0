/*
 * Schema entry point for one database file. The static helpers create or drop all five DAO tables
 * plus AlbumDao's setting table. The constructor registers the five DAO classes so their configs
 * land in daoConfigMap, and newSession hands that map to a DaoSession. OpenHelper runs the create
 * step when a file is new.
 */
package com.ximalaya.ting.himalaya.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Creates the tables of a user's database and opens sessions on it.
 */
public class DaoMaster extends AbstractDaoMaster {

    /**
     * Passed to the open helper; raising it makes onUpgrade run on existing files.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        AlbumEntityDao.createTable(db, ifNotExists);
        SubscribeEntityDao.createTable(db, ifNotExists);
        FavoriteEntityDao.createTable(db, ifNotExists);
        HistoryEntityDao.createTable(db, ifNotExists);
        TrackEntityDao.createTable(db, ifNotExists);
        // album_setting has no DAO class, so it is only created here and is not registered in the
        // constructor.
        AlbumDao.createSettingTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        AlbumEntityDao.dropTable(db, ifExists);
        SubscribeEntityDao.dropTable(db, ifExists);
        FavoriteEntityDao.dropTable(db, ifExists);
        HistoryEntityDao.dropTable(db, ifExists);
        TrackEntityDao.dropTable(db, ifExists);
        AlbumDao.dropSettingTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(AlbumEntityDao.class);
        registerDaoClass(SubscribeEntityDao.class);
        registerDaoClass(FavoriteEntityDao.class);
        registerDaoClass(HistoryEntityDao.class);
        registerDaoClass(TrackEntityDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Uses the Session identity scope by default: within one session, loading the same key
        // returns the same cached entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Opens a database file, creating its tables the first time. */
    public static class OpenHelper extends DatabaseOpenHelper {

        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Upgrade only creates missing tables with IF NOT EXISTS. Existing tables and their
            // rows are left as they are, and their columns are not altered here.
            createAllTables(db, true);
        }
    }
}
