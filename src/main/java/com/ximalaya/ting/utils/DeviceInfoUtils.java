/*
 * Static device descriptors read from Build and the default Locale, each returned as a non-null
 * string so callers can concatenate or send them without null checks.
 */
package com.ximalaya.ting.utils;

import android.os.Build;

import java.util.Locale;

public final class DeviceInfoUtils {

    private DeviceInfoUtils() {
    }

    public static String getOsName() {
        return "Android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "";
    }

    public static String getDeviceModel() {
        return Build.MODEL != null ? Build.MODEL : "";
    }

    /** Language tag of the device, e.g. "en-US". */
    public static String getSystemLanguage() {
        return Locale.getDefault().toLanguageTag();
    }
}
