/*
 * Takes display metrics from AppConfig's application context, or from the system resources before
 * one is set, and derives pixel sizes from them. The other dp helpers all forward to dp2px. The
 * user agent is cached and is rebuilt only after updateNetworkState records a different connection
 * type, which is the last part of that string. The id getters read AppConfig and LoginManager on
 * each call and store nothing.
 */
package com.evbevo.ting.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Screen metrics and unit conversion, plus the device facts sent with analytics (user agent,
 * Android id, user id).
 */
public class DensityUtils {
    /** Height/width above which a screen counts as long (18:9 and taller). */
    private static final float LONG_SCREEN_RATIO = 1.86F;

    private static String sNetworkType;
    private static String sUserAgent;

    private static DisplayMetrics metrics() {
        Context context = AppConfig.appContext;
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10dp at
        // density 2.75 is 27.5, plus 0.5 gives 28. For negative input the cast truncates toward
        // zero, so -10dp gives -27.
        return (int) (dp * metrics().density + 0.5F);
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }

    public static int dip2px(float dp) {
        return dp2px(dp);
    }

    public static int dp(float dp) {
        return dp2px(dp);
    }

    public static float spToPx(float sp) {
        // The SP unit goes through scaledDensity, so the user's font size setting scales the
        // result, and the result is returned as an unrounded float.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics());
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static boolean isLongScreen() {
        DisplayMetrics dm = metrics();
        // Taking the long side over the short side gives the same answer in portrait and
        // landscape. The shortSide check makes a zero-sized display count as not long. For
        // example, 1080x2160 gives 2.0, which is long, and 1080x1920 gives about 1.78, which is
        // not.
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        int longSide = Math.max(dm.widthPixels, dm.heightPixels);
        return shortSide > 0 && (float) longSide / shortSide >= LONG_SCREEN_RATIO;
    }

    /**
     * Records the current connection (wifi, mobile or none); it is part of the user agent.
     */
    public static void updateNetworkState(Context context) {
        // A missing connectivity service, no active network, or a network that is not yet
        // connected all leave the type as none. Any connected type other than wifi counts as
        // mobile.
        String type = "none";
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info != null && info.isConnected()) {
            type = info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        }
        synchronized (DensityUtils.class) {
            if (!type.equals(sNetworkType)) {
                sNetworkType = type;
                sUserAgent = null;
            }
        }
    }

    /**
     * "package/version (Android release; model; network)", built once per network state.
     */
    public static synchronized String getUserAgent() {
        if (sUserAgent == null) {
            Context context = AppConfig.appContext;
            String app = "app";
            String version = "";
            if (context != null) {
                // Records the network once if nothing has recorded it yet. updateNetworkState
                // takes the class lock that this synchronized method already holds, and that
                // re-entry does not block.
                if (sNetworkType == null) {
                    updateNetworkState(context);
                }
                app = context.getPackageName();
                try {
                    PackageInfo info = context.getPackageManager().getPackageInfo(app, 0);
                    version = info.versionName != null ? info.versionName : "";
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }
            // With no context the result is app/ with an empty version and network none, and it
            // stays cached until the network type changes.
            sUserAgent = app + "/" + version + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + "; "
                    + (sNetworkType != null ? sNetworkType : "none") + ")";
        }
        return sUserAgent;
    }

    public static String getAndroidId() {
        Context context = AppConfig.appContext;
        if (context == null) {
            return null;
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The signed-in user's id, or null for a guest.
     */
    public static String getUserIdForAnalytics() {
        LoginManager loginManager = LoginManager.getInstance();
        // A guest counts as logged in, so a guest's uid is returned, not null.
        return loginManager.isLoggedIn() ? String.valueOf(loginManager.getUserId()) : null;
    }
}
