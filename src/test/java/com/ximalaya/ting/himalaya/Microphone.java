/*
 * Feeds AudioRecord reads a synthetic tone paced against the wall clock: each read fills whole
 * 16-bit little-endian samples, advances the shared sample count, then sleeps until the moment
 * those samples are due. readInByteArray and due share mClockStart and mSamples, and a reader that
 * falls too far behind restarts the clock and logs a start.
 */
package com.ximalaya.ting.himalaya;

import org.robolectric.shadows.ShadowAudioRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's microphone under Robolectric: it hears a 440 Hz tone and delivers it at 44.1 kHz
 * mono, each block when its time has come, as hardware does; it keeps up to 0.5 s for a reader
 * that falls behind (JVM pauses). Robolectric resets it for every test, so install it in each.
 */
public final class Microphone implements ShadowAudioRecord.AudioRecordSource {
    /** Samples delivered so far. */
    public long mSamples;
    /**
     * Below zero means no read has happened yet, which makes the first read start the clock.
     */
    private long mClockStart = -1;
    /** When the microphone started delivering, for each start (ns). */
    public final List<Long> mStarts = new ArrayList<>();

    /** Gives every AudioRecord the app opens this microphone. */
    public static Microphone install() {
        final Microphone microphone = new Microphone();
        ShadowAudioRecord.setSourceProvider(audioRecord -> microphone);
        return microphone;
    }

    @Override
    public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
        long now = System.nanoTime();
        if (mClockStart < 0 || now - due() > 500000000L) {
            // first read, or after a stop: the microphone clock starts again now
            mClockStart = now - mSamples * 1000000000L / 44100;
            mStarts.add(now);
        }
        for (int i = 0; i + 1 < size; i += 2) {
            short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * mSamples++ / 44100.0));
            data[offset + i] = (byte) s;
            data[offset + i + 1] = (byte) (s >> 8);
        }
        // For example, 882 bytes carry 441 samples, so a read that is in step with the clock waits
        // about 10 ms.
        long wait = due() - System.nanoTime();
        if (wait > 0) {
            try {
                Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
            } catch (InterruptedException e) {
                return 0;
            }
        }
        return size;
    }

    private long due() {
        return mClockStart + mSamples * 1000000000L / 44100;
    }
}
