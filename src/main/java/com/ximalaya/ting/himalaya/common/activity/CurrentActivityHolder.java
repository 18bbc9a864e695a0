/*
 * Reads the activity recorded in AppConfig.currentActivity, and narrows it to the main screen when
 * that screen is the one showing.
 */
package com.ximalaya.ting.himalaya.common.activity;

import android.app.Activity;

import com.evbevo.ting.base.AppConfig;
import com.ximalaya.ting.himalaya.activity.MainActivity;

/**
 * The activity the user sees, as the application keeps it in {@link AppConfig#currentActivity}.
 */
public class CurrentActivityHolder {

    public static Activity getCurrentActivity() {
        // Null when no activity was recorded or when the reference no longer yields one.
        return AppConfig.currentActivity == null ? null : AppConfig.currentActivity.get();
    }

    /**
     * The main screen if it is the activity on top and not finishing, else null.
     */
    public static MainActivity getMainActivity() {
        Activity activity = getCurrentActivity();
        // A finishing main screen counts as absent so that callers do not act on a screen being
        // torn down; instanceof also rejects null.
        if (activity instanceof MainActivity && !activity.isFinishing()) {
            return (MainActivity) activity;
        }
        return null;
    }
}
