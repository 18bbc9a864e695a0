/*
 * A static counterpart to PreferenceHelper, bound to the app's default preferences file. init()
 * stores the file once, and prefs() guards every access by throwing IllegalStateException until
 * then. Objects round-trip through Gson as JSON strings. Writes use apply(), so a read right after
 * a put already sees the value, even though it reaches disk later.
 */
package com.ximalaya.ting.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

/**
 * Static access to the app's default SharedPreferences; init(context) must run first
 * (HiApplication does it at start). Objects are stored as JSON.
 */
public final class PreferenceUtils {

    private static final Gson GSON = new Gson();

    private static SharedPreferences sPrefs;

    private PreferenceUtils() {
    }

    public static void init(Context context) {
        sPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static SharedPreferences prefs() {
        if (sPrefs == null) {
            throw new IllegalStateException("PreferenceUtils used before init(context)");
        }
        return sPrefs;
    }

    public static boolean contains(String key) {
        return prefs().contains(key);
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /** Returns null when the key is not stored. */
    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    /** Returns null when nothing (or unreadable JSON) is stored. */
    public static <T> T getObject(String key, Class<T> cls) {
        String json = getString(key);
        if (json == null) {
            return null;
        }
        try {
            // Gson maps the JSON onto cls by field name. Fields absent from the stored text keep
            // their defaults, and stored fields the class lacks are ignored rather than treated as
            // errors.
            return GSON.fromJson(json, cls);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static void putObject(String key, Object object) {
        // Null removes the key, so getObject then returns null, just as for a key that was never
        // stored.
        if (object == null) {
            remove(key);
        } else {
            putString(key, GSON.toJson(object));
        }
    }
}
