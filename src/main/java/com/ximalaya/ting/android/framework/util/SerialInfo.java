/*
 * Reads the app's version name and builds a user agent from it, the device model and the API
 * level. The agent is cached after the first call.
 */
package com.ximalaya.ting.android.framework.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The app's version and the user agent the SDK parts' requests carry.
 */
public class SerialInfo {

    /**
     * Built once by getUserAgent and reused; threads that race here build equal strings.
     */
    private static volatile String sUserAgent;

    /** The app's version name, or "" when it can't be read. */
    public static String getVersionName(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A missing version name and an unknown package both give "".
            return info.versionName != null ? info.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Like "ting_1.2.3(Pixel 7,Android33)": the app, its version and the device. */
    public static String getUserAgent(Context context) {
        if (sUserAgent == null) {
            // Built from the context of the first call only. A null context on that call leaves
            // the version empty for the rest of the process.
            sUserAgent = "ting_" + getVersionName(context) + "(" + Build.MODEL + ",Android"
                    + Build.VERSION.SDK_INT + ")";
        }
        return sUserAgent;
    }
}
