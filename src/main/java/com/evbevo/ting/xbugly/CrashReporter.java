/*
 * Thin static wrapper over the crash report library's CrashReport. init starts it with the app id,
 * using the application context when there is one. setUserId tags later reports. report posts
 * caught throwables once init has run.
 */
package com.evbevo.ting.xbugly;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * The app's crash and problem reports: set up once with the report service's app id, then each
 * caught problem (a DataTrackException, a TotalCountException...) is reported with the user it
 * happened to.
 */
public class CrashReporter {

    /**
     * Volatile, so a report made on another thread sees init's write.
     */
    private static volatile boolean sInited;

    public static void init(Context context, String appId) {
        CrashReport.initCrashReport(context.getApplicationContext() != null
                ? context.getApplicationContext() : context, appId, false);
        sInited = true;
    }

    public static void setUserId(String userId) {
        CrashReport.setUserId(userId);
    }

    /** Reports a caught problem; nothing before init. */
    public static void report(Throwable throwable) {
        if (!sInited || throwable == null) {
            return;
        }
        CrashReport.postCatchedException(throwable);
    }
}
