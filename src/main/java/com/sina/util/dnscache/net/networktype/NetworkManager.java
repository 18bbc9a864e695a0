/*
 * Keeps a process-wide snapshot of the active network's type and name. createInstance builds it
 * once from the application context and reads the network at once. init reads it again and
 * replaces both fields. The getters return the last snapshot without asking the system.
 */
package com.sina.util.dnscache.net.networktype;

import android.content.Context;
import android.net.NetworkInfo;

/**
 * The network the device is on, read again by init() on every change. Exists once the DNS cache
 * was started (DNSCache.init); null before.
 */
public class NetworkManager {

    public static final int NETWORK_NONE = -1;

    private static volatile NetworkManager sInstance;

    private final Context mContext;
    private volatile int mNetworkType = NETWORK_NONE;
    private volatile String mNetworkName = "";

    private NetworkManager(Context context) {
        mContext = context;
    }

    public static NetworkManager getInstance() {
        return sInstance;
    }

    /**
     * Synchronized, so two first calls cannot build two instances; later calls ignore their
     * context.
     */
    public static synchronized NetworkManager createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NetworkManager(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
            sInstance.init();
        }
        return sInstance;
    }

    /** Reads the active network; ConnectivityManager.TYPE_* or NETWORK_NONE. */
    public void init() {
        NetworkInfo info = NetworkStateReceiver.getActiveNetwork(mContext);
        // A known but disconnected network counts as none.
        if (info == null || !info.isConnected()) {
            mNetworkType = NETWORK_NONE;
            mNetworkName = "";
        } else {
            mNetworkType = info.getType();
            // Extra info is appended only when present, e.g. type name WIFI with extra home gives
            // WIFI:home, and with no extra just WIFI.
            mNetworkName = info.getTypeName() + (info.getExtraInfo() != null ? ":" + info.getExtraInfo() : "");
        }
    }

    public int getNetworkType() {
        return mNetworkType;
    }

    /** The network's kind and name (like "WIFI:home"), which tells one network from another. */
    public String getNetworkName() {
        return mNetworkName;
    }

    public boolean isConnected() {
        return mNetworkType != NETWORK_NONE;
    }
}
