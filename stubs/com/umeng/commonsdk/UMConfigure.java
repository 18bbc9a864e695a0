package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng common SDK's UMConfigure: keeps the app key, channel and flags that
 * MobclickAgent reads. Nothing is sent anywhere.
 */
public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;
    public static final int DEVICE_TYPE_BOX = 2;

    private static String sAppKey;
    private static String sChannel;
    private static boolean sLogEnabled;
    private static boolean sEncryptEnabled;

    public static void init(Context context, String appKey, String channel, int deviceType,
                            String pushSecret) {
        // The context, deviceType and pushSecret are ignored here.
        sAppKey = appKey;
        sChannel = channel;
        if (sLogEnabled) {
            Log.i("UMConfigure", "init " + appKey + " channel " + channel);
        }
    }

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static void setEncryptEnabled(boolean enabled) {
        // Only kept: nothing reads this flag, unlike Umeng, which then encrypts its uploads.
        sEncryptEnabled = enabled;
    }

    public static boolean isInit() {
        return sAppKey != null;
    }

    public static boolean isLogEnabled() {
        return sLogEnabled;
    }

    public static String getChannel() {
        return sChannel;
    }
}
