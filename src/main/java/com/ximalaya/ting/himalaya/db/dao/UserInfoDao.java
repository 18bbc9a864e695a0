/*
 * Holds the process-wide current user id and, on every change, passes the database layer either
 * that id or null for the guest database; initForUser takes the same path as a later login or
 * logout.
 */
package com.ximalaya.ting.himalaya.db.dao;

import com.evbevo.ting.base.LoginManager;
import com.evbevo.ting.router.model.UserInfo;

/**
 * The user whose database this process uses. Each process (main, player) sets it at start and
 * when the user logs in or out; -1 means nobody is logged in.
 */
public class UserInfoDao {

    /**
     * volatile, so getCurrentUid sees the latest id from any thread without taking the class lock.
     */
    private static volatile long sCurrentUid = -1L;

    /** Uses the database of the user who is logged in at start. */
    public static void initForUser(long uid) {
        setCurrentUid(uid);
    }

    /** Switches to the database of {@code uid}; a guest account or -1 uses the guest database. */
    public static synchronized void setCurrentUid(long uid) {
        sCurrentUid = uid;
        UserInfo userInfo = LoginManager.getInstance().getUserInfo();
        // Example: uid 0 or -1 is always guest; uid 42 is guest only when the logged-in user also
        // has uid 42 and is a guest.
        boolean guest = uid <= 0 || (userInfo != null && userInfo.isGuest() && userInfo.getUid() == uid);
        DbManager.switchDatabase(guest ? null : uid);
    }

    public static long getCurrentUid() {
        return sCurrentUid;
    }
}
