/*
 * Two static checks: isMIUI reads a system property by reflection on the hidden
 * android.os.SystemProperties class, and isFlyme searches Build.DISPLAY ignoring case.
 */
package com.ximalaya.ting.android.framework.manager;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Which vendor system the device runs, for the status bar calls that only those systems know.
 */
public class BuildProperties {

    /** Whether the device runs MIUI (it sets the ro.miui.ui.version.name property). */
    public static boolean isMIUI() {
        // A null or empty answer, from a device without the property or a failed lookup, gives
        // false.
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    /** Whether the device runs Flyme (its build display id names it). */
    public static boolean isFlyme() {
        // Lower-cased first, so "Flyme" in any case matches.
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
    }

    private static String getSystemProperty(String key) {
        // The class is not in the public SDK, so it is found by name; any failure, such as a
        // missing class or method or refused access, yields null.
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class);
            // get is static, so invoke takes a null receiver.
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
