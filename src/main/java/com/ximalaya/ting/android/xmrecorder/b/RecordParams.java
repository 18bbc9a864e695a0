/*
 * A fixed recording format plus byte, sample and millisecond conversions derived from it, shared
 * through one lazily made instance that release can drop.
 */
package com.ximalaya.ting.android.xmrecorder.b;

import android.media.AudioFormat;
import android.media.MediaRecorder;

/**
 * The recording format: 44.1 kHz, mono, 16-bit PCM from the microphone, handled in blocks of 1024
 * samples.
 */
public class RecordParams {
    private static RecordParams sInstance;

    private final int mSampleRate = 44100;
    private final int mChannels = 1;
    private final int mBytesPerSample = 2;
    private final int mFrameSamples = 1024;

    public static synchronized RecordParams getInstance() {
        if (sInstance == null) {
            sInstance = new RecordParams();
        }
        return sInstance;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getChannels() {
        return mChannels;
    }

    public int getAudioSource() {
        return MediaRecorder.AudioSource.MIC;
    }

    public int getChannelConfig() {
        return AudioFormat.CHANNEL_IN_MONO;
    }

    public int getOutChannelConfig() {
        return AudioFormat.CHANNEL_OUT_MONO;
    }

    public int getEncoding() {
        return AudioFormat.ENCODING_PCM_16BIT;
    }

    /** Bytes of one block (mFrameSamples samples of every channel). */
    public int getFrameBytes() {
        // 1024 samples × 1 channel × 2 bytes = 2048 bytes.
        return mFrameSamples * mChannels * mBytesPerSample;
    }

    public int getBytesPerSecond() {
        // 44100 × 1 × 2 = 88200 bytes per second.
        return mSampleRate * mChannels * mBytesPerSample;
    }

    /** Samples (per channel) in the given number of bytes. */
    public int bytesToSamples(int bytes) {
        // 2048 bytes gives 1024 samples; an odd trailing byte is dropped by the integer division.
        return bytes / (mChannels * mBytesPerSample);
    }

    public long bytesToMs(long bytes) {
        // Multiplying before dividing keeps millisecond precision, and the long product avoids
        // overflow. For example, 88200 bytes gives 1000 ms, and 2048 bytes gives 23 ms after
        // truncation.
        return bytes * 1000L / getBytesPerSecond();
    }

    /** Forgets the shared instance; the next getInstance makes a new one. */
    public void release() {
        synchronized (RecordParams.class) {
            // Only the current shared instance is cleared, so a stale instance cannot drop a newer
            // one.
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }
}
