/*
 * Reacts to connectivity-change broadcasts. When an active network exists, it reinitializes
 * NetworkManager and passes the new NetworkInfo to DNSCache. register builds a fresh receiver and
 * registers it dynamically on the given context for the connectivity action, so each call adds one
 * more receiver.
 */
package com.sina.util.dnscache.net.networktype;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.sina.util.dnscache.DNSCache;

/**
 * 检测网络状态改变的广播;<br><br>
 */
public class NetworkStateReceiver extends BroadcastReceiver {
    public String TAG = "TAG_NET";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Matches the same action string that register subscribes to.
        if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
            NetworkInfo networkInfo = getActiveNetwork(context);
            // A null result means no active network, so NetworkManager and DNSCache are only
            // notified while some network is up.
            if (networkInfo != null && null != NetworkManager.getInstance()) {
                NetworkManager.getInstance().init();
                if (null != DNSCache.getInstance()) {
                    DNSCache.getInstance().onNetworkStatusChanged(networkInfo);
                }
            }
        }
    }

    /**
     * Returns null when the context is null, the connectivity service is unavailable, or the
     * lookup throws.
     */
    public static NetworkInfo getActiveNetwork(Context context) {
        if (context == null) {
            return null;
        }

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        if (manager != null) {
            try {
                info = manager.getActiveNetworkInfo();
            } catch (Exception e) {
                e.printStackTrace();
                info = null;
            }
        }
        return info;
    }

    /**
     * 注册网路监听
     *
     * @param context
     */
    public static void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        NetworkStateReceiver networkStateReceiver = new NetworkStateReceiver();
        // No reference to the receiver is kept, so this class offers no way to unregister it; it
        // stays registered as long as the context keeps it.
        context.registerReceiver(networkStateReceiver, intentFilter);
    }
}
