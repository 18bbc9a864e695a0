/*
 * Stateless static helpers that read the wall clock, the display metrics of a context, or the
 * package manager.
 */
package com.ximalaya.ting.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

public final class TimeUtils2 {

    private TimeUtils2() {
    }

    /** Whether more than interval milliseconds have passed since the given time. */
    public static boolean beyondTimeInterval(long lastTimeMillis, long interval) {
        // Uses wall-clock time, so setting the device clock back keeps this false for longer than
        // interval. The comparison is strict, so exactly interval ms gives false.
        return System.currentTimeMillis() - lastTimeMillis > interval;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest value for positive inputs: 3 dp at
        // density 1.5 is 4.5, which gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /** The app's version name, "" when unknown. */
    public static String getVersionName(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName != null ? info.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
