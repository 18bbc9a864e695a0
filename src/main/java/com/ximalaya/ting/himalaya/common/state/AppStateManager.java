/*
 * Holds one flag in a lazily created singleton. release drops the instance so the flag cannot
 * carry over, and the next getInstance builds a new, inactive one.
 */
package com.ximalaya.ting.himalaya.common.state;

/**
 * Whether the main screen is up: set when it is created, forgotten when it is released on exit.
 */
public class AppStateManager {

    private static AppStateManager sInstance;

    private boolean mActive;

    /**
     * Synchronized on the class, the same lock release uses, so creation and release cannot
     * interleave.
     */
    public static synchronized AppStateManager getInstance() {
        if (sInstance == null) {
            sInstance = new AppStateManager();
        }
        return sInstance;
    }

    public void setActive(boolean active) {
        mActive = active;
    }

    public boolean isActive() {
        return mActive;
    }

    /**
     * Drops the state; the next getInstance() starts inactive.
     */
    public static synchronized void release() {
        if (sInstance != null) {
            // Cleared as well as dropped, so a caller still holding the old instance reads it as
            // inactive.
            sInstance.mActive = false;
            sInstance = null;
        }
    }
}
