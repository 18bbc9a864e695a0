/*
 * Exception that carries two integer codes next to its message and cause; the constants are
 * negative codes for failures that arise before the media player reports anything, while player
 * errors pass its own values through.
 */
package com.ximalaya.ting.player;

/**
 * A playback failure: the track had no URL, its source could not be opened, or the media player
 * reported an error (what/extra as MediaPlayer gives them).
 */
public class PlayerException extends Exception {

    /**
     * Both codes are negative so they stay apart from the positive codes MediaPlayer reports, and
     * are used for the what value.
     */
    public static final int ERROR_URL_NOT_AVAILABLE = -10001;
    public static final int ERROR_SOURCE = -10002;

    private final int mWhat;
    private final int mExtra;

    public PlayerException(int what, int extra, String message, Throwable cause) {
        super(message, cause);
        mWhat = what;
        mExtra = extra;
    }

    public int getWhat() {
        return mWhat;
    }

    public int getExtra() {
        return mExtra;
    }
}
