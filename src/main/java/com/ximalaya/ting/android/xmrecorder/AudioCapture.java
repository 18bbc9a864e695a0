/*
 * Runs the microphone side of the recorder on its own thread. run sleeps on mLock until
 * setCapturing(true), then opens and starts AudioRecord lazily. It then reads one frame at a time
 * into pooled RecordData blocks. Each block goes to the callback raw, then has noise suppressed,
 * has echo cancelled while music is fed and no wired headset is on, and gets its level measured
 * before it is queued for the mixer. Blocks beyond MAX_QUEUED wait in the pending list supplied by
 * the caller. Every stop through setCapturing(false) or a failed start leaves an end mark last in
 * the queue, which the recording thread uses to close the stretch.
 */
package com.ximalaya.ting.android.xmrecorder;

import android.media.AudioRecord;

import com.ximalaya.ting.android.xmrecorder.b.AudioEngine;
import com.ximalaya.ting.android.xmrecorder.b.RecordData;
import com.ximalaya.ting.android.xmrecorder.b.RecordParams;
import com.ximalaya.ting.android.xmrecorder.c.RecordCallback;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The microphone thread: while capturing it reads blocks of PCM from AudioRecord, cleans them
 * (noise suppression; echo cancellation while music plays through the speaker) and queues them
 * for the mixer. A stop queues an end mark after the last block.
 */
public class AudioCapture extends Thread {

    /** States passed to onThreadError. */
    public static final int STATE_STOPPED = 0;
    public static final int STATE_STARTED = 1;
    public static final int STATE_ERROR = 2;
    public static final int STATE_FINISHED = 3;

    /**
     * BgMusicThread and RecordingThread call this for every STATE_* change, not only STATE_ERROR.
     */
    public interface ThreadStateListener {
        void onThreadError(Thread thread, int state);
    }

    private final RecordParams mParams;
    /** About 3 s of blocks; beyond that, blocks wait in the pending list until the mixer catches up. */
    private static final int MAX_QUEUED = 128;

    /** Blocks read while the queue was full; they go on the queue, in order, as it drains. */
    private final List<RecordData> mPendingData;
    /**
     * Consumed by AudioMixer.take. The queue is unbounded, and only processBlock keeps it near
     * MAX_QUEUED by using the pending list.
     */
    private final BlockingQueue<RecordData> mOutputQueue = new LinkedBlockingQueue<>();
    /**
     * Guards changes to mCapturing, the queue and pending pair, and mAudioRecord; the idle run
     * loop waits on it.
     */
    private final Object mLock = new Object();
    private RecordCallback mCallback;
    private AudioRecord mAudioRecord;
    private int mBufferSize;
    /**
     * Written under mLock but read without it in the read loop, so a stop is noticed at the first
     * check after record.read returns.
     */
    private volatile boolean mCapturing;
    private volatile boolean mQuit;
    private volatile boolean mWiredHeadsetOn;
    private volatile boolean mFarEndActive;

    /**
     * pendingData belongs to the caller and is changed here only under mLock; it is used as a FIFO
     * with the oldest block at index 0.
     */
    public AudioCapture(RecordParams params, List<RecordData> pendingData) {
        super("xmrecorder-capture");
        mParams = params;
        mPendingData = pendingData;
    }

    /** The wished AudioRecord buffer size in bytes; the device minimum wins if larger. */
    public void setBufferSize(int size) {
        // Read only when AudioRecord is built, so a change has no effect until release has dropped
        // the current recorder.
        mBufferSize = size;
    }

    public void setCallback(RecordCallback callback) {
        mCallback = callback;
    }

    public RecordCallback getCallback() {
        return mCallback;
    }

    public BlockingQueue<RecordData> getOutputQueue() {
        return mOutputQueue;
    }

    /** With a wired headset the music can't reach the microphone, so no echo is cancelled. */
    public void setWiredHeadsetOn(boolean on) {
        mWiredHeadsetOn = on;
    }

    /** Music is playing: its PCM goes to the echo canceller as the far end. */
    public void fillFarEnd(byte[] pcm, int size) {
        // Set even when a headset is on; processBlock's own headset check is what skips
        // cancellation.
        mFarEndActive = true;
        if (!mWiredHeadsetOn) {
            AudioEngine.getInstance(mParams).fillFarEnd(pcm, size);
        }
    }

    public void clearFarEnd() {
        mFarEndActive = false;
    }

    public boolean isCapturing() {
        return mCapturing;
    }

    /** Starts or stops reading the microphone; a stop queues the end mark. */
    public void setCapturing(boolean capturing) {
        synchronized (mLock) {
            // A repeated start or stop is ignored, so a second end mark is never queued for one
            // stop.
            if (capturing == mCapturing) {
                return;
            }
            mCapturing = capturing;
            if (!capturing) {
                // Flushes every pending block ahead of the end mark, even beyond MAX_QUEUED, so
                // nothing captured before the stop can land after the mark.
                movePending(Integer.MAX_VALUE);
                mOutputQueue.offer(RecordData.endMark());
            }
            mLock.notifyAll();
        }
    }

    /**
     * Stops capturing. discard drops the blocks not yet mixed (the recording is thrown away);
     * canCancel is passed on for a stop the user may still undo, which keeps AudioRecord open.
     */
    public void stopCapture(boolean discard, boolean canCancel) {
        synchronized (mLock) {
            // The drain happens while mLock is held, so processBlock cannot queue a block between
            // the drain and the end mark.
            if (discard) {
                RecordCompoundPool pool = RecordCompoundPool.getInstance();
                RecordData data;
                while ((data = mOutputQueue.poll()) != null) {
                    // A leftover end mark drained here is not pooled, because recycle skips end
                    // marks.
                    pool.recycle(data);
                }
                mPendingData.clear();
            }
            // When capture was running, this queues a fresh end mark after the drain, so the
            // recording thread still sees the stop.
            setCapturing(false);
            // With canCancel the recorder keeps running, so the next startAudioRecord finds it
            // recording and does not call startRecording again.
            if (!canCancel) {
                stopAudioRecord();
            }
        }
    }

    /** Ends the thread. */
    public void quit() {
        synchronized (mLock) {
            mQuit = true;
            // Cleared so that a block read while quitting is dropped; unlike setCapturing(false),
            // no end mark is queued here.
            mCapturing = false;
            mLock.notifyAll();
        }
    }

    public void release() {
        synchronized (mLock) {
            // Also runs on the capture thread after a read error; taking mLock keeps it in order
            // with the other device calls.
            stopAudioRecord();
            if (mAudioRecord != null) {
                mAudioRecord.release();
                mAudioRecord = null;
            }
        }
    }

    @Override
    public void run() {
        RecordCompoundPool pool = RecordCompoundPool.getInstance();
        int frameBytes = mParams.getFrameBytes();
        // Sets up the native processors before the first start, so recording begins at once.
        AudioEngine.getInstance(mParams);
        AudioRecord.getMinBufferSize(mParams.getSampleRate(), mParams.getChannelConfig(), mParams.getEncoding());
        while (!mQuit) {
            synchronized (mLock) {
                // Waits without reading the device; an interrupt ends run at once.
                while (!mCapturing && !mQuit) {
                    try {
                        mLock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (mQuit) {
                    break;
                }
                // Runs on every pass. After the first pass it only checks that the recorder is
                // still recording.
                if (!startAudioRecord()) {
                    mCapturing = false;
                    // The stretch still gets its end mark, so the recording thread reports a stop;
                    // the loop then waits for the next start.
                    mOutputQueue.offer(RecordData.endMark());
                    if (mCallback != null) {
                        mCallback.onError("microphone unavailable");
                    }
                    continue;
                }
            }
            // The read happens outside mLock, so stop, quit and setCapturing are not blocked for a
            // whole frame.
            RecordData block = pool.obtain(frameBytes);
            // Copied to a local because release on another thread may set the field to null; null
            // then goes down the error path as -1.
            AudioRecord record = mAudioRecord;
            int read = record == null ? -1 : record.read(block.data, 0, frameBytes);
            if (!mCapturing) {
                // Stopped while reading: the block belongs after the end mark, drop it.
                pool.recycle(block);
                continue;
            }
            // Negative values are AudioRecord error codes. Capture stops and the device is freed,
            // so the next start builds a new recorder.
            if (read < 0) {
                pool.recycle(block);
                setCapturing(false);
                release();
                if (mCallback != null) {
                    mCallback.onError("microphone read failed: " + read);
                }
                continue;
            }
            // A read of zero bytes carries no audio, so the loop simply reads again.
            if (read == 0) {
                pool.recycle(block);
                continue;
            }
            // read can be smaller than frameBytes; from here on size, not data.length, marks the
            // valid bytes.
            block.size = read;
            processBlock(block);
        }
        release();
    }

    /**
     * writeAudioData receives the raw microphone bytes before suppression, cancellation and the
     * volume reading change the block in place.
     */
    private void processBlock(RecordData block) {
        if (mCallback != null) {
            mCallback.writeAudioData(block.data, block.size);
        }
        AudioEngine engine = AudioEngine.getInstance(mParams);
        engine.suppressNoise(block.data, block.size);
        // Both flags are volatile and read without mLock; echo is cancelled only while music is
        // feeding the far end and no wired headset is on.
        if (mFarEndActive && !mWiredHeadsetOn) {
            engine.cancelEcho(block.data, block.size);
        }
        block.volume = volumeOf(block.data, block.size);
        if (mCallback != null) {
            mCallback.onVolumeChanged(block.volume);
        }
        // Processing ran without the lock, so the capture state is checked again under mLock
        // before the block is queued.
        synchronized (mLock) {
            if (!mCapturing) {
                // Stopped meanwhile: the end mark is queued already and this block belongs after it.
                RecordCompoundPool.getInstance().recycle(block);
                return;
            }
            // Older pending blocks move first to keep the order; a new block is queued directly
            // only when none are waiting and there is room. For example, with 128 blocks queued
            // and 3 pending, nothing moves and the new block becomes the fourth pending one.
            movePending(MAX_QUEUED);
            if (mPendingData.isEmpty() && mOutputQueue.size() < MAX_QUEUED) {
                mOutputQueue.offer(block);
            } else {
                mPendingData.add(block);
            }
        }
    }

    /** Moves pending blocks, oldest first, onto the queue while it holds fewer than limit. */
    private void movePending(int limit) {
        while (!mPendingData.isEmpty() && mOutputQueue.size() < limit) {
            mOutputQueue.offer(mPendingData.remove(0));
        }
    }

    private boolean startAudioRecord() {
        // Created once and reused across pauses until release sets it back to null.
        if (mAudioRecord == null) {
            int min = AudioRecord.getMinBufferSize(mParams.getSampleRate(), mParams.getChannelConfig(), mParams.getEncoding());
            // The buffer holds at least two frames. For example, a 1280-byte frame with a device
            // minimum of 3840 and no wished size gives max(3840, 0, 2560) = 3840.
            int size = Math.max(Math.max(min, mBufferSize), mParams.getFrameBytes() * 2);
            try {
                mAudioRecord = new AudioRecord(mParams.getAudioSource(), mParams.getSampleRate(),
                        mParams.getChannelConfig(), mParams.getEncoding(), size);
            } catch (IllegalArgumentException | SecurityException e) {
                mAudioRecord = null;
                return false;
            }
            // A constructor that does not throw can still leave the recorder uninitialized; it is
            // released so the next start tries again from scratch.
            if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                mAudioRecord.release();
                mAudioRecord = null;
                return false;
            }
        }
        if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            try {
                mAudioRecord.startRecording();
            } catch (IllegalStateException e) {
                // The recorder is kept, so the next pass tries startRecording again.
                return false;
            }
        }
        return true;
    }

    private void stopAudioRecord() {
        // stop is called only on a recorder that is recording; an IllegalStateException from a
        // state change at the same moment is ignored.
        if (mAudioRecord != null && mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            try {
                mAudioRecord.stop();
            } catch (IllegalStateException ignored) {
            }
        }
    }

    /** Level of a block of 16-bit little-endian PCM, 0-100 (from its RMS in dB over -60..0 dBFS). */
    static int volumeOf(byte[] pcm, int size) {
        // Two bytes per sample, so an odd trailing byte is ignored.
        int samples = size / 2;
        if (samples == 0) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < samples; i++) {
            // The low byte is masked to unsigned and the high byte is sign-extended by the shift,
            // which together give a signed 16-bit sample.
            short s = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            sum += (double) s * s;
        }
        // Dividing by full scale (32768) puts rms roughly in 0..1.
        double rms = Math.sqrt(sum / samples) / 32768.0;
        if (rms <= 0) {
            return 0;
        }
        double db = 20 * Math.log10(rms);
        // Maps -60..0 dB linearly onto 0..100. For example, rms 0.1 gives -20 dB, and
        // (-20+60)*100/60 = 66. Anything below -60 dB becomes 0.
        return (int) Math.max(0, Math.min(100, (db + 60) * 100 / 60));
    }
}
