/*
 * Holds one native noise suppressor, echo canceller and mixer, set up from the recording format on
 * the first getInstance. suppressNoise and cancelEcho process a block into a scratch array and
 * copy the result back only on success. When a native call fails, the block stays as captured.
 * fillFarEnd feeds the speaker signal that cancelEcho then removes from microphone blocks.
 */
package com.ximalaya.ting.android.xmrecorder.b;

import com.ximalaya.mediaprocessor.MediaAEC;
import com.ximalaya.mediaprocessor.MediaMixer;
import com.ximalaya.mediaprocessor.MediaNS;

/**
 * The native processors of the recorder (from libmediaprocessor), set up once for the recording
 * format: noise suppression, echo cancellation and the mixer.
 */
public class AudioEngine {
    /**
     * Only the first call's params are used; later calls return the same engine.
     */
    private static AudioEngine sInstance;

    private final RecordParams mParams;
    private final MediaNS mNs;
    private final MediaAEC mAec;
    private final MediaMixer mMixer;

    private AudioEngine(RecordParams params) {
        mParams = params;
        mNs = MediaNS.getInstance();
        // Echo between 0.5 and 1.0 of the far signal, 100 ms away at most.
        mAec = MediaAEC.getInstance(0.5f, 1.0f, 100);
        mMixer = MediaMixer.getInstance();
        mMixer.create(0);
        mMixer.init((short) params.getSampleRate(), (short) params.getChannels());
    }

    public static synchronized AudioEngine getInstance(RecordParams params) {
        if (sInstance == null) {
            sInstance = new AudioEngine(params);
        }
        return sInstance;
    }

    /** Noise suppression of one block, in place. */
    public void suppressNoise(byte[] pcm, int size) {
        // A new output array is allocated on every call.
        byte[] out = new byte[size];
        // The last-but-two argument is sampleRate/100, which is 441 at 44.1 kHz.
        if (mNs.ns(pcm, size, out, (short) (mParams.getSampleRate() / 100), false, 0f) >= 0) {
            System.arraycopy(out, 0, pcm, 0, size);
        }
    }

    /** The music played through the speaker, which the microphone may pick up again. */
    public void fillFarEnd(byte[] pcm, int size) {
        // size is narrowed to short; a 2048-byte block fits.
        mAec.fillFarBuf(pcm, (short) size, false, false);
    }

    /** Removes the far-end echo from one microphone block, in place. */
    public void cancelEcho(byte[] pcm, int size) {
        byte[] out = new byte[size];
        int[] outSize = new int[1];
        byte[] aecOut = new byte[size];
        int[] aecSize = new int[1];
        // The block is replaced only when the call succeeds and the echo-cancelled output has
        // exactly the input's length; otherwise pcm is left untouched.
        if (mAec.process(pcm, (short) size, out, outSize, aecOut, aecSize, false, false, false, 0f, 0f) >= 0
                && aecSize[0] == size) {
            System.arraycopy(aecOut, 0, pcm, 0, size);
        }
    }

    public MediaMixer getMixer() {
        return mMixer;
    }
}
