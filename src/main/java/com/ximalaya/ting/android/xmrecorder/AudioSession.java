/*
 * Singleton that joins the capture thread and the encoder for one recording. start opens the file
 * and resets the counters, and beginSegment counts each start or resume once. write encodes a
 * mixed block and stamps it with the duration so far. finish closes a stretch, or with cancel
 * deletes the file; after that, writes fail and getResult gives null until the next start.
 */
package com.ximalaya.ting.android.xmrecorder;

import com.ximalaya.ting.android.xmrecorder.b.RecordData;
import com.ximalaya.ting.android.xmrecorder.b.RecordParams;
import com.ximalaya.ting.android.xmrecorder.b.RecordResult;

/**
 * One recording: its file, and the stretches (start/resume to pause) written into it.
 */
public class AudioSession {
    private static AudioSession sInstance;

    private final RecordParams mParams;
    private final AudioCapture mCapture;
    private final AudioEncoder mEncoder;
    private int mSegments;
    private boolean mInSegment;
    private boolean mCancelled;

    private AudioSession(RecordParams params, AudioCapture capture) {
        mParams = params;
        mCapture = capture;
        mEncoder = AudioEncoder.getInstance(params);
    }

    public static synchronized AudioSession getInstance(RecordParams params, AudioCapture capture) {
        if (sInstance == null) {
            // Only the params and capture from the first call are kept.
            sInstance = new AudioSession(params, capture);
        }
        return sInstance;
    }

    public static synchronized void releaseInstance() {
        sInstance = null;
    }

    public AudioCapture getCapture() {
        return mCapture;
    }

    /** Opens the file; false when it can't be written. */
    public synchronized boolean start(String path) {
        mSegments = 0;
        mCancelled = false;
        return mEncoder.open(path);
    }

    /** A stretch of recording begins (start or resume). */
    public synchronized void beginSegment() {
        // The guard means two begins without a finish in between still count as one stretch.
        if (!mInSegment) {
            mInSegment = true;
            mSegments++;
        }
    }

    /** Writes a mixed block; sets its position in the recording. */
    public synchronized boolean write(RecordData block) {
        if (mCancelled || mEncoder.encode(block.data, block.size) < 0) {
            return false;
        }
        // timeMs is the end of this block within the whole recording; for example, after three 40
        // ms blocks it reads 120.
        block.timeMs = mEncoder.getDurationMs();
        return true;
    }

    /** Ends the current stretch; cancel throws the whole recording away. */
    public synchronized void finish(boolean cancel) {
        mInSegment = false;
        if (cancel) {
            mCancelled = true;
            mEncoder.abandon();
        }
    }

    public synchronized long getDurationMs() {
        return mEncoder.getDurationMs();
    }

    /** The recording so far, or null when it was cancelled or never started. */
    public synchronized RecordResult getResult() {
        // getPath is null only before the first start.
        if (mCancelled || mEncoder.getPath() == null) {
            return null;
        }
        return new RecordResult(mEncoder.getPath(), mEncoder.getDurationMs(), mSegments);
    }
}
