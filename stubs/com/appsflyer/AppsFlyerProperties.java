package com.appsflyer;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for AppsFlyer's AppsFlyerProperties: the process-wide SDK settings.
 */
public class AppsFlyerProperties {

    private static final AppsFlyerProperties sInstance = new AppsFlyerProperties();

    private final Map<String, String> mProperties = new HashMap<>();

    public static AppsFlyerProperties getInstance() {
        return sInstance;
    }

    public synchronized void set(String key, String value) {
        mProperties.put(key, value);
    }

    public void set(String key, boolean value) {
        set(key, Boolean.toString(value));
    }

    public synchronized String getString(String key) {
        return mProperties.get(key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getString(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}
