/*
 * Process-wide singleton that wraps the native MediaEncoder. open starts a file, and encode
 * appends PCM blocks while counting their bytes; that count gives the duration AudioSession stamps
 * on each block. finish only stops further writes, while abandon also deletes the file. The
 * methods that change state are synchronized, so writes from the recording thread and control
 * calls happen one at a time.
 */
package com.ximalaya.ting.android.xmrecorder;

import com.ximalaya.mediaprocessor.MediaEncoder;
import com.ximalaya.ting.android.xmrecorder.b.RecordParams;

import java.io.File;

/**
 * Writes the recording's PCM through the native encoder into the output file. The file is
 * complete after every block, so a pause leaves a playable file.
 */
public class AudioEncoder {
    private static AudioEncoder sInstance;

    private final RecordParams mParams;
    private final MediaEncoder mEncoder = MediaEncoder.getInstance();
    private String mPath;
    private long mBytes;
    private boolean mOpen;
    private volatile boolean mWiredHeadsetOn;

    private AudioEncoder(RecordParams params) {
        mParams = params;
    }

    /**
     * The params from the first call win; later calls get the same encoder whatever they pass.
     */
    public static synchronized AudioEncoder getInstance(RecordParams params) {
        if (sInstance == null) {
            sInstance = new AudioEncoder(params);
        }
        return sInstance;
    }

    public static synchronized void releaseInstance() {
        if (sInstance != null) {
            sInstance.finish();
            sInstance = null;
        }
    }

    /** Starts a new file at path; false if the encoder can't create it. */
    public synchronized boolean open(String path) {
        mPath = path;
        mBytes = 0;
        // Both create and init must succeed. Any negative return leaves the encoder closed, so
        // encode then returns -1.
        mOpen = mEncoder.create(path, 0, 0) >= 0 && mEncoder.init(mParams.getSampleRate(), mParams.getChannels()) >= 0;
        return mOpen;
    }

    /** Appends a block; returns the bytes written, or -1. */
    public synchronized int encode(byte[] pcm, int size) {
        if (!mOpen) {
            return -1;
        }
        int samples = mParams.bytesToSamples(size);
        int[] outSize = new int[1];
        if (mEncoder.encodeAndSave(pcm, size, samples, 0, samples, outSize) < 0) {
            return -1;
        }
        // Counts the PCM bytes fed in, not the encoded bytes returned, so the duration follows
        // audio time.
        mBytes += size;
        return outSize[0];
    }

    /** Length of what was encoded into the current file. */
    public synchronized long getDurationMs() {
        return mParams.bytesToMs(mBytes);
    }

    public synchronized String getPath() {
        return mPath;
    }

    /** Recorded with a wired headset: kept with the result, since no echo was cancelled. */
    public void setWiredHeadsetOn(boolean on) {
        mWiredHeadsetOn = on;
    }

    public boolean isWiredHeadsetOn() {
        return mWiredHeadsetOn;
    }

    /** No more blocks go into the current file. */
    public synchronized void finish() {
        mOpen = false;
    }

    /** Closes and deletes the current file. */
    public synchronized void abandon() {
        finish();
        if (mPath != null) {
            new File(mPath).delete();
        }
        // The byte count is reset, so the duration reads 0 after abandoning.
        mBytes = 0;
    }
}
