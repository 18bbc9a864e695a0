package com.twitter.sdk.android.core;

import android.content.Context;

/**
 * Stand-in for Twitter Kit's Twitter: initialize() keeps the application context for the kit.
 */
public class Twitter {

    private static volatile Twitter sInstance;

    private final Context mContext;

    private Twitter(Context context) {
        mContext = context;
    }

    public static void initialize(Context context) {
        // Each call replaces the instance, whereas Twitter Kit keeps the first one it made.
        sInstance = new Twitter(context.getApplicationContext() != null
                ? context.getApplicationContext() : context);
    }

    public static Twitter getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        return sInstance;
    }

    public Context getContext() {
        return mContext;
    }
}
