/*
 * An immutable record of a recording's file path, its length in milliseconds and the number of
 * stretches it joins.
 */
package com.ximalaya.ting.android.xmrecorder.b;

/**
 * A finished (or paused) recording: its file and length.
 */
public class RecordResult {
    private final String mPath;
    private final long mDurationMs;
    private final int mSegments;

    /**
     * The values are stored as given, without checks.
     */
    public RecordResult(String path, long durationMs, int segments) {
        mPath = path;
        mDurationMs = durationMs;
        mSegments = segments;
    }

    public String getPath() {
        return mPath;
    }

    public long getDurationMs() {
        return mDurationMs;
    }

    /** How many stretches (start/resume to pause) the recording is made of. */
    public int getSegments() {
        return mSegments;
    }
}
