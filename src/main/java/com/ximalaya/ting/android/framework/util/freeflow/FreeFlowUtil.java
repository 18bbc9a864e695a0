/*
 * Holds one process-wide instance that stores the current proxy config. getConfigNecessary hands
 * the config out only while it has a proxy.
 */
package com.ximalaya.ting.android.framework.util.freeflow;

import com.ximalaya.ting.android.opensdk.httputil.Config;

/**
 * The data-free plan's proxy: while a plan is active its proxy config is given to every client
 * the SDK parts build; without one they connect directly.
 */
public class FreeFlowUtil {

    /**
     * Double-checked locking: volatile makes a fully built instance visible to threads that skip
     * the lock.
     */
    private static volatile FreeFlowUtil sInstance;

    private volatile Config mConfig;

    public static FreeFlowUtil getInstance() {
        if (sInstance == null) {
            synchronized (FreeFlowUtil.class) {
                if (sInstance == null) {
                    sInstance = new FreeFlowUtil();
                }
            }
        }
        return sInstance;
    }

    /** The proxy config of the active plan, or null when none is active. */
    public Config getConfigNecessary() {
        // Read once into a local so the check and the return use the same object if setConfig runs
        // meanwhile. A config without a proxy counts as none.
        Config config = mConfig;
        return config != null && config.hasProxy() ? config : null;
    }

    /** Sets the active plan's proxy config; null ends the plan. */
    public void setConfig(Config config) {
        mConfig = config;
    }
}
