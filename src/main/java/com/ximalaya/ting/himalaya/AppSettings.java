/*
 * Compile-time switches for debug mode and for starting the statistics SDK.
 */
package com.ximalaya.ting.himalaya;

/**
 * Build switches. This build is a release build: no debug-only screens or test environment.
 */
public final class AppSettings {

    public static final boolean DEBUG_MODE = false;

    /**
     * A non-final copy that starts from DEBUG_MODE and can be changed at run time.
     */
    public static boolean isDebug = DEBUG_MODE;

    /** Whether the statistics SDK is started with the app. */
    public static final boolean ENABLE_SDK_INIT = true;

    private AppSettings() {
    }
}
