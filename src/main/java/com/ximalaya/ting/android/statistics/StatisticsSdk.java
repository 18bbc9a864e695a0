/*
 * Keeps process-wide statistics settings in static volatile fields and counts launches in private
 * shared preferences. Only the first valid init call in a process stores the key, the environment
 * and the application context, and bumps the count. Later calls return early, so the first
 * caller's values stay. The getters read the fields directly and give null or 0 before init has
 * run.
 */
package com.ximalaya.ting.android.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The SDK parts' usage statistics: set up once a process with the app key and the server
 * environment (1 test, 2 online); each set-up counts one launch of the app.
 */
public class StatisticsSdk {

    private static final String PREFS_NAME = "statistics_sdk";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_FIRST_LAUNCH = "first_launch";

    private static volatile String sAppKey;
    private static volatile int sEnvironment;
    private static volatile Context sContext;

    public static synchronized void init(String appKey, Context context, int environment) {
        if (TextUtils.isEmpty(appKey) || context == null) {
            throw new IllegalArgumentException("StatisticsSdk needs an app key and a context");
        }
        // sContext serves as the set-up flag. An empty key or a null context still throws after
        // set-up, because that check comes first.
        if (sContext != null) {
            return;
        }
        sAppKey = appKey;
        sEnvironment = environment;
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SharedPreferences prefs = sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit()
                .putInt(KEY_LAUNCH_COUNT, prefs.getInt(KEY_LAUNCH_COUNT, 0) + 1);
        // The first-launch time is written once and kept on later launches.
        if (!prefs.contains(KEY_FIRST_LAUNCH)) {
            editor.putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis());
        }
        editor.apply();
    }

    public static boolean isInitialized() {
        return sContext != null;
    }

    public static String getAppKey() {
        return sAppKey;
    }

    public static int getEnvironment() {
        return sEnvironment;
    }

    /** How many times the app was started with statistics on. */
    public static int getLaunchCount() {
        Context context = sContext;
        return context == null ? 0
                : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(KEY_LAUNCH_COUNT, 0);
    }
}
