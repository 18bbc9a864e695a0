/*
 * Declares the callbacks through which the SDK player reports its state: start, pause and stop,
 * completion and preparation of an item, switches between items, buffering, progress and errors.
 * An implementer must supply every one of them.
 */
package com.ximalaya.ting.android.opensdk.player.service;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;

/**
 * The SDK's player listener, told on the main thread. Times in milliseconds.
 */
public interface IXmPlayerStatusListener {

    void onPlayStart();

    void onPlayPause();

    void onPlayStop();

    void onSoundPlayComplete();

    void onSoundPrepared();

    /** The current item changed from lastModel (may be null) to curModel. */
    void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel);

    void onBufferingStart();

    void onBufferingStop();

    void onBufferProgress(int percent);

    void onPlayProgress(int currPos, int duration);

    /** Return true when the error was handled. */
    boolean onError(XmPlayerException exception);
}
