/*
 * Finds the lifecycle of the current activity, or null when there is none or it is not a
 * LifecycleOwner.
 */
package com.ximalaya.ting.helper;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;

import com.evbevo.ting.base.AppConfig;

public final class LifecycleHelper {

    private LifecycleHelper() {
    }

    /**
     * The lifecycle of the activity on top, so that replies to requests made from it are dropped
     * once it is destroyed; null when there is none.
     */
    public static Lifecycle getLifecycle() {
        Activity activity = AppConfig.currentActivity == null ? null : AppConfig.currentActivity.get();
        // instanceof is false for null, so both an empty holder and a non-owner activity give
        // null.
        if (activity instanceof LifecycleOwner) {
            return ((LifecycleOwner) activity).getLifecycle();
        }
        return null;
    }
}
