package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Firebase Analytics: one instance per process, events go to the log. Nothing is
 * sent anywhere.
 */
public final class FirebaseAnalytics {

    private static final String TAG = "FA";
    private static volatile FirebaseAnalytics sInstance;

    private final Context mContext;

    private FirebaseAnalytics(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            synchronized (FirebaseAnalytics.class) {
                if (sInstance == null) {
                    sInstance = new FirebaseAnalytics(context);
                }
            }
        }
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        // Names and parameters go unchecked here; Firebase Analytics drops events that break its
        // naming rules.
        Log.d(TAG, "Logging event: " + name + " " + (params == null ? "{}" : params.toString())
                + " app " + mContext.getPackageName());
    }
}
