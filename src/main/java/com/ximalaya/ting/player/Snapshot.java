/*
 * An immutable value built inside the package and passed with listener callbacks, so a listener
 * reads one consistent moment rather than querying the player again.
 */
package com.ximalaya.ting.player;

/**
 * The player's state at one moment, handed to listeners. Times are in milliseconds.
 */
public class Snapshot {

    private final Track mTrack;
    private final int mIndex;
    private final int mState;
    private final int mPosition;
    private final int mDuration;
    private final int mBufferedPercent;
    private final boolean mBuffering;
    private final float mSpeed;

    Snapshot(Track track, int index, int state, int position, int duration, int bufferedPercent,
             boolean buffering, float speed) {
        mTrack = track;
        mIndex = index;
        mState = state;
        mPosition = position;
        mDuration = duration;
        mBufferedPercent = bufferedPercent;
        mBuffering = buffering;
        mSpeed = speed;
    }

    /** The current track, or null when the play list is empty. */
    public Track getTrack() {
        return mTrack;
    }

    public int getIndex() {
        return mIndex;
    }

    /** One of the Player.STATE_* values. */
    public int getState() {
        return mState;
    }

    public int getPosition() {
        return mPosition;
    }

    /** 0 until the media is prepared. */
    public int getDuration() {
        return mDuration;
    }

    public int getBufferedPercent() {
        return mBufferedPercent;
    }

    public boolean isPlaying() {
        // Derived from the state alone, so a started track that is buffering still reports true
        // here; isBuffering() tells the two apart.
        return mState == Player.STATE_STARTED;
    }

    public boolean isBuffering() {
        return mBuffering;
    }

    public float getSpeed() {
        return mSpeed;
    }
}
