/*
 * One no-argument callback, run when the awaited work has finished.
 */
package com.ximalaya.ting.android.framework.commoninterface;

/**
 * Called once the thing waited for (an enter animation, a finished job) is done.
 */
public interface IHandleOk {
    void onReady();
}
