/*
 * A ring buffer: mStart is the index of the oldest byte, mLength counts the stored bytes, and
 * positions wrap modulo the array length. Every method is synchronized on the buffer, so one
 * thread can write while another reads.
 */
package com.ximalaya.ting.android.xmrecorder.b;

/**
 * A first-in first-out byte buffer of PCM, shared between a decoding thread (writer) and the
 * mixer (reader). It grows as needed.
 */
public class PcmBuffer {
    private byte[] mBuffer;
    private int mStart;
    private int mLength;

    public PcmBuffer(int capacity) {
        // A minimum of 16 bytes keeps later doubling from starting at zero.
        mBuffer = new byte[Math.max(capacity, 16)];
    }

    public synchronized void write(byte[] data, int offset, int size) {
        // The buffer grows to twice its size or to the exact need, whichever is larger, and the
        // contents are unwrapped to index 0. For example, with 10 of 16 bytes stored, writing 10
        // more grows it to 32.
        if (mLength + size > mBuffer.length) {
            byte[] bigger = new byte[Math.max(mBuffer.length * 2, mLength + size)];
            for (int i = 0; i < mLength; i++) {
                bigger[i] = mBuffer[(mStart + i) % mBuffer.length];
            }
            mBuffer = bigger;
            mStart = 0;
        }
        for (int i = 0; i < size; i++) {
            mBuffer[(mStart + mLength + i) % mBuffer.length] = data[offset + i];
        }
        mLength += size;
    }

    /** Moves up to size bytes into out; returns how many. */
    public synchronized int read(byte[] out, int offset, int size) {
        // Returns 0 on an empty buffer and never blocks.
        int n = Math.min(size, mLength);
        for (int i = 0; i < n; i++) {
            out[offset + i] = mBuffer[(mStart + i) % mBuffer.length];
        }
        mStart = (mStart + n) % mBuffer.length;
        mLength -= n;
        return n;
    }

    public synchronized int available() {
        return mLength;
    }

    public synchronized void clear() {
        // Drops the contents without zeroing them or shrinking the array.
        mStart = 0;
        mLength = 0;
    }
}
