/*
 * A checked exception that carries only the given description as its message.
 */
package com.evbevo.ting.xbugly;

/**
 * 时长异常
 */

public class PlayDurationException extends Exception {
    public PlayDurationException(String desc) {
        super(desc);
    }
}
