package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the Answers kit (Fabric analytics): events go to the log. Nothing is sent.
 * getInstance() gives the kit Fabric started, or a process-wide one when Fabric was not started
 * (debug builds skip Fabric but still log events).
 */
public class Answers extends Kit {

    private static final String TAG = "Answers";
    private static Answers sFallback;

    public static Answers getInstance() {
        Answers kit = Fabric.getKit(Answers.class);
        if (kit != null) {
            return kit;
        }
        synchronized (Answers.class) {
            if (sFallback == null) {
                sFallback = new Answers();
            }
            return sFallback;
        }
    }

    public void logCustom(CustomEvent event) {
        if (event == null) {
            throw new NullPointerException("event must not be null");
        }
        Log.d(TAG, "custom " + event);
    }

    public void logLogin(LoginEvent event) {
        if (event == null) {
            throw new NullPointerException("event must not be null");
        }
        Log.d(TAG, "login " + event);
    }

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:answers";
    }
}
