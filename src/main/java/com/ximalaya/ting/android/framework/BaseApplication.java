/*
 * Base Application for every process of the app. It records the instance and start time, runs
 * crash-recovery cache clearing, registers a history service with ServiceRouter according to
 * process type, and tracks the top Activity through a soft reference. Processes whose name
 * contains ":mini" skip the work in onCreate, onLowMemory and onTrimMemory. Subclasses supply
 * initApp and exitApp. init and exit toggle hasInit so initApp runs once per cycle, and
 * onLowMemory destroys the download service only in the main process while hasInit is false.
 */
package com.ximalaya.ting.android.framework;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ximalaya.ting.android.downloadservice.base.IDownloadService;
import com.ximalaya.ting.android.framework.manager.ImageManager;
import com.ximalaya.ting.android.framework.manager.history.HistoryManagerForMain;
import com.ximalaya.ting.android.framework.manager.history.HistoryManagerForPlay;
import com.ximalaya.ting.android.framework.util.ActivityManagerDetacher;
import com.ximalaya.ting.android.framework.util.FileUtil;
import com.ximalaya.ting.android.framework.util.MemoryUtil;
import com.ximalaya.ting.android.framework.util.BaseUtil;
import com.ximalaya.ting.android.opensdk.util.MyAsyncTask;
import com.ximalaya.ting.android.routeservice.service.history.MainHistoryManager;
import com.ximalaya.ting.android.routeservice.service.history.HistoryManager;
import com.ximalaya.ting.android.routeservice.ServiceRouter;

import java.lang.ref.SoftReference;

public abstract class BaseApplication  extends Application {
    /**
     * Set in attachBaseContext before onCreate runs, so getMyApplicationContext returns the
     * instance even in ":mini" processes that return early from onCreate.
     */
    public static BaseApplication mAppInstance ;
    /**
     * Milliseconds at onCreate. SafeStartManager measures its 10-second crash window from it. In
     * ":mini" processes it stays 0, so the measured difference is always far above 10 s there.
     */
    public static long startTime;
    protected boolean hasInit = false;
    /**
     * A soft reference, so the collector may clear it under memory pressure. Readers must then
     * cope with null.
     */
    private static SoftReference<Activity> mTopActivityReference;
    private ActivityManagerDetacher mActivityManagerDetacher;

    public static final Context getMyApplicationContext() {
        return mAppInstance;
    }

    /**
     * Returns null when no activity was ever set, when the reference was cleared, or when the
     * activity is finishing.
     */
    @Nullable
    public static Activity getTopActivity() {
        Activity activity = null;
        if (mTopActivityReference == null) {
            activity = null;
        } else {
            activity = mTopActivityReference.get();
            if (activity != null && activity.isFinishing()) {
                activity = null;
            }
        }
        return activity;
    }

    public static void setTopActivity(Activity mTopActivity) {
        BaseApplication.mTopActivityReference = new SoftReference<Activity>(
                mTopActivity);
    }

    /**
     * The same check as getTopActivity, expressed as a boolean.
     */
    public static final boolean isTopActivityAvaliable() {
        boolean result = false;
        if (mTopActivityReference == null) {
            result = false;
        } else {
            Activity activity = mTopActivityReference.get();
            result = activity != null && !activity.isFinishing();
        }
        return result;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        mAppInstance = this ;
    }

    /**
     * For example, a process named "pkg:mini" gives true. An empty or null process name gives
     * false.
     */
    public boolean quickStart() {
        String curProcessName = BaseUtil.getCurProcessName(this);
        return !TextUtils.isEmpty(curProcessName) && curProcessName.contains(":mini");
    }
    @Override
    public void onCreate() {
        super.onCreate();
        if (quickStart()) {
            return;
        }

        mAppInstance = this ;
        // Must be set before any later call to SafeStartManager.crash or resetCrashTimes, because
        // both subtract it from the current time.
        startTime = System.currentTimeMillis();
        // Runs on every non-mini start, clearing local state according to the crash count stored
        // by earlier runs.
        SafeStartManager.newInstance().clearCache(this);

        if(!quickStart()) {
            // Makes Arrays and Collections sorts of objects use the legacy merge sort. That sort
            // does not throw on comparators that break their contract.
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");

            // The lifecycle tracker exists only in the main process. Elsewhere getAppCount returns
            // 0 and the listener methods do nothing.
            if(BaseUtil.isMainProcess(BaseApplication.this)){
                mActivityManagerDetacher = new ActivityManagerDetacher();
                registerActivityLifecycleCallbacks(mActivityManagerDetacher);

            }

            registerFrameworkServiceClass();
        }
    }

    /**
     * The router is initialised before any registration. The player process binds HistoryManager
     * to HistoryManagerForPlay, and every other process binds MainHistoryManager to
     * HistoryManagerForMain.
     */
    private void registerFrameworkServiceClass(){
        ServiceRouter.getInstance().init(this);
        if (BaseUtil.isPlayerProcess(this)) {
            ServiceRouter.getInstance().registerService(HistoryManager.class, HistoryManagerForPlay.class);
        } else {
            ServiceRouter.getInstance().registerService(MainHistoryManager.class, HistoryManagerForMain.class);
        }
    }

    public final void init() {
        // hasInit makes repeated init calls no-ops until exit resets the flag.
        if (!hasInit) {
            hasInit = true;
            initApp();
        }
    }

    public abstract void initApp();

    public final void exit() {
        hasInit = false;
        // The cache check runs off the calling thread through MyAsyncTask, while exitApp runs
        // immediately. 50 << 20 is 52,428,800 bytes, so the SD-card image cache is cleared only
        // above 50 MiB.
        MyAsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                //clear cache
                if(FileUtil.getCachesSize() > (50 << 20)){
                    ImageManager.clearSDCardCache();
                }
            }
        });

        exitApp();
    }

    protected abstract void exitApp();

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (quickStart()) {
            return;
        }

        // Before Ice Cream Sandwich, image views are recycled on low memory, and only in the main
        // process.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (BaseUtil.isMainProcess(BaseApplication.this))
                MemoryUtil.recycleImageView(getApplicationContext());
        }

        // Runs only when the app is not initialised, for example after exit, and only in the main
        // process. getService is then called a second time to destroy the download service.
        if (!hasInit && BaseUtil.isMainProcess(this)) {
            if (ServiceRouter.getInstance().getService(IDownloadService.class) != null)
                ServiceRouter.getInstance().getService(IDownloadService.class).destroy();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (quickStart()) {
            return;
        }
        // Only the MODERATE and COMPLETE trim levels recycle images. Other levels, such as
        // UI_HIDDEN, do nothing here.
        if (level == TRIM_MEMORY_MODERATE || level == TRIM_MEMORY_COMPLETE) {
            if (BaseUtil.isMainProcess(BaseApplication.this))
                MemoryUtil.recycleImageView(getApplicationContext());
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public int getAppCount(){
        return mActivityManagerDetacher != null?mActivityManagerDetacher.getAppCount(): 0;
    }

    public void addAppStatusListener(ActivityManagerDetacher.AppStatusListener listener){
        if (mActivityManagerDetacher != null) {
            mActivityManagerDetacher.addAppStatusListener(listener);
        }
    }

    public void removeAppStatusListener(ActivityManagerDetacher.AppStatusListener listener){
        if (mActivityManagerDetacher != null) {
            mActivityManagerDetacher.removeAppStatusListener(listener);
        }
    }
}
