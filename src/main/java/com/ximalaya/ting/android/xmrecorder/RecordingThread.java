/*
 * Writer thread and control point of a recording. startRecording opens the session file on the
 * first start, counts a stretch and turns capture on. run loops on AudioMixer.take with a 100 ms
 * timeout so it can notice quit. It writes each block through the session, plays it back when
 * monitoring, reports progress and data to the capture's callback, and then recycles the block. An
 * end mark from the capture closes the stretch: mRecording drops and onFinished fires. mStarted
 * lasts across pauses and is cleared only by cancel, which also ends the thread.
 */
package com.ximalaya.ting.android.xmrecorder;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.ximalaya.ting.android.xmrecorder.b.RecordData;
import com.ximalaya.ting.android.xmrecorder.b.RecordParams;
import com.ximalaya.ting.android.xmrecorder.b.RecordResult;
import com.ximalaya.ting.android.xmrecorder.c.RecordCallback;

/**
 * The recording thread: takes mixed blocks from the mixer and writes them into the session's
 * file, reporting progress. It also owns the player through which background music (and, with a
 * wired headset, the voice) is heard while recording.
 */
public class RecordingThread extends Thread {
    private static RecordingThread sInstance;

    /**
     * Guards the changes to mStarted and mRecording; getPlayer and quit use the instance monitor
     * for mPlayer instead.
     */
    private final Object mLock = new Object();
    private AudioCapture.ThreadStateListener mStateListener;
    private AudioSession mSession;
    private Context mContext;
    private Player mPlayer;
    private volatile boolean mStarted;
    private volatile boolean mRecording;
    private volatile boolean mQuit;
    private volatile boolean mWiredHeadsetOn;

    private RecordingThread() {
        super("xmrecorder-recording");
    }

    public static synchronized RecordingThread getInstance() {
        if (sInstance == null) {
            sInstance = new RecordingThread();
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

    public void setSession(AudioSession session) {
        mSession = session;
    }

    public void setContext(Context context) {
        // Needs a non-null context; only the application context is kept.
        mContext = context.getApplicationContext();
    }

    /** With a wired headset the voice is played back into it (monitoring). */
    public void setWiredHeadsetOn(boolean on) {
        mWiredHeadsetOn = on;
    }

    public synchronized Player getPlayer() {
        // Built only once a session is set; before that, the music thread gets null and skips
        // playback. It uses the global RecordParams, not the session's.
        if (mPlayer == null && mSession != null) {
            mPlayer = new Player(RecordParams.getInstance());
        }
        return mPlayer;
    }

    /** The recording so far (file and length), or null when none was started or it was cancelled. */
    public RecordResult getResult() {
        // mStarted is false again after cancel, so a cancelled recording gives null before the
        // session is even asked.
        return mSession == null || !mStarted ? null : mSession.getResult();
    }

    /** A recording was started (it may be paused now). */
    public boolean isStarted() {
        return mStarted;
    }

    /** Blocks are being captured and written now. */
    public boolean isRecording() {
        return mRecording;
    }

    /**
     * Starts the recording into path, or resumes a paused one (path is then ignored). Returns false
     * when the file can't be written.
     */
    public boolean startRecording(String path) {
        synchronized (mLock) {
            // Already recording: nothing changes and true is returned, so no second stretch is
            // counted.
            if (mRecording) {
                return true;
            }
            // Only the first start opens the file; a resume after a pause reuses it, and path goes
            // unused.
            if (!mStarted) {
                if (!mSession.start(path)) {
                    notifyState(AudioCapture.STATE_ERROR);
                    return false;
                }
                mStarted = true;
            }
            mSession.beginSegment();
            mRecording = true;
            // A Thread may be started only once, hence the NEW check.
            if (getState() == State.NEW) {
                start();
            }
            mLock.notifyAll();
        }
        // Capture is turned on outside mLock, after the flags are set, so the first blocks already
        // find a started session.
        mSession.getCapture().setCapturing(true);
        notifyState(AudioCapture.STATE_STARTED);
        return true;
    }

    /** Stops writing after the blocks already captured (the capture queues an end mark). */
    public void pause() {
        synchronized (mLock) {
            // Only the flag changes here. onFinished and STATE_STOPPED come from run when it takes
            // the capture's end mark.
            mRecording = false;
        }
    }

    /** The recording is thrown away; the thread ends. */
    public void cancel() {
        synchronized (mLock) {
            mRecording = false;
            // Clearing mStarted makes getResult return null and stops write failures in run from
            // being reported.
            mStarted = false;
        }
        quit();
    }

    private void quit() {
        synchronized (mLock) {
            mQuit = true;
            mLock.notifyAll();
        }
        // interrupt wakes a take that is blocked in poll, so run ends without waiting out the 100
        // ms timeout.
        interrupt();
        // Releases the player on the caller's thread, under the same monitor getPlayer uses.
        synchronized (this) {
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
        }
    }

    @Override
    public void run() {
        // Looked up once; if no mixer exists when run starts, every pass gets null and the loop
        // just goes round until quit.
        AudioMixer mixer = AudioMixer.getInstance();
        RecordCompoundPool pool = RecordCompoundPool.getInstance();
        while (!mQuit) {
            RecordData block;
            try {
                block = mixer == null ? null : mixer.take(100);
            } catch (InterruptedException e) {
                break;
            }
            if (block == null) {
                continue;
            }
            RecordCallback callback = mSession.getCapture().getCallback();
            // End marks carry no audio and are never written or recycled.
            if (block.end) {
                // Everything captured before the stop is in the file now.
                synchronized (mLock) {
                    mRecording = false;
                }
                if (callback != null) {
                    // The final progress is the session's duration, because the mark has no audio
                    // time of its own.
                    callback.onProgressChanged((int) mSession.getDurationMs());
                    callback.onFinished();
                }
                notifyState(AudioCapture.STATE_STOPPED);
                continue;
            }
            // A failed write, including any after cancel, drops the block; the error is reported
            // only while a recording is started.
            if (!mSession.write(block)) {
                pool.recycle(block);
                if (mStarted) {
                    notifyState(AudioCapture.STATE_ERROR);
                }
                continue;
            }
            // When monitoring with a wired headset, the mixed block, voice and music, is played
            // back.
            if (mWiredHeadsetOn) {
                Player player = getPlayer();
                if (player != null) {
                    player.write(block.data, block.size);
                }
            }
            if (callback != null) {
                callback.onProgressChanged((int) block.timeMs);
                // The callback gets a copy because the block goes back to the pool right after
                // this and will be reused.
                callback.onRecordDataChanged(block.copy());
            }
            pool.recycle(block);
        }
        // Reached on quit or on interrupt.
        notifyState(AudioCapture.STATE_FINISHED);
    }

    private void notifyState(int state) {
        if (mStateListener != null) {
            mStateListener.onThreadError(this, state);
        }
    }

    /**
     * Plays PCM in the recording format on the music stream: the background music through the
     * speaker or headset, and the voice when monitoring.
     */
    public static class Player {
        private final RecordParams mParams;
        private AudioTrack mTrack;
        /**
         * Remembered so that a track rebuilt after resetTrack starts at the chosen volume.
         */
        private float mVolume = 1f;

        Player(RecordParams params) {
            mParams = params;
        }

        public synchronized void write(byte[] pcm, int size) {
            if (mTrack == null) {
                int min = AudioTrack.getMinBufferSize(mParams.getSampleRate(), mParams.getOutChannelConfig(), mParams.getEncoding());
                // Built on the first write with a buffer of at least four frames; a write in
                // stream mode blocks until there is room, which paces its callers.
                mTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mParams.getSampleRate(), mParams.getOutChannelConfig(),
                        mParams.getEncoding(), Math.max(min, mParams.getFrameBytes() * 4), AudioTrack.MODE_STREAM);
                mTrack.setStereoVolume(mVolume, mVolume);
                mTrack.play();
            }
            mTrack.write(pcm, 0, size);
        }

        /** Lowers or raises the played music, 0-1. */
        public synchronized void setVolume(float volume) {
            mVolume = volume;
            if (mTrack != null) {
                mTrack.setStereoVolume(volume, volume);
            }
        }

        /** Back to full volume. */
        public void restoreVolume() {
            setVolume(1f);
        }

        /** Drops what is queued for playing. */
        public synchronized void resetPlayState() {
            if (mTrack != null) {
                // pause and then flush discard the queued data; play restarts the track so the
                // next write is heard at once.
                mTrack.pause();
                mTrack.flush();
                mTrack.play();
            }
        }

        /** Makes a new track on the next write, so output follows a plugged or unplugged headset. */
        public synchronized void resetTrack() {
            release();
        }

        public synchronized void release() {
            if (mTrack != null) {
                mTrack.release();
                mTrack = null;
            }
        }
    }
}
