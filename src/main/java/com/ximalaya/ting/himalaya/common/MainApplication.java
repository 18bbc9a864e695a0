package com.ximalaya.ting.himalaya.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.evbevo.ting.base.AppConfig;

/**
 * The application as the older code reaches it: the app instance, its context and the activity
 * on top. The app's Application class ({@link HiApplication}) extends this.
 */
public class MainApplication extends Application {
    public static Context appContext;
    private static MainApplication sInstance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sInstance = this;
        appContext = this;
    }

    public static Context getMyApplicationContext() {
        return sInstance;
    }

    /**
     * The last resumed activity, or null once it is gone.
     */
    public static Activity getTopActivity() {
        return AppConfig.currentActivity == null ? null : AppConfig.currentActivity.get();
    }
}
