/*
 * log() always writes at info level, and debug() writes at debug level only while
 * AppSettings.isDebug is set. String.valueOf turns a null message into the text "null" instead of
 * passing null to Log.
 */
package com.ximalaya.ting.utils;

import android.util.Log;

import com.ximalaya.ting.himalaya.AppSettings;

public final class LogUtils {

    private LogUtils() {
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    /** Written only in debug builds. */
    public static void debug(String tag, String msg) {
        if (AppSettings.isDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
