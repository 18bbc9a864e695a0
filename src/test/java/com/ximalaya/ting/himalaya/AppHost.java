/*
 * Clears the static LeakCanaryInternals.installedRefWatcher between tests, so the application
 * built for the next test in the same JVM finds it unset.
 */
package com.ximalaya.ting.himalaya;

import com.squareup.leakcanary.internal.LeakCanaryInternals;

/**
 * Robolectric makes a new application for every test in one JVM, where a phone makes one per
 * process: tests that run the app's own application call {@link #reset()} after each test, so
 * the next one can install again what the last one installed once.
 */
public final class AppHost {

    private AppHost() {
    }

    public static void reset() {
        LeakCanaryInternals.installedRefWatcher = null;
    }
}
