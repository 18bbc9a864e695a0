/*
 * Converts dp and sp to pixels, reads screen and status bar sizes, formats a byte rate and finds
 * the name of the running process. The process name is worked out once and kept in sProcessName.
 * isMainProcess and isPlayerProcess then only compare that cached name with the package name, or
 * with the package name plus ":player".
 */
package com.ximalaya.ting.android.framework.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.util.List;
import java.util.Locale;

public final class BaseUtil {

    /** Suffix of the process the player service runs in. */
    private static final String PLAYER_PROCESS_SUFFIX = ":player";

    /**
     * Set by getCurProcessName and then reused. It is volatile so a name cached by one thread is
     * seen by the others, and two threads racing here both arrive at the same name.
     */
    private static volatile String sProcessName;

    private BaseUtil() {
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10dp at density 2.75 is
        // 27.5, plus 0.5 gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        // scaledDensity also carries the user's font scale, so the same sp gives more pixels when
        // larger text is chosen.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The id is looked up by name among the framework's resources; when none is found the
        // height is 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** A speed in bytes per second as megabytes per second: 1572864.0 gives "1.50MB/s". */
    public static String byteToMb(double bytesPerSecond) {
        // Negative rates show as 0.00MB/s, and Locale.US keeps the decimal point a dot.
        return String.format(Locale.US, "%.2fMB/s", Math.max(bytesPerSecond, 0) / (1024 * 1024));
    }

    public static String getCurProcessName(Context context) {
        if (sProcessName != null) {
            return sProcessName;
        }
        String name = null;
        // Application.getProcessName exists only from API 28, so older devices go straight to the
        // ActivityManager lookup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            name = Application.getProcessName();
        }
        if (name == null || name.isEmpty()) {
            name = readProcessNameFromActivityManager(context);
        }
        if (name == null || name.isEmpty()) {
            // Without any answer the app is taken to run in its main process.
            name = context.getPackageName();
        }
        sProcessName = name;
        return name;
    }

    public static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(getCurProcessName(context));
    }

    public static boolean isPlayerProcess(Context context) {
        // For package "com.a" this matches only a process named "com.a:player".
        return (context.getPackageName() + PLAYER_PROCESS_SUFFIX).equals(getCurProcessName(context));
    }

    private static String readProcessNameFromActivityManager(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        int pid = Process.myPid();
        // Matches this process by its pid; the result is null when the list doesn't hold it.
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }
}
