package com.ximalaya.ting.android.xmrecorder.c;

/**
 * Where raw microphone PCM may be copied while recording (e.g. a live monitor or a network
 * stream).
 */
public interface AudioDataSink {
    /** @return whether the data was taken */
    boolean write(byte[] data, int size);
}
