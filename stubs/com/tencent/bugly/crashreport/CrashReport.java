package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Bugly SDK's CrashReport. Nothing is uploaded: caught exceptions are written to
 * the log, tagged with the app id and user id given at init.
 */
public class CrashReport {

    private static final String TAG = "CrashReport";

    private static String sAppId;
    private static String sUserId;

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        // Only the app id is kept; no crash handler is installed, and isDebug is ignored.
        sAppId = appId;
    }

    public static void setUserId(String userId) {
        sUserId = userId;
    }

    public static void postCatchedException(Throwable thr) {
        if (thr == null) {
            return;
        }
        Log.w(TAG, "caught exception (app " + sAppId + ", user " + sUserId + ")", thr);
    }
}
