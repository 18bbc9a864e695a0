package com.ximalaya.ting.android.player;

/**
 * Stand-in for the JNI front of the native media player library, which is not rebuilt here: only
 * the log tag that the Java player classes write under.
 */
public class XMediaplayerJNI {

    /** Tag of the player's log lines. */
    public static final String Tag = "XMediaplayerJNI";
}
