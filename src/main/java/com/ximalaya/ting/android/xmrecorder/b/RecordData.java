/*
 * A mutable block of captured PCM with its level and position, or, through endMark, an empty
 * marker that closes a stretch of capture.
 */
package com.ximalaya.ting.android.xmrecorder.b;

/**
 * One block of 16-bit PCM travelling through the recorder, or the mark that capture stopped.
 */
public class RecordData {
    /**
     * The array may be longer than size; only the first size bytes are valid.
     */
    public byte[] data;
    public int size;
    /** Input level 0-100 of the block. */
    public int volume;
    /** Position in the recording (ms) at the end of the block, set when it is written. */
    public long timeMs;
    /** Set on the mark that ends a stretch of capture; such a block carries no PCM. */
    public boolean end;

    public RecordData(int capacity) {
        data = new byte[capacity];
    }

    public static RecordData endMark() {
        // A zero-length array with size 0.
        RecordData mark = new RecordData(0);
        mark.end = true;
        return mark;
    }

    public RecordData copy() {
        // The copy's array is sized to size, so spare capacity is dropped; the bytes are copied,
        // not shared.
        RecordData copy = new RecordData(size);
        System.arraycopy(data, 0, copy.data, 0, size);
        copy.size = size;
        copy.volume = volume;
        copy.timeMs = timeMs;
        copy.end = end;
        return copy;
    }
}
