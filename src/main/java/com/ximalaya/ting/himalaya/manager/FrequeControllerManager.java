/*
 * Keeps the times of recent allowed triggers in a queue, and allows a new trigger only while fewer
 * than the maximum fall inside the window.
 */
package com.ximalaya.ting.himalaya.manager;

import android.os.SystemClock;

import java.util.ArrayDeque;

/**
 * Limits how often an action may run: at most {@code maxCount} times in any
 * {@code periodSeconds}-second window (e.g. to ignore a double tap on a button).
 */
public class FrequeControllerManager {

    private final int mMaxCount;
    private final long mPeriodMillis;
    private final ArrayDeque<Long> mTriggers = new ArrayDeque<>();

    public FrequeControllerManager(int maxCount, int periodSeconds) {
        // A count below 1 becomes 1 and a negative period becomes 0; with a period of 0 every
        // stored time expires at once, so every call is allowed.
        mMaxCount = Math.max(1, maxCount);
        mPeriodMillis = Math.max(0, periodSeconds) * 1000L;
    }

    /**
     * True, and the trigger is counted, when the action may run now.
     */
    public synchronized boolean canTrigger() {
        long now = SystemClock.elapsedRealtime();
        // Times since boot are used, so wall-clock changes don't move the window. Times at least
        // one period old leave it. E.g. with max 1 and period 1: calls at 0 ms and 1000 ms pass,
        // and one at 400 ms is refused and not recorded.
        while (!mTriggers.isEmpty() && now - mTriggers.peekFirst() >= mPeriodMillis) {
            mTriggers.pollFirst();
        }
        if (mTriggers.size() >= mMaxCount) {
            return false;
        }
        mTriggers.addLast(now);
        return true;
    }
}
