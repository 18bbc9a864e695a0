/*
 * Wraps one SharedPreferences file. Every accessor goes through getSettings(), so init() must run
 * on an instance before any read or write, or an IllegalStateException is thrown; this holds for
 * the shared getInstance() object too. Writes use apply(), which updates the in-memory values at
 * once and persists to disk in the background. Lists and string maps go through a shared Gson
 * instance and come back empty or null when the stored text cannot be parsed.
 */
package com.ximalaya.ting.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Typed access to one SharedPreferences file. getInstance() is the app's main file, opened by
 * HiApplication through init(context, name); subclasses open files of their own.
 * Objects and lists are stored as JSON.
 */
public class PreferenceHelper {

    /**
     * Declared volatile so the double-checked creation in getInstance() publishes a fully
     * constructed object to other threads.
     */
    private static volatile PreferenceHelper sInstance;

    private static final Gson GSON = new Gson();

    private SharedPreferences mPrefs;

    public PreferenceHelper() {
    }

    /**
     * Only the first call creates the instance, and the check outside the lock avoids
     * synchronising on later calls. The returned object stays unusable until init() has been
     * called on it.
     */
    public static PreferenceHelper getInstance() {
        if (sInstance == null) {
            synchronized (PreferenceHelper.class) {
                if (sInstance == null) {
                    sInstance = new PreferenceHelper();
                }
            }
        }
        return sInstance;
    }

    public void init(Context context, String prefName) {
        // Prefers the application context so the preferences never hold an activity, and falls
        // back to the given context when that is null.
        Context appContext = context.getApplicationContext();
        mPrefs = (appContext != null ? appContext : context).getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public SharedPreferences getSettings() {
        if (mPrefs == null) {
            throw new IllegalStateException(getClass().getSimpleName() + " used before init(context, name)");
        }
        return mPrefs;
    }

    public boolean contains(String key) {
        return getSettings().contains(key);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return getSettings().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        getSettings().edit().putBoolean(key, value).apply();
    }

    public void saveBoolean(String key, boolean value) {
        // Same as putBoolean; the save and put variants for long and String are likewise
        // equivalent.
        putBoolean(key, value);
    }

    public int getInt(String key, int defValue) {
        return getSettings().getInt(key, defValue);
    }

    public void saveInt(String key, int value) {
        getSettings().edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defValue) {
        return getSettings().getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        getSettings().edit().putLong(key, value).apply();
    }

    public void saveLong(String key, long value) {
        putLong(key, value);
    }

    /** Returns null when the key is not stored. */
    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defValue) {
        return getSettings().getString(key, defValue);
    }

    public void putString(String key, String value) {
        getSettings().edit().putString(key, value).apply();
    }

    public void saveString(String key, String value) {
        putString(key, value);
    }

    public void removeByKey(String key) {
        getSettings().edit().remove(key).apply();
    }

    public void clear() {
        getSettings().edit().clear().apply();
    }

    /** Returns an empty list when nothing (or unreadable JSON) is stored. */
    public <T> List<T> getObjectList(String key, Class<T> cls) {
        String json = getString(key);
        if (json == null) {
            return new ArrayList<>();
        }
        try {
            // getParameterized builds List of cls at runtime, because T is erased and Gson would
            // otherwise produce maps for the elements.
            Type type = TypeToken.getParameterized(List.class, cls).getType();
            List<T> list = GSON.fromJson(json, type);
            return list != null ? list : new ArrayList<T>();
        } catch (RuntimeException e) {
            return new ArrayList<>();
        }
    }

    public <T> void putObjectList(String key, List<T> list, Class<T> cls) {
        // A null list deletes the key instead of storing JSON, so a later getObjectList returns an
        // empty list.
        if (list == null) {
            removeByKey(key);
            return;
        }
        Type type = TypeToken.getParameterized(List.class, cls).getType();
        putString(key, GSON.toJson(list, type));
    }

    /** Returns null when nothing (or unreadable JSON) is stored. */
    public HashMap<String, String> getHashMapByKey(String key) {
        String json = getString(key);
        if (json == null) {
            return null;
        }
        try {
            // The anonymous TypeToken subclass captures HashMap of String to String, so Gson
            // builds a map of strings.
            return GSON.fromJson(json, new TypeToken<HashMap<String, String>>() {
            }.getType());
        } catch (RuntimeException e) {
            return null;
        }
    }

    public void saveHashMap(String key, Map<String, String> map) {
        putString(key, GSON.toJson(map));
    }
}
