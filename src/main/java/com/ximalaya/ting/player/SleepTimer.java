/*
 * Holds a pause request of one of two kinds and, for the timed kind, counts down against
 * SystemClock.elapsedRealtime(), which keeps running through deep sleep and ignores wall-clock
 * changes. The countdown starts at construction, and start() restarts it from the moment it is
 * called.
 */
package com.ximalaya.ting.player;

import android.os.SystemClock;

/**
 * A request to pause playback: after a number of seconds, or when the current track ends.
 */
public class SleepTimer {

    /** Pause after {@link #getSeconds()} seconds. */
    public static final int TYPE_TIME = 65520;
    /** Pause when the current track ends. */
    public static final int TYPE_END_OF_TRACK = 65521;

    private final int mType;
    private final int mSeconds;
    private long mStartedAt;

    public SleepTimer(int type, int seconds) {
        mType = type;
        mSeconds = seconds;
        mStartedAt = SystemClock.elapsedRealtime();
    }

    public int getType() {
        return mType;
    }

    public int getSeconds() {
        return mSeconds;
    }

    /** Seconds until a TYPE_TIME timer fires; for TYPE_END_OF_TRACK the seconds it was set with. */
    public int getSecondsLeft() {
        // Only TYPE_TIME counts down; any other type value, unknown ones included, returns the
        // fixed seconds.
        if (mType != TYPE_TIME) {
            return mSeconds;
        }
        // Whole seconds, truncated: after 2,999 ms elapsed is 2, so a 60-second timer reports 58,
        // and once overdue the result is clamped to 0.
        long elapsed = (SystemClock.elapsedRealtime() - mStartedAt) / 1000;
        return (int) Math.max(0, mSeconds - elapsed);
    }

    void start() {
        mStartedAt = SystemClock.elapsedRealtime();
    }
}
