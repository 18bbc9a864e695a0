/*
 * Process-wide holder of the single open database and its session, all static. switchDatabase and
 * the lazy path in getDaoSession both set sUid and call open, which builds the helper and the
 * session. close first clears the session's caches and closes the helper.
 */
package com.ximalaya.ting.himalaya.db.dao;

import android.content.Context;

import com.evbevo.ting.base.AppConfig;

/**
 * Keeps one database open: the logged-in user's, or the guest database when there is no account.
 * Each user has a database file of their own, so switching users switches every manager's data.
 */
public class DbManager {

    private static final String GUEST_DB_NAME = "himalaya_guest.db";

    private static boolean sOpened;
    private static Long sUid;
    private static DaoMaster.OpenHelper sHelper;
    private static DaoSession sDaoSession;

    /**
     * Opens the database of user {@code uid}, or the guest database for null (or a uid of 0 or
     * less), closing the one open before.
     */
    public static synchronized void switchDatabase(Long uid) {
        // Normalizes the key: null, 0 and negative uids all mean the guest database, so
        // switchDatabase(0L) and switchDatabase(null) open the same file.
        Long key = uid != null && uid > 0 ? uid : null;
        // Switching to the database already open does nothing, so repeated calls keep the same
        // session and its cached entities.
        if (sOpened && (key == null ? sUid == null : key.equals(sUid))) {
            return;
        }
        close();
        sUid = key;
        open();
    }

    /** The session on the open database; opens the current user's one if none is open yet. */
    public static synchronized DaoSession getDaoSession() {
        if (!sOpened) {
            // The lazy open uses UserInfoDao's current uid with the same rule: a uid of 0 or less
            // opens the guest file.
            long uid = UserInfoDao.getCurrentUid();
            sUid = uid > 0 ? uid : null;
            open();
        }
        return sDaoSession;
    }

    /** The user whose database is open, or null for the guest database. */
    public static synchronized Long getCurrentDatabaseUid() {
        return sUid;
    }

    static String getDatabaseName(Long uid) {
        // uid 123 gives himalaya_123.db; null gives the guest file name.
        return uid == null ? GUEST_DB_NAME : "himalaya_" + uid + ".db";
    }

    /**
     * Called only from the synchronized methods above, which is what serializes access to the
     * static fields.
     */
    private static void open() {
        Context context = AppConfig.context;
        if (context == null) {
            throw new IllegalStateException("no application context for the database");
        }
        sHelper = new DaoMaster.OpenHelper(context.getApplicationContext(), getDatabaseName(sUid));
        sDaoSession = new DaoMaster(sHelper.getWritableDb()).newSession();
        sOpened = true;
    }

    /**
     * Leaves sOpened false, so if a following open throws, the next getDaoSession tries to open
     * again.
     */
    private static void close() {
        if (sDaoSession != null) {
            sDaoSession.clear();
        }
        if (sHelper != null) {
            sHelper.close();
        }
        sHelper = null;
        sDaoSession = null;
        sOpened = false;
    }
}
