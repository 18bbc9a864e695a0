/*
 * Music thread, started lazily by the first playMusic. run waits on mLock for a pending path,
 * opens it with the native decoder, and then decodes frame by frame. It paces against the clock,
 * so music is handed on in real time. Each frame goes to the recorder's player and to the capture
 * thread as the echo reference; it goes into the mixer's background buffer only while capturing.
 * playMusic and stopMusic clear mPlaying to end the current file, and a new path makes run start
 * over. State changes reach the listener as AudioCapture STATE_* codes.
 */
package com.ximalaya.ting.android.xmrecorder;

import com.ximalaya.mediaprocessor.MediaDecoder;
import com.ximalaya.ting.android.xmrecorder.b.RecordParams;

/**
 * Plays a background music file while recording: decodes it in real time, plays it, hands it to
 * the mixer (while the microphone captures) and to the echo canceller.
 */
public class BgMusicThread extends Thread {
    static final int TRACK_MUSIC = 0;
    private static final int SOURCE_FILE = 0;
    private static BgMusicThread sInstance;

    private final RecordParams mParams;
    private final AudioMixer mMixer;
    private final AudioCapture mCapture;
    private final Object mLock = new Object();
    private AudioCapture.ThreadStateListener mStateListener;
    private String mPendingPath;
    private volatile boolean mPlaying;
    private volatile boolean mQuit;

    private BgMusicThread(RecordParams params, AudioMixer mixer, AudioCapture capture) {
        super("xmrecorder-bgmusic");
        mParams = params;
        mMixer = mixer;
        mCapture = capture;
    }

    public static synchronized BgMusicThread getInstance(RecordParams params, AudioMixer mixer, AudioCapture capture) {
        if (sInstance == null) {
            sInstance = new BgMusicThread(params, mixer, capture);
        }
        return sInstance;
    }

    public static synchronized void releaseInstance() {
        if (sInstance != null) {
            sInstance.quit();
            sInstance = null;
        }
    }

    public void setThreadStateListener(AudioCapture.ThreadStateListener listener) {
        mStateListener = listener;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /** Plays the file (16-bit PCM WAV in the recording format) from its start, replacing any music playing. */
    public void playMusic(String path) {
        synchronized (mLock) {
            mPendingPath = path;
            // Clearing mPlaying ends the inner loop for the current file; the outer loop then
            // picks up the new path.
            mPlaying = false;
            // A Thread may be started only once, hence the NEW check.
            if (getState() == State.NEW) {
                start();
            }
            mLock.notifyAll();
        }
    }

    public void stopMusic() {
        synchronized (mLock) {
            mPendingPath = null;
            mPlaying = false;
            mLock.notifyAll();
        }
    }

    /**
     * Private, so only releaseInstance ends the thread.
     */
    private void quit() {
        synchronized (mLock) {
            mQuit = true;
            mPlaying = false;
            mLock.notifyAll();
        }
    }

    @Override
    public void run() {
        MediaDecoder decoder = MediaDecoder.getInstance();
        byte[] frame = new byte[mParams.getFrameBytes()];
        int[] frameSize = new int[1];
        while (!mQuit) {
            String path;
            synchronized (mLock) {
                // stopMusic leaves mPendingPath null, so the thread sleeps here until the next
                // playMusic.
                while (mPendingPath == null && !mQuit) {
                    try {
                        mLock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                path = mPendingPath;
                // Taken and cleared under the lock, so a later playMusic counts as a new request.
                mPendingPath = null;
                if (mQuit) {
                    break;
                }
                mPlaying = true;
            }
            // A file that fails to open reports STATE_ERROR, and the thread waits for the next
            // path.
            if (decoder.init(path, SOURCE_FILE, TRACK_MUSIC) < 0) {
                mPlaying = false;
                notifyState(AudioCapture.STATE_ERROR);
                continue;
            }
            notifyState(AudioCapture.STATE_STARTED);
            // Milliseconds taken from nanoTime, which does not jump when the wall clock is
            // changed.
            long startedAt = System.nanoTime() / 1000000L;
            long played = 0;
            boolean ended = false;
            while (mPlaying && !mQuit) {
                int ret = decoder.decodeOneFrame(frame, frameSize, TRACK_MUSIC);
                if (ret < 0) {
                    notifyState(AudioCapture.STATE_ERROR);
                    break;
                }
                // An empty frame marks the end of the file, which is reported as STATE_FINISHED
                // rather than STATE_STOPPED.
                if (frameSize[0] == 0) {
                    ended = true;
                    break;
                }
                playFrame(frame, frameSize[0]);
                played += frameSize[0];
                // Keep to the music's own clock: block i is handed on no sooner than its time.
                long due = startedAt + mParams.bytesToMs(played);
                // For example, if 1000 ms of PCM has been played 600 ms after the start, the
                // thread sleeps 400 ms. When decoding falls behind, wait is negative and no sleep
                // happens, so it catches up.
                long wait = due - System.nanoTime() / 1000000L;
                if (wait > 0) {
                    try {
                        Thread.sleep(wait);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
            // Whether the music stopped, failed or ended, the capture thread stops cancelling echo
            // from it.
            mCapture.clearFarEnd();
            synchronized (mLock) {
                // Left unchanged when a new path is pending, because the outer loop sets mPlaying
                // again for that path.
                if (mPendingPath == null) {
                    mPlaying = false;
                }
            }
            notifyState(ended ? AudioCapture.STATE_FINISHED : AudioCapture.STATE_STOPPED);
        }
    }

    private void playFrame(byte[] frame, int size) {
        RecordingThread.Player player = RecordingThread.getInstance().getPlayer();
        if (player != null) {
            player.write(frame, size);
        }
        mCapture.fillFarEnd(frame, size);
        // Music enters the mix only while the microphone captures, so music from paused stretches
        // does not pile up in the buffer.
        if (mCapture.isCapturing()) {
            mMixer.getBackgroundBuffer().write(frame, 0, size);
        }
    }

    private void notifyState(int state) {
        if (mStateListener != null) {
            mStateListener.onThreadError(this, state);
        }
    }
}
