/*
 * A checked exception that holds only a message string, with no extra fields.
 */
package com.evbevo.ting.xbugly;

/**
 * 播放器播放的节目为空
 */

public class PlaylistNullTrackException extends Exception {
    public PlaylistNullTrackException(String desc) {
        super(desc);
    }
}
