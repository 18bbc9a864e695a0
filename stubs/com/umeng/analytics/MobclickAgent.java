package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

/**
 * Stand-in for the Umeng analytics SDK's MobclickAgent: events are written to the log when Umeng
 * logging is on. Nothing is sent anywhere.
 */
public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        if (!UMConfigure.isInit()) {
            Log.w(TAG, "event " + eventId + " before UMConfigure.init, dropped");
            return;
        }
        if (UMConfigure.isLogEnabled()) {
            Log.d(TAG, eventId + " " + (map == null ? "{}" : map.toString())
                    + " channel " + UMConfigure.getChannel());
        }
    }
}
