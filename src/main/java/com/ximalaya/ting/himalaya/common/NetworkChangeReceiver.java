/*
 * Reacts to connectivity broadcasts by pausing, resuming or auto-starting downloads, sending
 * queued tracking events and warning about a lost network. The last network type seen is kept in a
 * static field, so a broadcast for the same type is ignored across receiver instances. Unfinished
 * downloads are paused at most once per outage or cellular period, guarded by pauseChecked. Wi-Fi
 * resets that guard and resumes all downloads, while cellular keeps downloads running only if
 * allow_use_3g is set.
 */
package com.ximalaya.ting.himalaya.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;

import com.evbevo.ting.base.AppConfig;
import com.evbevo.ting.base.DensityUtils;
import com.evbevo.ting.datatrack.DataTrackUtils;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.manager.download.AutoDownloadManager;
import com.ximalaya.ting.himalaya.utils.DownloadTools;
import com.ximalaya.ting.himalaya.utils.SnackbarUtils;
import com.ximalaya.ting.himalaya.utils.NetworkUtils;
import com.ximalaya.ting.utils.PreferenceHelper;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Read from the current network when the class loads, and shared by all instances. It is
     * volatile, so other threads see the latest write.
     */
    public static volatile NetworkUtils.NetworkType currentNetworkType = NetworkUtils.getNetworkType(AppConfig.application);
    /**
     * Whether the last pause check found unfinished download tasks and paused them.
     */
    private boolean hasPausedDownloads = false;
    /**
     * True after a pause check. It is cleared only on Wi-Fi, so going from no network to cellular
     * does not check again.
     */
    private boolean pauseChecked = false;
    // The first Wi-Fi notification does not start auto download.
    private boolean isInitialReceive = true;

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if (!action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            return;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType(context);

        // A broadcast that reports the type already recorded changes nothing.
        if (currentNetworkType == networkType) {
            return;
        }

        if (networkInfo == null || !networkInfo.isAvailable() || !networkInfo.isConnected()) {
            //no network available
            currentNetworkType = NetworkUtils.NetworkType.NETWORK_TYPE_INVALID;
            // Only the first loss since the last Wi-Fi connection checks for and pauses unfinished
            // downloads.
            if (!pauseChecked) {
                hasPausedDownloads = DownloadTools.hasUnFinishDownloadTask();
                pauseChecked = true;
                if (hasPausedDownloads) {
                    DownloadTools.pauseAll(true, true);
                }
            }
            // The toast waits 2.5 seconds and appears only if the app is still in the foreground
            // and the network is still down, so a quick reconnect shows nothing. The Handler posts
            // to the looper of the thread running onReceive.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AppConfig.isForeground && !NetworkUtils.isNetworkAvailable(context)) {
                        SnackbarUtils.showToast(context, R.string.net_no_network);
                    }
                }
            }, 2500L);
            return;
        }

        // The new type is recorded before branching, so a connected type that is neither Wi-Fi nor
        // cellular is recorded and otherwise ignored.
        currentNetworkType = networkType;

        if (networkType == NetworkUtils.NetworkType.NETWORK_TYPE_WIFI) {
            //Network connected by Wi-Fi
            DensityUtils.updateNetworkState(context);
            hasPausedDownloads = false;
            pauseChecked = false;
            DownloadTools.resumeAll();
            // For example, the first Wi-Fi event only clears isInitialReceive, while a later
            // switch back to Wi-Fi calls startAutoDownload(0L).
            if (isInitialReceive) {
                isInitialReceive = false;
            } else {
                AutoDownloadManager.getInstance().startAutoDownload(0L);
            }
            DataTrackUtils.getInstance().statOfflineEvents();
            return;
        }

        if (NetworkUtils.isMobileNetwork(context)) {
            //Network connected by cellular
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                DensityUtils.updateNetworkState(context);
            }
            DataTrackUtils.getInstance().statOfflineEvents();
            boolean isAllow3G = PreferenceHelper.getInstance().getBoolean("allow_use_3g", false);
            // When cellular use is allowed, running downloads are left alone.
            if (isAllow3G) {
                return;
            }
            // Otherwise unfinished downloads are paused once, as in the no-network branch. For
            // example, going from Wi-Fi to cellular pauses them, and a later switch from cellular
            // to no network does not check again.
            if (!pauseChecked) {
                hasPausedDownloads = DownloadTools.hasUnFinishDownloadTask();
                pauseChecked = true;
                if (hasPausedDownloads) {
                    DownloadTools.pauseAll(true, true);
                }
            }
        }
    }

}
