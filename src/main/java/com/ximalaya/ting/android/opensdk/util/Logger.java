/*
 * Wraps android.util.Log behind the debug flag. d, i and log reach Logcat only in debug builds,
 * while e always does. logToSd appends time-stamped lines to a file on external storage.
 * throwRuntimeException makes misuse fail loudly while debugging but only logs it in release.
 */
package com.ximalaya.ting.android.opensdk.util;

import android.os.Environment;
import android.util.Log;

import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logging of the SDK code. Debug and info lines are written only with ConstantsOpenSdk.isDebug;
 * errors always.
 */
public class Logger {

    private static final String DEFAULT_TAG = "Logger";

    private static final String SD_LOG_FILE = "podcast/log/logger.txt";

    public static void d(String tag, String msg) {
        if (ConstantsOpenSdk.isDebug) {
            // String.valueOf turns a null message into the text "null" before it reaches Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (ConstantsOpenSdk.isDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void log(Object msg) {
        // Uses the fixed tag Logger when the caller gives none.
        log(DEFAULT_TAG, msg);
    }

    public static void log(String tag, Object msg) {
        if (ConstantsOpenSdk.isDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    /** In debug builds, appends the line with a time stamp to a log file on external storage. */
    public static void logToSd(String msg) {
        // Does nothing in release builds or when external storage is not mounted.
        if (!ConstantsOpenSdk.isDebug
                || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return;
        }
        File file = new File(Environment.getExternalStorageDirectory(), SD_LOG_FILE);
        File dir = file.getParentFile();
        // A missing folder is created; if that fails, the line is dropped without notice.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return;
        }
        // A new formatter is made on each call, since SimpleDateFormat instances are not
        // thread-safe. Locale.US keeps the digits ASCII whatever the device language is.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // The file is opened in append mode and closed after every line, so each call costs one
        // file open.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(time + " " + msg + "\n");
        } catch (IOException e) {
            // Write failures only go to Logcat and are never thrown to the caller.
            Log.e(DEFAULT_TAG, "logToSd failed", e);
        }
    }

    /** A programming error: thrown in debug builds so it is noticed, logged otherwise. */
    public static void throwRuntimeException(Object msg) {
        if (ConstantsOpenSdk.isDebug) {
            throw new RuntimeException(String.valueOf(msg));
        }
        // Reached only outside debug builds, since in debug the throw leaves the method first.
        Log.e(DEFAULT_TAG, String.valueOf(msg));
    }
}
