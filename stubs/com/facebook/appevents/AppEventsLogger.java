package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;

/**
 * Stand-in for the Facebook SDK's AppEventsLogger: app events go to the log with the app id.
 * Nothing is sent to a server.
 */
public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    private final String mApplicationId;

    private AppEventsLogger(String applicationId) {
        mApplicationId = applicationId;
    }

    /** The context may be null; the logger then uses the app id given to FacebookSdk. */
    public static AppEventsLogger newLogger(Context context) {
        // The context is ignored here; the Facebook SDK's logger reads the activity name from it.
        return new AppEventsLogger(FacebookSdk.getApplicationId());
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.d(TAG, "app " + mApplicationId + " event " + eventName + " "
                + (parameters == null ? "{}" : parameters.toString()));
    }
}
