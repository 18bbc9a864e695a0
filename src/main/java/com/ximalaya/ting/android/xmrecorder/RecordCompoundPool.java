/*
 * Free list of RecordData blocks shared by the capture, mixer and recording threads. obtain takes
 * the most recently freed block (LIFO), or allocates one when none is free or the one taken is too
 * small, and always resets its fields. recycle returns a block, and at most MAX_POOLED are kept.
 */
package com.ximalaya.ting.android.xmrecorder;

import com.ximalaya.ting.android.xmrecorder.b.RecordData;

import java.util.ArrayDeque;

/**
 * Reuses the PCM blocks of the recorder so capture does not allocate one per read.
 */
public class RecordCompoundPool {
    private static final int MAX_POOLED = 64;
    private static RecordCompoundPool sInstance;

    private final ArrayDeque<RecordData> mFree = new ArrayDeque<>();

    public static synchronized RecordCompoundPool getInstance() {
        if (sInstance == null) {
            sInstance = new RecordCompoundPool();
        }
        return sInstance;
    }

    public static synchronized void releaseInstance() {
        if (sInstance != null) {
            synchronized (sInstance.mFree) {
                sInstance.mFree.clear();
            }
            sInstance = null;
        }
    }

    /** A block that holds at least capacity bytes, emptied. */
    public RecordData obtain(int capacity) {
        RecordData data;
        synchronized (mFree) {
            data = mFree.poll();
        }
        // A pooled block smaller than capacity is dropped rather than returned, and a new one is
        // made.
        if (data == null || data.data.length < capacity) {
            data = new RecordData(capacity);
        }
        data.size = 0;
        data.volume = 0;
        data.timeMs = 0;
        data.end = false;
        return data;
    }

    public void recycle(RecordData data) {
        // End marks are never pooled, so one cannot come back as an audio block.
        if (data == null || data.end) {
            return;
        }
        synchronized (mFree) {
            if (mFree.size() < MAX_POOLED) {
                // When the list is full, the block is simply left for the garbage collector.
                mFree.push(data);
            }
        }
    }
}
