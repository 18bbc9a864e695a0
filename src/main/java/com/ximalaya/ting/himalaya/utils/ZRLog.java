/*
 * Thin wrappers over android.util.Log at error, warning and info level. Messages pass through
 * String.valueOf, so a null message is logged as "null".
 */
package com.ximalaya.ting.himalaya.utils;

import android.util.Log;

public final class ZRLog {

    private static final String DEFAULT_TAG = "ZRLog";

    private ZRLog() {
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
