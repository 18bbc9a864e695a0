/*
 * Registered as application lifecycle callbacks, it keeps a started-minus-stopped count of
 * activities; only the start and stop callbacks act. Listeners live in a copy-on-write list, so
 * one may add or remove listeners while being notified without breaking the loop. Moving between
 * two activities reports nothing, because the new one starts before the old one stops and the
 * count never reaches 0.
 */
package com.ximalaya.ting.android.framework.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Counts the app's started activities and tells listeners when the app comes to the foreground
 * (the count goes from 0 to 1) and goes to the background (back to 0).
 */
public class ActivityManagerDetacher implements Application.ActivityLifecycleCallbacks {

    /**
     * Never below 0: onActivityStopped decrements only a positive count.
     */
    private int mAppCount;
    private final List<AppStatusListener> mListeners = new CopyOnWriteArrayList<>();

    public interface AppStatusListener {
        void onAppGoToForeground(Activity startedActivity);

        void onAppGoToBackground(Activity stoppedActivity);
    }

    /** How many of the app's activities are started now. */
    public int getAppCount() {
        return mAppCount;
    }

    public void addAppStatusListener(AppStatusListener listener) {
        // Null and duplicates are refused, so each listener hears a change once.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeAppStatusListener(AppStatusListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mAppCount++;
        // Only the step from 0 to 1 reports; a second activity starting takes the count to 2 and
        // nobody is told.
        if (mAppCount == 1) {
            // Passes the activity whose start brought the app forward.
            for (AppStatusListener listener : mListeners) {
                listener.onAppGoToForeground(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Guards a stop with no matching start, e.g. an activity that started before this object
        // was registered.
        if (mAppCount > 0) {
            mAppCount--;
        }
        // Checked even when the count was already 0, so a stop without a matching start at 0
        // reports background again.
        if (mAppCount == 0) {
            for (AppStatusListener listener : mListeners) {
                listener.onAppGoToBackground(activity);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
