/*
 * Static holder of process-wide state that other classes read directly: DensityUtils and
 * LoginManager read the context fields, and ToastUtils reads currentActivity. init must run before
 * those reads, because every context field stays null until then. The top-activity views read
 * currentActivity each time they are called, so replacing that one reference updates all three.
 */
package com.evbevo.ting.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * App-wide state: the application context, the activity on top, foreground state and the
 * server environment. HiApplication fills it in at start and keeps currentActivity up to date.
 */
public class AppConfig {

    public enum Environment {
        ENVIRONMENT_ON_LINE,
        ENVIRONMENT_TEST
    }

    private static final AppConfig INSTANCE = new AppConfig();

    /**
     * init sets all four fields to the same Application, and each stays null before that.
     */
    public static Application application;
    public static Context appContext;
    public static Context context;
    public static Context sContext;

    /** The last resumed activity; replaced by HiApplication on each resume of another one. */
    public static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    /** The same activity as currentActivity, read through under other names. */
    public static final ActivityRef topActivity = new ActivityRef();
    public static final ActivityRef topActivityRef = topActivity;
    public static final ActivityRef contextRef = topActivity;

    /**
     * Volatile, so a write on one thread is seen by readers on other threads without locking.
     */
    public static volatile boolean isForeground;

    /**
     * The two fields are separate, so changing one leaves the other as it was.
     */
    public static volatile Environment environment = Environment.ENVIRONMENT_ON_LINE;
    public static volatile Environment sEnvironment = Environment.ENVIRONMENT_ON_LINE;

    /** Leak watcher installed by HiApplication; kept only so it is not collected. */
    public static Object refWatcher;

    /** The router service registered by HiApplication. */
    public static com.evbevo.ting.router.api.RouterService routerService;

    private boolean mLoginEnabled = true;

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public static void init(Application app) {
        application = app;
        appContext = app;
        context = app;
        sContext = app;
    }

    public boolean isLoginEnabled() {
        return mLoginEnabled;
    }

    public static final class ActivityRef {
        private ActivityRef() {
        }

        public Activity get() {
            return currentActivity == null ? null : currentActivity.get();
        }
    }
}
