/*
 * Holds one downloaded chunk's bytes. The array is kept by reference, so changes made to it after
 * setBuffer show through getBuffer and getDataSize.
 */
package com.ximalaya.ting.android.player;

/**
 * One downloaded piece of a stream (an HLS segment): its bytes.
 */
public class BufferItem {

    private byte[] mBuffer;

    public void setBuffer(byte[] buffer) {
        mBuffer = buffer;
    }

    public byte[] getBuffer() {
        return mBuffer;
    }

    /** How many bytes it holds; 0 when empty. */
    public int getDataSize() {
        return mBuffer == null ? 0 : mBuffer.length;
    }
}
