/*
 * Application base that older code reaches through static members. appContext is set to the
 * application as soon as its base context is attached, which is before onCreate runs.
 * getTopActivity reads whatever AppConfig.currentActivity holds. initApp and exitApp are
 * deliberately empty overrides of the SDK base.
 */
package com.ximalaya.ting.himalaya.common;

import android.app.Activity;
import android.content.Context;

import com.evbevo.ting.base.AppConfig;
import com.ximalaya.ting.android.framework.BaseApplication;
import com.ximalaya.ting.android.framework.util.StorageUtils;

/**
 * The application as the older code reaches it: the app instance, its context and the activity
 * on top, on the SDK's application base. The app's Application class ({@link HiApplication})
 * extends this.
 */
public class MainApplication extends BaseApplication {
    /**
     * Holds the application object, not an activity, so it has no activity theme or window.
     */
    public static Context appContext;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set here rather than in onCreate so that code running during the rest of startup already
        // sees it.
        appContext = this;
    }

    @Override
    public void onCreate() {
        // The base class finishes its own setup before the storage folders are initialised with
        // this application.
        super.onCreate();
        // the older code's download and image cache folders (cleared from settings)
        StorageUtils.init(this);
    }

    /**
     * The app initialises in {@link HiApplication#onCreate()}.
     */
    @Override
    public void initApp() {
    }

    /**
     * Nothing of the app's own outlives {@link #exit()} here.
     */
    @Override
    protected void exitApp() {
    }

    /**
     * The last resumed activity, or null once it is gone.
     */
    public static Activity getTopActivity() {
        // Null both when no activity was ever recorded and when the held reference no longer
        // yields one.
        return AppConfig.currentActivity == null ? null : AppConfig.currentActivity.get();
    }
}
