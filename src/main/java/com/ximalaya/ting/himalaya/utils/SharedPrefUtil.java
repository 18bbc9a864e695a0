package com.ximalaya.ting.himalaya.utils;

import android.content.SharedPreferences;

import com.ximalaya.ting.utils.PreferenceHelper;

/**
 * The app's settings file, the same one PreferenceHelper.getInstance() reads and writes: what the
 * settings screens save here (cellular use, test environment, sleep timer...) the rest of the app
 * reads there.
 */
public class SharedPrefUtil extends PreferenceHelper {

    private static final SharedPrefUtil INSTANCE = new SharedPrefUtil();

    private SharedPrefUtil() {
    }

    public static SharedPrefUtil getInstance() {
        return INSTANCE;
    }

    @Override
    public SharedPreferences getSettings() {
        return PreferenceHelper.getInstance().getSettings();
    }
}
