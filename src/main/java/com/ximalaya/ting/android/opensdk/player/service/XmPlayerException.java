/*
 * Wraps a playback failure, with its message and underlying cause, for the listeners' onError.
 */
package com.ximalaya.ting.android.opensdk.player.service;

/**
 * A playback failure as the SDK listeners receive it.
 */
public class XmPlayerException extends Exception {

    public XmPlayerException(String message, Throwable cause) {
        super(message, cause);
    }
}
