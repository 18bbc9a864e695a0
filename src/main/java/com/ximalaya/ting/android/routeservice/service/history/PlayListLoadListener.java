/*
 * Callback with a single method for the end of restoring the play list; callers branch on whether
 * state is negative.
 */
package com.ximalaya.ting.android.routeservice.service.history;

/**
 * Told once when the saved play list has been handed to the player: state is the restored play
 * index (0 or more), or a negative value when nothing could be restored.
 */
public interface PlayListLoadListener {

    void onLoadFinish(int state);
}
