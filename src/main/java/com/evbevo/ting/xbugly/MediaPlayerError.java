/*
 * A checked exception that holds just a message, with no extra fields or cause.
 */
package com.evbevo.ting.xbugly;

/**
 * 播放器播放错误异常统计
 */

public class MediaPlayerError extends Exception {
    public MediaPlayerError(String desc) {
        super(desc);
    }
}
