/*
 * Sits between the capture queue and the recording thread. take polls one microphone block, and
 * for music or effect PCM that other threads have put into the two PcmBuffers, it mixes each into
 * the block in place through the native MediaMixer. End marks and timeouts pass straight through.
 * The queue and params are fixed by the first getInstance call; the version without arguments only
 * looks up that instance.
 */
package com.ximalaya.ting.android.xmrecorder;

import com.ximalaya.mediaprocessor.MediaMixer;
import com.ximalaya.ting.android.xmrecorder.b.AudioEngine;
import com.ximalaya.ting.android.xmrecorder.b.PcmBuffer;
import com.ximalaya.ting.android.xmrecorder.b.RecordData;
import com.ximalaya.ting.android.xmrecorder.b.RecordParams;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Mixes each microphone block with the background music and the sound effect that are playing,
 * through the native mixer.
 */
public class AudioMixer {
    private static AudioMixer sInstance;

    private final RecordParams mParams;
    private final BlockingQueue<RecordData> mInput;
    private final PcmBuffer mBackground;
    private final PcmBuffer mEffect;

    private AudioMixer(RecordParams params, BlockingQueue<RecordData> input) {
        mParams = params;
        mInput = input;
        // Both buffers are sized to the format's bytes per second.
        mBackground = new PcmBuffer(params.getBytesPerSecond());
        mEffect = new PcmBuffer(params.getBytesPerSecond());
    }

    public static synchronized AudioMixer getInstance(RecordParams params, BlockingQueue<RecordData> input) {
        if (sInstance == null) {
            sInstance = new AudioMixer(params, input);
        }
        return sInstance;
    }

    /** The mixer made by XmRecorder, or null before or after it. */
    public static synchronized AudioMixer getInstance() {
        return sInstance;
    }

    public static synchronized void releaseInstance() {
        // Only drops the reference, without clearing the buffers.
        sInstance = null;
    }

    public PcmBuffer getBackgroundBuffer() {
        return mBackground;
    }

    public PcmBuffer getEffectBuffer() {
        return mEffect;
    }

    /** Drops music and effect not yet mixed. */
    public void clear() {
        mBackground.clear();
        mEffect.clear();
    }

    /**
     * The next microphone block with music and effect mixed in, or null when none arrived within
     * timeoutMs. End marks are passed through.
     */
    public RecordData take(long timeoutMs) throws InterruptedException {
        RecordData block = mInput.poll(timeoutMs, TimeUnit.MILLISECONDS);
        if (block == null || block.end) {
            return block;
        }
        MediaMixer mixer = AudioEngine.getInstance(mParams).getMixer();
        // Music is mixed only when some is buffered; otherwise the voice passes through unchanged.
        if (mBackground.available() > 0) {
            byte[] music = new byte[block.size];
            // Reads at most block.size bytes, so music is used up at the same rate as the voice.
            mBackground.read(music, 0, block.size);
            byte[] result = new byte[block.size];
            int[] resultSize = new int[1];
            byte[] raw = new byte[block.size];
            int[] rawSize = new int[1];
            // A short read leaves the rest of the music block silent (zeros).
            if (mixer.mix(music, block.size, block.data, block.size, result, resultSize, raw, rawSize,
                    new boolean[1], 0, new short[]{Short.MAX_VALUE, Short.MIN_VALUE}, false, false) >= 0) {
                // The result replaces the voice in place, capped at the block's size. A negative
                // return from mix leaves the voice as it was.
                System.arraycopy(result, 0, block.data, 0, Math.min(resultSize[0], block.size));
            }
        }
        if (mEffect.available() > 0) {
            byte[] effect = new byte[block.size];
            // n is the number of bytes actually read, so a short final piece of the effect is
            // mixed at its true length.
            int n = mEffect.read(effect, 0, block.size);
            byte[] out = new byte[block.size];
            int[] outSize = new int[1];
            // The first argument is true when this read has emptied the effect buffer.
            if (mixer.addEffect(mEffect.available() == 0, block.data, effect, n, out, outSize) >= 0) {
                System.arraycopy(out, 0, block.data, 0, Math.min(outSize[0], block.size));
            }
        }
        return block;
    }
}
