/*
 * Gives lazily created shared helpers for the app's "ting_data" preference file and for the
 * player's file, each bound through PreferenceHelper.init.
 */
package com.ximalaya.ting.himalaya.utils;

import android.content.Context;

import com.ximalaya.ting.utils.PreferenceHelper;

public class SharedPreferencesUtil extends PreferenceHelper {

    /** Mode of preference files the player process reads as well. */
    public static final int SHARE_MODEL = Context.MODE_MULTI_PROCESS;

    private static SharedPreferencesUtil instance;
    private static SharedPreferencesUtil playerInstance;

    /**
     * Binds a helper to the named file; objects built directly here are separate from the two
     * shared ones.
     */
    public SharedPreferencesUtil(Context context, String prefName) {
        init(context, prefName);
    }

    public SharedPreferencesUtil(Context context, String prefName, int mode) {
        init(context, prefName);
    }


    /**
     * Created on the first call with the Context given then; later calls ignore their Context and
     * return the same object.
     */
    public static SharedPreferencesUtil getInstance(Context c) {
        if (instance == null)
            instance = new SharedPreferencesUtil(c, "ting_data");
        return instance;
    }

    /** The player's own file, "ting_player_data", also a lazy singleton. */
    public static SharedPreferencesUtil getInstanceForPlayer(Context c) {
        if (playerInstance == null)
            playerInstance = new SharedPreferencesUtil(c, "ting_player_data", SHARE_MODEL);
        return playerInstance;
    }
}
