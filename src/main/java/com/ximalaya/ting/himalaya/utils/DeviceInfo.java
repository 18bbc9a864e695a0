package com.ximalaya.ting.himalaya.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;

import com.evbevo.ting.base.AppConfig;
import com.ximalaya.ting.utils.TimeUtils2;

/**
 * Facts about this install: app version, screen size, where the app was installed from.
 */
public final class DeviceInfo {

    private static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";

    private DeviceInfo() {
    }

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getDeviceWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getDeviceHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /** The app's version name, "" before the app is set up. */
    public static String getClientVersion() {
        return TimeUtils2.getVersionName(AppConfig.application);
    }

    public static String getClientVersionName() {
        return getClientVersion();
    }

    /** The version the server's config paths are keyed by: the app's version name. */
    public static String getApiVersion() {
        return getClientVersion();
    }

    /** Installed from Google Play, which delivers updates itself. */
    public static boolean isInternationalPackage(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            String installer;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                installer = pm.getInstallSourceInfo(context.getPackageName()).getInstallingPackageName();
            } else {
                installer = pm.getInstallerPackageName(context.getPackageName());
            }
            return GOOGLE_PLAY_PACKAGE.equals(installer);
        } catch (PackageManager.NameNotFoundException | IllegalArgumentException e) {
            return false;
        }
    }

    /** Opens this app's page in Google Play; false when Google Play is not there. */
    public static boolean openAppMarket(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.setPackage(GOOGLE_PLAY_PACKAGE);
        return start(context, intent);
    }

    /** Lets the user pick any app store (or a browser) for this app's page. */
    public static boolean openMultiAppMarket(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        if (start(context, Intent.createChooser(intent, null))) {
            return true;
        }
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        return start(context, web);
    }

    private static boolean start(Context context, Intent intent) {
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
