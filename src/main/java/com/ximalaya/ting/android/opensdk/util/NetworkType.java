/*
 * Classifies the active connection as none, WAP, 2G, 3G, 4G or Wi-Fi, using ConnectivityManager's
 * NetworkInfo. getNetWorkType checks in this order: no network or not connected, Wi-Fi, any
 * non-mobile type (counted as 4G), a WAP access point named in the extra info, and finally the
 * mobile subtype. isConnectToWifi reuses that result.
 */
package com.ximalaya.ting.android.opensdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The kind of the active network connection, as the download code distinguishes it.
 */
public class NetworkType {

    public enum NetWorkType {
        NETWORKTYPE_INVALID("none"),
        NETWORKTYPE_WAP("wap"),
        NETWORKTYPE_2G("2g"),
        NETWORKTYPE_3G("3g"),
        NETWORKTYPE_4G("4g"),
        NETWORKTYPE_WIFI("wifi");

        /**
         * A short lower-case label for the kind; for example, NETWORKTYPE_3G gives "3g".
         */
        private final String name;

        NetWorkType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static NetWorkType getNetWorkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A null context, a missing service or a failed lookup all end here as
        // NETWORKTYPE_INVALID.
        if (info == null || !info.isConnected()) {
            return NetWorkType.NETWORKTYPE_INVALID;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetWorkType.NETWORKTYPE_WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            // Ethernet and the like count as fast.
            return NetWorkType.NETWORKTYPE_4G;
        }
        String extra = info.getExtraInfo();
        // This check comes before the subtype, so a WAP access point on a 3G link reports
        // NETWORKTYPE_WAP rather than NETWORKTYPE_3G.
        if (extra != null && extra.toLowerCase().contains("wap")) {
            return NetWorkType.NETWORKTYPE_WAP;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetWorkType.NETWORKTYPE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NetWorkType.NETWORKTYPE_3G;
            // Every subtype not listed above lands here, including LTE, newer kinds and
            // NETWORK_TYPE_UNKNOWN, so all of them count as 4G.
            default:
                return NetWorkType.NETWORKTYPE_4G;
        }
    }

    public static boolean isConnectToWifi(Context context) {
        return getNetWorkType(context) == NetWorkType.NETWORKTYPE_WIFI;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        // A runtime failure of the lookup is treated the same as having no network.
        try {
            return cm.getActiveNetworkInfo();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
