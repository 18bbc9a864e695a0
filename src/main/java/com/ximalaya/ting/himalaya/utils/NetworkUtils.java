/*
 * Answers connectivity questions for the rest of the app: whether a network is up, whether it is
 * Wi‑Fi or mobile and which mobile generation, the device IP, the DNS servers and the SIM
 * operator. Most helpers query ConnectivityManager or TelephonyManager on each call and turn
 * failures into a "none" or empty answer instead of throwing. There are two separate
 * classifications: getNetType gives the -1/0/1 integer from ConnectivityManager, while
 * getNetworkType maps the SDK's type into the NetworkType enum. getPhoneIP caches its first
 * non-empty result in the public static phoneIp. The cellular-data prompt reads and writes the
 * allow_use_3g preference, so a user who chooses the always option is not asked again.
 */
package com.ximalaya.ting.himalaya.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.sina.util.dnscache.Tools;
import com.tencent.bugly.crashreport.CrashReport;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.common.MainApplication;
import com.ximalaya.ting.himalaya.widget.CommonDialogBuilder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public final class NetworkUtils {
    /**
     * Codes returned by getOperator. OPERATOR_OTHER covers an unreadable SIM operator as well as
     * any code not listed.
     */
    public static final int OPERATOR_CMCC = 0;
    public static final int OPERATOR_UNICOME = 1;
    public static final int OPERATOR_TELECOM = 2;
    public static final int OPERATOR_OTHER = 3;

    /**
     * Values returned by getNetType. isNetworkAvailable and isMobileNetwork compare against these.
     */
    public static final int NETWORK_TYPE_NONE = -1;
    public static final int NETWORK_TYPE_MOBILE = 0;
    public static final int NETWORK_TYPE_WIFI = 1;

    /**
     * 获取用于上报的网络信息：是否可用、网络类型及运营商
     */
    public static String getNetWorkDetailStr(Context context) {
        StringBuilder info = new StringBuilder();
        // Joins three independent lookups with '|', giving for example
        // "NetworkAvailable:true|WIFI|" followed by the operator's display name. The middle part
        // is empty for an unclassified radio type, and an unmatched SIM code gives the unknown
        // label.
        info.append("NetworkAvailable:").append(isNetworkAvailable(context)).append("|").append(getNetworkClass(context)).append("|").append(getOperatorName(context));
        return info.toString();
    }

    /**
     * 获取dns,包括wifi下&4g下
     */
    public static String getDnsStr() {
        Class<?> classType = null;
        try {
            // SystemProperties is a hidden platform class, so it is reached by reflection. If the
            // class or its get(String) method cannot be found, the method returns "".
            classType = Class.forName("android.os.SystemProperties");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (classType == null)
            return "";
        Method getMethod = null;
        try {
            getMethod = classType.getMethod("get", new Class[]{String.class});
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        if (getMethod == null)
            return "";
        StringBuilder dns = new StringBuilder();
        // Reads up to four DNS properties and skips any that are empty or unreadable. Each value
        // found is followed by a space, so two servers give "a b " with a trailing space.
        String[] dnsList = new String[]{"net.dns1", "net.dns2", "net.dns3", "net.dns4"};
        for (String dnsItem : dnsList) {
            String dnsStr = null;
            try {
                // get is static, hence the null receiver.
                dnsStr = (String) getMethod.invoke(null, dnsItem);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            if (dnsStr != null && !"".equals(dnsStr)) {
                dns.append(dnsStr).append(" ");
            }
        }

        return dns.toString();
    }


    /** The kind of the active connection, by the name analytics reports it under. */
    public enum NetworkType {
        NETWORK_TYPE_INVALID("none"),
        NETWORK_TYPE_WIFI("wifi"),
        NETWORK_TYPE_2G("2g"),
        NETWORK_TYPE_3G("3g"),
        NETWORK_TYPE_4G("4g");

        private final String name;

        NetworkType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static NetworkType getNetworkType(Context context) {
        // Delegates to the SDK classifier and folds its values into the local enum. WAP is
        // reported as 2G, and any value not listed, including no connection, becomes
        // NETWORK_TYPE_INVALID.
        switch (com.ximalaya.ting.android.opensdk.util.NetworkType.getNetWorkType(context)) {
            case NETWORKTYPE_WIFI:
                return NetworkType.NETWORK_TYPE_WIFI;
            case NETWORKTYPE_WAP:
            case NETWORKTYPE_2G:
                return NetworkType.NETWORK_TYPE_2G;
            case NETWORKTYPE_3G:
                return NetworkType.NETWORK_TYPE_3G;
            case NETWORKTYPE_4G:
                return NetworkType.NETWORK_TYPE_4G;
            default:
                return NetworkType.NETWORK_TYPE_INVALID;
        }
    }

    public static boolean isConnected(Context context) {
        // Uses the SDK classification, while isNetworkAvailable uses getNetType. The two can
        // disagree for a connection the SDK maps to none of the listed cases.
        return getNetworkType(context) != NetworkType.NETWORK_TYPE_INVALID;
    }

    public static boolean isMobileNetwork(Context context) {
        // True for every active non-Wi‑Fi network, because getNetType treats all such types as
        // mobile.
        return getNetType(context) == NETWORK_TYPE_MOBILE;
    }

    /**
     * Cache for getPhoneIP. Once it is non-empty, it is returned on every later call without
     * querying interfaces again.
     */
    public static String phoneIp = null;

    public static String getPhoneIP(Context context) {
        if (!TextUtils.isEmpty(phoneIp)) {
            return phoneIp;
        }
        // With no network neither branch runs, phoneIp stays empty and the fixed fallback below is
        // returned. The fallback is not stored, so a later call tries again.
        int netType = getNetType(context);
        if (netType == NETWORK_TYPE_MOBILE) {
            phoneIp = getMobileIp();
        } else if (netType == NETWORK_TYPE_WIFI) {
            phoneIp = getWifiIp(context);
        }

        if (TextUtils.isEmpty(phoneIp)) {
            return "192.168.1.1";
        }
        return phoneIp;
    }

    /**
     * Walks every interface, not only the cellular one, and returns the first non-loopback address
     * whose text passes Tools.isIP. Returns null when none passes or when the interface list
     * cannot be read.
     */
    private static String getMobileIp() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && Tools.isIP(inetAddress.getHostAddress())) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e1) {
            e1.printStackTrace();
        }
        return null;
    }

    private static String getWifiIp(Context context) {
        // Returns "" rather than null when the Wi‑Fi service or the connection info is missing.
        // getConnectionInfo is wrapped in a Throwable catch, so any failure there also ends as "".
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (manager == null) {
            return "";
        }
        WifiInfo wifiinfo = null;

        try {
            wifiinfo = manager.getConnectionInfo();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return wifiinfo == null ? "" : intToIp(wifiinfo.getIpAddress());
    }


    public static String getNetworkClass(Context context) {
        final String WIFI = "WIFI";
        final String MOBILE_2G = "2G";
        final String MOBILE_3G = "3G";
        final String MOBILE_4G = "4G";
        final String MOBILE_NONE = "";

        // Wi‑Fi is reported only when the active network is connected Wi‑Fi. Otherwise the radio's
        // network type is classified even when mobile data is not the active network.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return "";
        }

        NetworkInfo netWorkInfo = connectivityManager.getActiveNetworkInfo();
        if ((null != netWorkInfo) && (netWorkInfo.isConnected()) && (netWorkInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
            return WIFI;
        }

        // Stays "" for an unlisted radio type, and also when TelephonyManager is missing or
        // throws, because the catch below discards the exception.
        String currentNetWorkType = MOBILE_NONE;
        try {
            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int networkType = telManager.getNetworkType();
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    currentNetWorkType = MOBILE_2G;
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case 14://TelephonyManager.NETWORK_TYPE_EHRPD:
                case 15://TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    currentNetWorkType = MOBILE_3G;
                    break;
                // Type 13 is the only value classed as 4G here.
                case 13:
                    currentNetWorkType = MOBILE_4G;
                    break;
            }
        } catch (Exception e) {
        }

        return currentNetWorkType;
    }

    private static String intToIp(int i) {
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    /**
     * @param context
     * @return -1无网络 0手机网络 1wifi
     */
    public static int getNetType(Context context) {
        // A null context, a missing service or no active network all give NETWORK_TYPE_NONE.
        if (context == null) {
            return NETWORK_TYPE_NONE;
        }

        ConnectivityManager cManager = null;
        try {
            cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
            // Only this failure is sent to crash reporting. A failure in getActiveNetworkInfo
            // below is silently treated as no network.
            CrashReport.postCatchedException(e);
        }
        if (cManager == null) {
            return NETWORK_TYPE_NONE;
        }

        NetworkInfo networkInfo = null;
        try {
            networkInfo = cManager.getActiveNetworkInfo();
        } catch (Exception e) {

        }
        // Tests isAvailable rather than isConnected, so a network that is available but not yet
        // connected still counts as present.
        if (networkInfo == null || !networkInfo.isAvailable()) {
            return NETWORK_TYPE_NONE;
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_TYPE_WIFI;
        }
        // Every non-Wi‑Fi type, Ethernet included, is reported as mobile.
        return NETWORK_TYPE_MOBILE;
    }



    public static boolean isNetworkAvailable(Context context) {
        return NETWORK_TYPE_NONE != getNetType(context);
    }

    public static int getOperator(Context context) {
        String curOperator = null;
        // Compares the SIM operator code string against fixed lists. A null code, a failing
        // TelephonyManager lookup or any unlisted code leaves OPERATOR_OTHER.
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            curOperator = manager.getSimOperator();
        } catch (Exception e) {
            e.printStackTrace();
        }

        int operator = OPERATOR_OTHER;
        if (curOperator != null) {
            switch (curOperator) {
                case "46000":
                case "46002":
                case "46007":
                    operator = OPERATOR_CMCC;
                    break;
                case "46001":
                    operator = OPERATOR_UNICOME;
                    break;
                case "46003":
                case "46005":
                    operator = OPERATOR_TELECOM;
                    break;
            }
        }

        return operator;
    }

    public static String getOperatorName(Context context) {
        String currentOperatorName;
        // Maps the operator constant to a Chinese display name, with the unknown label for
        // anything else. getNetWorkDetailStr uses this as its last field.
        switch (getOperator(context)) {
            case OPERATOR_CMCC:
                currentOperatorName = "中国移动";
                break;
            case OPERATOR_UNICOME:
                currentOperatorName = "中国联通";
                break;
            case OPERATOR_TELECOM:
                currentOperatorName = "中国电信";
                break;
            default:
                currentOperatorName = "未知";
        }
        return currentOperatorName;
    }


    public static String getNetTypeDetail(final Context context) {
        // Returns null when there is no context, service or active network, and "WIFI" for Wi‑Fi.
        // Otherwise it returns the active NetworkInfo's extra info, which may itself be null.
        if (context == null)
            return null;
        ConnectivityManager connectMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectMgr == null)
            return null;
        NetworkInfo activeNetInfo = connectMgr.getActiveNetworkInfo();
        if (activeNetInfo == null)
            return null;
        if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        return activeNetInfo.getExtraInfo();
    }

    /**
     * 用户是否需要确认使用网络数据。
     * @return
     */
    public static boolean isNetworkTypeNeedConfirm() {
        // Stays false, meaning proceed without asking, when the application context is unset,
        // cellular use is already allowed, there is no network, or the network is Wi‑Fi. Only a
        // known non-Wi‑Fi type makes it true.
        boolean ret = false;
        if (MainApplication.appContext != null) {
            boolean allowUseCellular = SharedPrefUtil.getInstance().getBoolean("allow_use_3g");
            if (!allowUseCellular) {
                NetworkType netType = getNetworkType(MainApplication.appContext);
                if (netType != NetworkType.NETWORK_TYPE_INVALID) {
                    ret = netType != NetworkType.NETWORK_TYPE_WIFI;
                }
            }
        }
        return ret;
    }


    /**
     * confirmNetwork calls only onOkCallBack, either from a dialog button or directly.
     */
    public interface ConfirmNetWorkClickCallBack {
        void onOkCallBack();
        void onCancelCallBack();
    }

    public static void confirmNetwork(final ConfirmNetWorkClickCallBack clickCallBack,boolean canCancel) {
        // Both buttons continue the action through onOkCallBack. The only difference is that the
        // always button stores allow_use_3g, so isNetworkTypeNeedConfirm returns false from then
        // on and the dialog is skipped.
        if (isNetworkTypeNeedConfirm()) {
            CommonDialogBuilder.with(null)
                    .setMessage(R.string.dialog_use_cellular_to_download)
                    .setOkBtn(R.string.dialog_always, new CommonDialogBuilder.DialogCallback() {
                        @Override
                        public void onExecute() {
                            SharedPrefUtil.getInstance().saveBoolean("allow_use_3g",true);
                            if (clickCallBack != null) {
                                clickCallBack.onOkCallBack();
                            }
                        }
                    })
                    .setCancelBtn(R.string.dialog_just_this_time, new CommonDialogBuilder.DialogCallback() {
                        @Override
                        public void onExecute() {
                            if (clickCallBack != null) {
                                clickCallBack.onOkCallBack();
                            }
                        }
                    })
                    .showConfirm();
        } else {
            // With no prompt needed, the callback runs at once on the calling thread.
            if (clickCallBack != null) {
                clickCallBack.onOkCallBack();
            }
        }
    }



}
