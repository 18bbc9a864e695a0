/*
 * Holds the current account in memory, loads it lazily from one JSON entry in preferences, and
 * writes it back on every change. login and logout update the field and the stored entry under the
 * instance lock, then post the event outside the lock, so listeners that call back in see the new
 * state. onMainCreated replaces the memory copy with whatever is stored. Every getter goes through
 * getUserInfo, so the first getter called triggers the load.
 */
package com.evbevo.ting.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evbevo.ting.router.model.UserInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ximalaya.ting.himalaya.data.event.LoginStateChangeEvent;
import com.ximalaya.ting.himalaya.rx.bus.RxBus;

/**
 * The account this app runs as: a phone or third-party account, a guest account, or none. It is
 * kept in preferences, so it survives restarts, and every change is posted as a
 * {@link LoginStateChangeEvent} on the {@link RxBus}.
 * <p>
 * "Logged in" means there is an account, guest or not; "logged out" (or "needs login") means
 * there is no real account, so actions that need one (like, favourite, purchase) ask to sign in.
 */
public class LoginManager {

    private static final String PREFS_NAME = "login_manager";
    private static final String KEY_USER = "user_info";
    private static final String REGION_JAPAN = "JP";

    /**
     * Volatile for the double-checked creation in getInstance, so a thread that sees the instance
     * also sees it fully built.
     */
    private static volatile LoginManager sInstance;

    private final Gson mGson = new Gson();
    private UserInfo mUserInfo;
    /**
     * Set even when the read finds nothing. A missing or unreadable entry, or a read made before
     * AppConfig.context is set, leaves the account null until login, logout or onMainCreated runs.
     */
    private boolean mLoaded;

    public static LoginManager getInstance() {
        if (sInstance == null) {
            synchronized (LoginManager.class) {
                if (sInstance == null) {
                    sInstance = new LoginManager();
                }
            }
        }
        return sInstance;
    }

    /** The account, or null when nobody is logged in. */
    public synchronized UserInfo getUserInfo() {
        if (!mLoaded) {
            mUserInfo = read();
            mLoaded = true;
        }
        return mUserInfo;
    }

    /** Makes {@code userInfo} the account, stores it and tells the app. */
    public void login(UserInfo userInfo) {
        // A null account is handled as a logout, which posts the false event.
        if (userInfo == null) {
            logout();
            return;
        }
        synchronized (this) {
            mUserInfo = userInfo;
            mLoaded = true;
            // write uses commit, which is synchronous, so the stored entry matches before any
            // listener hears the event.
            write(userInfo);
        }
        RxBus.getInstance().post(new LoginStateChangeEvent(true));
    }

    /** Forgets the account and tells the app. */
    public void logout() {
        synchronized (this) {
            mUserInfo = null;
            mLoaded = true;
            write(null);
        }
        RxBus.getInstance().post(new LoginStateChangeEvent(false));
    }

    /**
     * Called when the main screen is created: re-reads the stored account, which the other
     * process may have changed while this one was in the background.
     */
    public synchronized void onMainCreated() {
        mUserInfo = read();
        mLoaded = true;
    }

    public boolean isLoggedIn() {
        // A guest counts here, so for a guest isLoggedIn and isLoggedOut both return true.
        return getUserInfo() != null;
    }

    public boolean isLogin() {
        return isLoggedIn();
    }

    public boolean isGuest() {
        UserInfo userInfo = getUserInfo();
        return userInfo != null && userInfo.isGuest();
    }

    public boolean isGuestMode() {
        return isGuest();
    }

    /** True when there is no real (non-guest) account. */
    public boolean isLoggedOut() {
        UserInfo userInfo = getUserInfo();
        return userInfo == null || userInfo.isGuest();
    }

    public boolean isNotLoggedIn() {
        return isLoggedOut();
    }

    public boolean needLogin() {
        return isLoggedOut();
    }

    /** The account's user id, or -1 when nobody is logged in. */
    public long getUid() {
        UserInfo userInfo = getUserInfo();
        // For a guest this returns the guest account's own uid, not -1.
        return userInfo != null ? userInfo.getUid() : -1L;
    }

    public long getUserId() {
        return getUid();
    }

    /** The session cookie the app's server reads the account from, or "" with no account. */
    public String getCookie() {
        UserInfo userInfo = getUserInfo();
        if (userInfo == null || TextUtils.isEmpty(userInfo.getToken())) {
            return "";
        }
        // For example, uid 42 with token abc gives _token=42&abc. A null or empty token gives an
        // empty cookie even when there is an account.
        return "_token=" + userInfo.getUid() + "&" + userInfo.getToken();
    }

    /** Whether the account belongs to the Japan region. */
    public boolean isJapanRegion() {
        UserInfo userInfo = getUserInfo();
        // Case is ignored, so jp also matches, and a missing country gives false.
        return userInfo != null && REGION_JAPAN.equalsIgnoreCase(userInfo.getCountry());
    }

    private SharedPreferences prefs() {
        Context context = AppConfig.context;
        // Returns null before AppConfig.context is set; read then finds nothing and write stores
        // nothing. MODE_MULTI_PROCESS asks the platform to reload the file when it is opened
        // again, which lets onMainCreated see another process's writes.
        return context == null ? null : context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    private UserInfo read() {
        SharedPreferences prefs = prefs();
        String json = prefs != null ? prefs.getString(KEY_USER, null) : null;
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return mGson.fromJson(json, UserInfo.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    private void write(UserInfo userInfo) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        if (userInfo == null) {
            // Storing null removes the key, so a later read takes the empty branch and returns
            // null.
            prefs.edit().remove(KEY_USER).commit();
        } else {
            prefs.edit().putString(KEY_USER, mGson.toJson(userInfo)).commit();
        }
    }
}
