/*
 * Decodes one sound-effect file at a time on a single worker thread and writes its PCM into the
 * mixer's effect buffer, paced to real time. playEffect and stopEffect pass requests to run
 * through mPendingPath and mPlaying under mLock, then wake it with notifyAll. run waits for a
 * path, initialises the decoder and writes frames until the file ends, decoding fails, or mPlaying
 * is cleared. The first playEffect starts the thread, and releaseInstance ends it through quit.
 * Started, error, finished and stopped states reach the listener from the worker thread.
 */
package com.ximalaya.ting.android.xmrecorder;

import com.ximalaya.mediaprocessor.MediaDecoder;
import com.ximalaya.ting.android.xmrecorder.b.RecordParams;

/**
 * Adds a short sound effect (applause, laughter...) to the recording: decodes the effect file in
 * real time and hands it to the mixer while the recording runs.
 */
public class SoundEffectThread extends Thread {
    /**
     * The same track id goes to decoder.init and to every decodeOneFrame call.
     */
    static final int TRACK_EFFECT = 1;
    private static final int SOURCE_FILE = 0;
    private static SoundEffectThread sInstance;

    private final AudioSession mSession;
    private final AudioMixer mMixer;
    private final Object mLock = new Object();
    private AudioCapture.ThreadStateListener mStateListener;
    private String mPendingPath;
    private volatile boolean mPlaying;
    private volatile boolean mQuit;

    private SoundEffectThread(AudioSession session, AudioMixer mixer) {
        super("xmrecorder-effect");
        mSession = session;
        mMixer = mixer;
    }

    /**
     * Only the first call's session and mixer are used; later arguments are ignored while an
     * instance exists.
     */
    public static synchronized SoundEffectThread getInstance(AudioSession session, AudioMixer mixer) {
        if (sInstance == null) {
            sInstance = new SoundEffectThread(session, mixer);
        }
        return sInstance;
    }

    public static synchronized void releaseInstance() {
        if (sInstance != null) {
            // Quitting before dropping the reference matters because a Thread can be started only
            // once. The next getInstance builds a fresh thread.
            sInstance.quit();
            sInstance = null;
        }
    }

    public void setThreadStateListener(AudioCapture.ThreadStateListener listener) {
        mStateListener = listener;
    }

    /** Mixes the effect file (16-bit PCM WAV in the recording format) into the recording. */
    public void playEffect(String path) {
        synchronized (mLock) {
            mPendingPath = path;
            // Clearing mPlaying makes a running decode loop exit, so the outer loop then picks up
            // the new path. A new effect therefore replaces the current one.
            mPlaying = false;
            // start runs only while the thread is still NEW; later requests just wake the waiting
            // loop.
            if (getState() == State.NEW) {
                start();
            }
            mLock.notifyAll();
        }
    }

    public void stopEffect() {
        synchronized (mLock) {
            mPendingPath = null;
            mPlaying = false;
            mLock.notifyAll();
        }
        // Frames already queued would otherwise still be mixed after the stop. This runs outside
        // mLock because PcmBuffer locks on itself.
        mMixer.getEffectBuffer().clear();
    }

    private void quit() {
        synchronized (mLock) {
            mQuit = true;
            mPlaying = false;
            mLock.notifyAll();
        }
    }

    @Override
    public void run() {
        RecordParams params = RecordParams.getInstance();
        MediaDecoder decoder = MediaDecoder.getInstance();
        // One block of 2048 bytes; decodeOneFrame reports the bytes it produced in frameSize[0].
        byte[] frame = new byte[params.getFrameBytes()];
        int[] frameSize = new int[1];
        while (!mQuit) {
            String path;
            synchronized (mLock) {
                // The loop re-checks after every wake, so a spurious wakeup or a stopEffect that
                // cleared the path sends it back to waiting.
                while (mPendingPath == null && !mQuit) {
                    try {
                        mLock.wait();
                    } catch (InterruptedException e) {
                        // An interrupt ends the thread without notifying the listener.
                        return;
                    }
                }
                path = mPendingPath;
                // Consuming the path keeps the same request from being played twice.
                mPendingPath = null;
                if (mQuit) {
                    break;
                }
                mPlaying = true;
            }
            // If init fails, the thread reports an error and goes back to waiting for the next
            // request.
            if (decoder.init(path, SOURCE_FILE, TRACK_EFFECT) < 0) {
                mPlaying = false;
                notifyState(AudioCapture.STATE_ERROR);
                continue;
            }
            notifyState(AudioCapture.STATE_STARTED);
            long startedAt = System.nanoTime() / 1000000L;
            long done = 0;
            boolean ended = false;
            while (mPlaying && !mQuit) {
                int ret = decoder.decodeOneFrame(frame, frameSize, TRACK_EFFECT);
                if (ret < 0) {
                    notifyState(AudioCapture.STATE_ERROR);
                    break;
                }
                // A non-negative result with zero bytes is taken as the end of the file.
                if (frameSize[0] == 0) {
                    ended = true;
                    break;
                }
                // Frames decoded while capture is off are dropped but still count in done, so the
                // effect keeps its real-time position.
                if (mSession.getCapture().isCapturing()) {
                    mMixer.getEffectBuffer().write(frame, 0, frameSize[0]);
                }
                done += frameSize[0];
                // For example, after one 2048-byte frame, bytesToMs gives 2048*1000/88200 = 23 ms.
                // So the thread sleeps until 23 ms past startedAt, which keeps writes at playback
                // speed instead of filling the buffer at once.
                long wait = startedAt + params.bytesToMs(done) - System.nanoTime() / 1000000L;
                if (wait > 0) {
                    try {
                        Thread.sleep(wait);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
            synchronized (mLock) {
                // When a new request is already waiting, mPlaying is left as it is, and the next
                // pass of the outer loop takes that path.
                if (mPendingPath == null) {
                    mPlaying = false;
                }
            }
            // After a decode error, ended is false, so the listener gets STATE_ERROR followed by
            // STATE_STOPPED.
            notifyState(ended ? AudioCapture.STATE_FINISHED : AudioCapture.STATE_STOPPED);
        }
    }

    private void notifyState(int state) {
        if (mStateListener != null) {
            // Every state, including started and finished, is delivered through onThreadError.
            mStateListener.onThreadError(this, state);
        }
    }
}
